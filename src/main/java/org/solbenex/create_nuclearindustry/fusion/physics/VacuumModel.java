package org.solbenex.create_nuclearindustry.fusion.physics;

/**
 * La camara de vacio del Tokamak. La presion baja hacia una base que depende
 * del bombeo, y sube por desgasificacion cuando queda por debajo de esa base.
 */
public final class VacuumModel {

    /** La atmosfera de la camara abierta: el techo de la escala. */
    public static final double ATMOSPHERE = 5.0;

    /**
     * Todo lo que el modelo necesita saber, resuelto por la entidad antes de
     * llegar aca. Asi el modelo no depende del mundo.
     */
    public record Params(double basePressure, double plasmaLimit,
            double pumpDownPerTick, double outgasPerTick, double pumpingSlope,
            double plasmaLoad) {

        /**
         * With these defaults, plasma vacuum (-3) needs a base at or below -3. That means pumping
         * of at least about 0.79, since -4 + 10 * -log10(0.794) ≈ -3.
         */
        public static final Params DEFAULT = new Params(-4.0, -3.0,
                0.02666666666666667, 0.016666666666666666,
                10.0, 0.3);
    }

    private double pressure = ATMOSPHERE;

    /**
     * Un tick: la presion se acerca a la base, bajando segun el bombeo o
     * subiendo por desgasificacion. El plasma encendido suma su carga a la base.
     */
    public void tick(Params p, double pumping, boolean plasmaPresent) {
        // A lit plasma raises the reachable base by 0.3. With pumping 1, the base goes from -4 to
        // -3.7.
        double base = basePressure(p, pumping) + (plasmaPresent ? p.plasmaLoad() : 0.0);
        base = Math.min(ATMOSPHERE, base);

        if (pressure > base) {
            // la bajada por tick escala con el bombeo, con tope en 2
            double rate = p.pumpDownPerTick() * Math.min(2.0, Math.max(0.0, pumping));
            pressure = Math.max(base, pressure - rate);
        } else if (pressure < base) {
            // desgasificacion hacia la base
            pressure = Math.min(base, pressure + p.outgasPerTick());
        }
    }

    /** Compuerta abierta: la camara entera a la atmosfera. */
    public void vent() {
        pressure = ATMOSPHERE;
    }

    /**
     * Sin bombeo la base es la atmosfera; con mas bombeo la base baja, sin
     * pasar nunca de la atmosfera.
     */
    public static double basePressure(Params p, double pumping) {
        if (pumping <= 0.0) {
            return ATMOSPHERE;
        }
        // With pumping 1 or more the log term is 0 and the base is -4. With pumping 0.5 the base
        // is -4 + 10 * 0.301 ≈ -0.99. With pumping 0.1 it would be 6, which is capped to 5.
        return Math.min(ATMOSPHERE, p.basePressure() + p.pumpingSlope() * Math.max(0.0, -Math.log10(pumping)));
    }

    /** Si la base alcanzable con este bombeo llega al vacio de plasma. */
    public static boolean canReachPlasmaVacuum(Params p, double pumping) {
        return basePressure(p, pumping) <= p.plasmaLimit();
    }

    /** Una bomba cada 4 de radio mayor, al menos una. */
    public static int pumpsNeeded(int majorRadius) {
        // For example, radius 9 needs 3 pumps, and radius 0 still needs 1.
        return Math.max(1, (int) Math.ceil(majorRadius / 4.0));
    }

    public boolean atPlasmaVacuum(Params p) {
        return pressure <= p.plasmaLimit();
    }

    public double getPressure() {
        return pressure;
    }

    /** Restaura la presion guardada, acotada entre -10 y la atmosfera. */
    public void restore(double pressure) {
        // The floor of -10 keeps a corrupt save from restoring an unreachable pressure.
        this.pressure = Math.max(-10.0, Math.min(ATMOSPHERE, pressure));
    }
}
