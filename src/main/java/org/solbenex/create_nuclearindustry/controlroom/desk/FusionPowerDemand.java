package org.solbenex.create_nuclearindustry.controlroom.desk;

/**
 * How a single 0..1 fusion output is split between fuelling the plasma and
 * heating it.
 *
 * <ul>
 *   <li><b>Below {@link #FUEL_SHARE}.</b> Fuel ramps from zero to full while the
 *       heating stays at its floor.</li>
 *   <li><b>Above {@link #FUEL_SHARE}.</b> Fuel is held full and the heating
 *       rises from its floor to full.</li>
 * </ul>
 *
 * Pure, so the mapping can be tested without the tokamak.
 */
public record FusionPowerDemand(double fuel, double heating) {

    /** Where the output is handed from the fuel to the heating, as a fraction of full output. */
    public static final double FUEL_SHARE = 0.5;

    /** The fuel and heating fractions a given output calls for. Pure. */
    public static FusionPowerDemand of(double output, double heatingFloor) {
        double u = clamp01(output);
        double floor = clamp01(heatingFloor);
        // With the share at 0.5, an output of 0.25 gives fuel 0.5; from 0.5 up fuel stays 1.
        double fuel = Math.min(1, u / FUEL_SHARE);
        double extra = Math.max(0, (u - FUEL_SHARE) / (1 - FUEL_SHARE));
        // With a floor of 0.2 and output 0.75: extra is 0.5, so heating is 0.2 + 0.5 × 0.8 = 0.6.
        return new FusionPowerDemand(fuel, floor + extra * (1 - floor));
    }

    /**
     * The output that gives these fractions — the inverse of {@link #of}. While
     * the fuel is below full or the heating is at its floor, only the fuel
     * counts.
     */
    public static double outputFor(double fuel, double heating, double heatingFloor) {
        double f = clamp01(fuel);
        double floor = clamp01(heatingFloor);
        // A floor of 1 would make the heating slope a division by zero, so then only the fuel
        // counts.
        if (f < 1 || heating <= floor || floor >= 1) return f * FUEL_SHARE;
        return FUEL_SHARE + clamp01((heating - floor) / (1 - floor)) * (1 - FUEL_SHARE);
    }

    /**
     * One PID step on fusion power, with the setpoint and measurement negated,
     * mapped through {@link #of}.
     */
    public static FusionPowerDemand step(PidController pid, double setpoint,
            double measurement, double dt, double currentOutput, double heatingFloor,
            PidController.Tuning tuning) {
        // Negating both turns the PID's sign around, so a measurement below the setpoint drives
        // the output up; the 0 is its lower bound.
        double output = pid.step(-setpoint, -measurement, dt, currentOutput, 0, tuning);
        return of(output, heatingFloor);
    }

    /** Whether the heating is above its floor. */
    public boolean boosting(double heatingFloor) {
        // The small margin keeps rounding in of from reporting a boost when heating sits at its
        // floor.
        return heating > clamp01(heatingFloor) + 1e-6;
    }

    private static double clamp01(double v) {
        return Double.isNaN(v) ? 0 : Math.max(0, Math.min(1, v));
    }
}
