package org.solbenex.create_nuclearindustry.missile.fx;

/**
 * Capa sonora del paso de un cohete, sin Minecraft: retardo y volúmenes según la distancia.
 */
public final class RocketAcoustics {
    /** Velocidad del sonido en bloques/tick (343 m/s a 20 ticks/s). */
    public static final double SOUND_SPEED = 17.15;
    /** Distancia máxima de paso para que haya estampido sónico. */
    public static final double BOOM_DISTANCE = 64.0;
    /** Velocidad que hay que superar para que haya estampido sónico. */
    public static final double BOOM_SPEED = 4.0;

    /** Hasta aquí la capa cercana suena a pleno; desde {@link #NEAR_END}, calla. */
    static final double NEAR_FULL = 40.0;
    static final double NEAR_END = 220.0;
    /** Alcance de la capa lejana. */
    public static final double FAR_REACH = 2400.0;

    private RocketAcoustics() {}

    /**
     * Tiempo de vuelo del sonido desde {@code distance} bloques, en ticks.
     */
    public static int delayTicks(double distance) {
        // Example: 343 blocks gives 20 ticks, one second of delay.
        return (int) Math.round(Math.max(0.0, distance) / SOUND_SPEED);
    }

    /**
     * Volumen de la capa cercana: pleno hasta {@link #NEAR_FULL} y cae en cuadrado hasta cero en
     * {@link #NEAR_END}.
     */
    public static double nearVolume(double distance) {
        if (distance <= NEAR_FULL) return 1.0;
        if (distance >= NEAR_END) return 0.0;
        // Example: at 130 blocks t=0.5, so the volume is 0.25.
        double t = 1.0 - (distance - NEAR_FULL) / (NEAR_END - NEAR_FULL);
        return t * t;
    }

    /**
     * Volumen de la capa lejana: entra entre 24 y 144 bloques, decae con la distancia y se apaga
     * del todo en {@link #FAR_REACH}.
     */
    public static double farVolume(double distance) {
        double in = Math.max(0.0, Math.min(1.0, (distance - 24.0) / 120.0));
        // Half-power point at 660 blocks (140+520), where out is 0.5.
        double out = 1.0 / (1.0 + Math.pow(Math.max(0.0, distance - 140.0) / 520.0, 2.0));
        double tail = distance >= FAR_REACH ? 0.0
                : 1.0 - Math.max(0.0, (distance - 1800.0) / 600.0);
        return in * out * tail;
    }

    /**
     * Volumen de un sonido puntual de alcance {@code reach}: cae con la distancia y es nulo desde
     * {@code reach}.
     */
    public static double oneShotVolume(double distance, double reach) {
        if (distance >= reach) return 0.0;
        double t = distance / reach;
        double shaped = 1.0 - t;
        // The extra 1+6t divisor makes the drop steeper than a plain square: at half reach it is
        // 0.25/4 = 0.0625.
        return Math.max(0.0, shaped * shaped / (1.0 + 6.0 * t));
    }

    /**
     * Seguimiento del paso de un cohete para su estampido sónico, una instancia por cohete:
     * dispara una sola vez cuando, descendiendo, empieza a alejarse tras haber pasado cerca y
     * rápido.
     */
    public static final class Passage {
        private double closest = Double.POSITIVE_INFINITY;
        /** La mayor velocidad vista mientras se acercaba. */
        private double fastest;
        private boolean boomed;

        /** Registra un tick; {@code true} como mucho una vez, en el del estruendo. */
        public boolean update(double distance, double speed, boolean descending) {
            // Ascending ticks are ignored completely; they neither update closest nor trigger the
            // boom.
            if (boomed || !descending) return false;
            if (distance < closest) {
                closest = distance;
                // Only speeds seen while the distance was still shrinking count; the receding tick
                // itself is not recorded.
                fastest = Math.max(fastest, speed);
                return false;
            }
            // The first descending tick that does not get closer counts as the pass. Equal
            // distance also triggers it.
            if (closest <= BOOM_DISTANCE && fastest > BOOM_SPEED) {
                boomed = true;
                return true;
            }
            return false;
        }

        /**
         * Cierre del paso: dispara el estampido si aún no sonó y se cumplieron las condiciones.
         */
        public boolean finish() {
            // Covers a pass that ends while still approaching, for example on impact, with no
            // receding tick ever seen.
            if (!boomed && closest <= BOOM_DISTANCE && fastest > BOOM_SPEED) {
                boomed = true;
                return true;
            }
            return false;
        }

        public boolean boomed() {
            return boomed;
        }
    }
}
