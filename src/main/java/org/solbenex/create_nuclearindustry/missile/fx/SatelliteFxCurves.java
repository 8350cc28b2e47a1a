package org.solbenex.create_nuclearindustry.missile.fx;

import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * Curvas puras del tercer acto: la coraza que se abre, el satélite que se suelta, los restos y
 * el cuerpo que cae en reentrada. Sin Minecraft.
 */
public final class SatelliteFxCurves {
    // ---- Coraza ---------------------------------------------------------------------------

    /** Ticks de espera antes de que la coraza empiece a abrirse. */
    public static final int FAIRING_DELAY = 6;
    /** Ticks en que la apertura acelera antes de girar a ritmo constante. */
    public static final int PEEL_TICKS = 12;
    /** Giro de la coraza, en grados por tick, una vez abierta. */
    public static final double TUMBLE_RATE = 7.0;

    /** Velocidad de alejamiento de la coraza, en bloques/tick. */
    public static final double FAIRING_SPEED = 3.5 * 0.04;
    /** Gravedad de la coraza, en bloques/tick². */
    public static final double FAIRING_GRAVITY = 0.012;
    /**
     * Lifetime of the fairing piece, in ticks.
     */
    public static final int FAIRING_LIFE = 200;

    /** Ticks antes de que el satélite se suelte. */
    public static final int RELEASE_DELAY = 12;
    /** Velocidad de alejamiento del satélite, en bloques/tick. */
    public static final double RELEASE_SPEED = 1.0 * 0.05;

    /**
     * SATELLITE_FADE is the length of the fade at the end of SATELLITE_LIFE, used by fade().
     */
    public static final int SATELLITE_LIFE = 240;
    public static final int SATELLITE_FADE = 80;

    // ---- Escombros ------------------------------------------------------------------------

    public static final double SHARD_DRAG = 0.02;
    public static final double SHARD_GRAVITY = 0.004;

    // ---- Reentrada ------------------------------------------------------------------------

    public static final int REENTRY_BREAKUP = 70;
    public static final int REENTRY_LIFE = 170;
    /** Tope de la velocidad horizontal al iniciar la reentrada. */
    public static final double REENTRY_SPEED = 3.0;
    /** Velocidad vertical inicial hacia abajo en la reentrada. */
    public static final double REENTRY_DIVE = 0.9;
    public static final double REENTRY_GRAVITY = 0.035;
    /** Factor de frenado por tick en la reentrada. */
    public static final double REENTRY_DRAG = 0.995;
    /** Altura sobre el suelo por debajo de la cual el brillo de reentrada se apaga. */
    public static final double REENTRY_FLOOR = 60.0;

    private SatelliteFxCurves() {}

    // ---- Curvas ---------------------------------------------------------------------------

    /**
     * Ángulo de apertura de la coraza, en grados: acelera durante {@link #PEEL_TICKS} y luego
     * gira a {@link #TUMBLE_RATE}.
     */
    public static double peelDegrees(double ticks) {
        double t = ticks - FAIRING_DELAY;
        if (t <= 0) return 0.0;
        // Quadratic ramp: at t=PEEL_TICKS the angle is 7·12/2 = 42 degrees.
        if (t < PEEL_TICKS) return TUMBLE_RATE * t * t / (2.0 * PEEL_TICKS);
        // The linear stage subtracts FAIRING_DELAY (6), not PEEL_TICKS/2, so at t=12 the angle
        // drops from 42 to 42; the two pieces meet only because the delay is 6 = PEEL_TICKS/2.
        // Changing either constant breaks continuity.
        return TUMBLE_RATE * (t - FAIRING_DELAY);
    }

    /** Desplazamiento acumulado de la coraza lejos del morro (bloques). */
    public static double fairingDrift(double ticks) {
        double t = ticks - FAIRING_DELAY;
        if (t <= 0) return 0.0;
        if (t < PEEL_TICKS) return FAIRING_SPEED * t * t / (2.0 * PEEL_TICKS);
        // Same joint as peelDegrees: continuous only while FAIRING_DELAY equals PEEL_TICKS/2.
        return FAIRING_SPEED * (t - FAIRING_DELAY);
    }

    /**
     * Caída de la coraza por su peso tras la apertura, sin tope.
     */
    public static double fairingFall(double ticks) {
        // The fall starts only after the peel ramp ends, at tick 18.
        double t = ticks - FAIRING_DELAY - PEEL_TICKS;
        return t <= 0 ? 0.0 : 0.5 * FAIRING_GRAVITY * t * t;
    }

    /**
     * Alejamiento del satélite tras {@link #RELEASE_DELAY}, a velocidad constante.
     */
    public static double releaseDrift(double ticks) {
        return Math.max(0.0, ticks - RELEASE_DELAY) * RELEASE_SPEED;
    }

    /**
     * Alfa [0,1]: pleno durante la vida y se desvanece en los últimos {@code fade} ticks.
     */
    public static double fade(double ticks, double life, double fade) {
        if (ticks < 0 || ticks >= life) return 0.0;
        // A non-positive fade means a hard cut at life.
        if (fade <= 0) return 1.0;
        return Math.min(1.0, (life - ticks) / fade);
    }

    /**
     * Posición de una pieza suelta tras {@code ticks}: su velocidad se frena exponencialmente por
     * {@link #SHARD_DRAG} y cae por {@link #SHARD_GRAVITY}, en forma cerrada.
     */
    public static V3 shard(V3 from, V3 velocity, double ticks) {
        double t = Math.max(0.0, ticks);
        // Distance covered with exponential drag: about t for small t, and tending to 1/SHARD_DRAG
        // = 50 velocity-units.
        double carried = (1.0 - Math.exp(-SHARD_DRAG * t)) / SHARD_DRAG;
        return new V3(
                from.x() + velocity.x() * carried,
                from.y() + velocity.y() * carried - 0.5 * SHARD_GRAVITY * t * t,
                from.z() + velocity.z() * carried);
    }

    /**
     * Brillo intermitente: picos breves con fase y ritmo sacados de {@code seed}, con un mínimo
     * de 0,25.
     */
    public static double glitter(double time, int seed) {
        double phase = (seed & 0xFFFF) * 0.0137;
        // The rate takes seed bits 16–23; the phase takes the low 16 bits, so seeds that differ
        // only above bit 23 glitter the same.
        double rate = 0.21 + ((seed >>> 16) & 0xFF) / 255.0 * 0.25;
        double s = Math.max(0.0, Math.sin(time * rate + phase * 7.0));
        // The tenth power turns the sine into short peaks; the value stays between 0.25 and 1.
        return 0.25 + 0.75 * Math.pow(s, 10);
    }

    /**
     * Velocidad inicial de reentrada: conserva la dirección horizontal de {@code orbital} con la
     * rapidez acotada a {@link #REENTRY_SPEED} y baja a {@link #REENTRY_DIVE}.
     */
    public static V3 reentryStart(V3 orbital) {
        double h = Math.sqrt(orbital.x() * orbital.x() + orbital.z() * orbital.z());
        double speed = Math.min(h, REENTRY_SPEED);
        // Near-vertical orbital velocity has no horizontal direction, so it falls straight down.
        var x = h > 1e-6 ? orbital.x() / h * speed : 0;
        var z = h > 1e-6 ? orbital.z() / h * speed : 0;
        return new V3(x, -REENTRY_DIVE, z);
    }

    /** Paso de la caída en reentrada: aceleración hacia abajo con frenado suave. */
    public static V3 reentryStep(V3 v) {
        return new V3(v.x() * REENTRY_DRAG, v.y() * REENTRY_DRAG - REENTRY_GRAVITY, v.z() * REENTRY_DRAG);
    }

    /**
     * Brillo de reentrada: sube en 12 ticks, se aviva en torno a {@link #REENTRY_BREAKUP} y se
     * apaga al final de la vida y cerca del suelo.
     */
    public static double reentryGlow(double ticks, double y, double groundY) {
        if (ticks < 0 || ticks >= REENTRY_LIFE) return 0.0;
        double rise = Math.min(1.0, ticks / 12.0);
        // The flare adds up to 60% at REENTRY_BREAKUP, so the product can go over 1 before other
        // factors cut it.
        double flare = 1.0 + 0.6 * Math.exp(-Math.abs(ticks - REENTRY_BREAKUP) / 8.0);
        double out = Math.min(1.0, (REENTRY_LIFE - ticks) / 50.0);
        // Zero within 60 blocks of the ground, full from 180 up.
        double high = Math.max(0.0, Math.min(1.0, (y - groundY - REENTRY_FLOOR) / 120.0));
        return rise * flare * out * high;
    }
}
