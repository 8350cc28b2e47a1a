package org.solbenex.create_nuclearindustry.fusion.heating;

/**
 * The shaft-speed-to-power law shared by the plasma heaters, plus the neutral beam's deuterium demand
 * and the RF coupling curve.
 *
 * <h2>Speed curve</h2>
 * Power is 0 at or below the minimum speed, rises linearly to the rated power at the rated speed,
 * and stays flat at the rated power above it, so over-speeding gains no power.
 *
 * <h2>Coupling curve</h2>
 * {@link #rfCoupling} is a smoothstep from 0 at {@link #RF_MIN_COUPLING_DENSITY} to 1 at
 * {@link #RF_FULL_COUPLING_DENSITY}. The beam's deuterium demand instead scales linearly with
 * deposited power ({@link #beamDeuterium}).
 *
 * <p>All functions are static and free of side effects.
 */
public final class HeatingDrive {

    /** Density at which the coupling curve starts rising from 0. */
    public static final double RF_MIN_COUPLING_DENSITY = 0.15;

    /** Density at which the coupling curve saturates at full efficiency. */
    public static final double RF_FULL_COUPLING_DENSITY = 0.35;

    /**
     * A heater's drive parameters. The ordering of the two speeds is checked at construction.
     *
     * @param ratedPower power at {@code ratedSpeed}; a value of 0 or less means no power
     * @param ratedSpeed shaft speed (rpm) at which the heater saturates; the law is flat above it
     * @param minSpeed the speed (rpm) at or below which the heater is idle; must not be negative
     */
    public record Params(double ratedPower, double ratedSpeed, double minSpeed) {
        public Params {
            // Written as a negated comparison so a NaN speed also fails the check; equal speeds
            // are rejected because power() divides by their difference.
            if (!(ratedSpeed > minSpeed) || minSpeed < 0)
                throw new IllegalArgumentException(
                        "Rated speed must be above the minimum speed: " + ratedSpeed + " <= " + minSpeed);
        }
    }

    private HeatingDrive() {}

    /**
     * The heater's power at the given shaft speed: 0 at or below {@code minSpeed}; rising linearly to
     * {@code ratedPower} at {@code ratedSpeed}; flat at {@code ratedPower} beyond it.
     */
    public static double power(double speed, Params params) {
        // Direction of rotation does not matter, only its magnitude. Example: rated 10 MW between
        // 16 and 64 rpm, at -40 rpm gives 10 * 24 / 48 = 5 MW.
        double rpm = Math.abs(speed);
        if (params.ratedPower() <= 0 || rpm <= params.minSpeed())
            return 0.0;
        if (rpm >= params.ratedSpeed())
            return params.ratedPower();
        return params.ratedPower() * (rpm - params.minSpeed())
                / (params.ratedSpeed() - params.minSpeed());
    }

    /** The power at the given speed as a fraction of the rated power. */
    public static double load(double speed, Params params) {
        // Guarding here avoids dividing by a non-positive rated power; in range the result is
        // always between 0 and 1.
        return params.ratedPower() <= 0
                ? 0.0
                : power(speed, params) / params.ratedPower();
    }

    /**
     * The deuterium draw of a neutral beam: its megawatts times the configured per-megawatt cost,
     * both clamped at 0.
     */
    public static double beamDeuterium(double powerMw, double deuteriumPerMw) {
        return Math.max(0, powerMw) * Math.max(0, deuteriumPerMw);
    }

    /**
     * The RF coupling efficiency at a density: 0 at or below the onset, a smoothstep ramp in between,
     * and 1.0 at and above the full-coupling density.
     */
    public static double rfCoupling(double density) {
        // Example: density 0.25 gives x = 0.5, and the smoothstep yields 0.25 * 2 = 0.5; at 0.2 x
        // = 0.25, giving about 0.156.
        double x = (density - RF_MIN_COUPLING_DENSITY) / (RF_FULL_COUPLING_DENSITY - RF_MIN_COUPLING_DENSITY);
        if (x <= 0.0) return 0.0;
        if (x >= 1.0) return 1.0;
        return x * x * (3.0 - 2.0 * x);
    }
}
