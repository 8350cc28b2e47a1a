package org.solbenex.create_nuclearindustry.maintenance.physics;

/**
 * The tremor model: the Gutenberg-Richter frequency-magnitude law draws the
 * magnitude (each step of M is a tenth as common), the felt radius doubles
 * per magnitude step, and ground motion at a reactor falls off with
 * distance. The plant trips when the motion reaches a threshold.
 */
public final class EarthquakeModel {

    /** Felt radius at magnitude 3 (blocks); doubles per magnitude step. */
    public static final double FELT_AT_3 = 16d;

    /** Ground motion at the epicentre for magnitude 3 (arbitrary units). */
    public static final double MOTION_AT_3 = 1d;

    private EarthquakeModel() {
    }

    /** Per-game-tick chance of a quake at the given daily rate. */
    public static double chancePerTick(double perDay) {
        return Math.max(0d, perDay) / WearPart.TICKS_PER_DAY;
    }

    /**
     * Inverse-transform draw from the truncated Gutenberg-Richter law
     * between {@code min} and {@code max} with the given b value. Uniform
     * {@code roll} in [0,1) maps to many small quakes and few big ones.
     */
    public static double magnitude(double roll, double min, double max, double b) {
        if (max <= min) {
            return min;
        }
        // The roll is capped just below 1 so the log argument stays positive even when b times the
        // span is small.
        double r = Math.max(0d, Math.min(0.999999999999d, roll));
        double span = 1d - Math.pow(10d, -b * (max - min));
        // With b 1, min 3, max 6 and roll 0.9, the span is 0.999 and the result is about 4.0.
        return min - Math.log10(1d - r * span) / b;
    }

    /** Radius the quake is felt within (doubles per magnitude step). */
    public static double feltRadius(double magnitude) {
        // Example: magnitude 5 is felt within 16 * 4 = 64 blocks.
        return FELT_AT_3 * Math.pow(2d, magnitude - 3d);
    }

    /**
     * Ground motion at the reactor: the epicentre motion scaled by
     * 10^(M-3), then falling off as 1/(1 + 4(d/r)^2) across the felt
     * radius — full strength at the epicentre, a fifth at the felt radius.
     */
    public static double groundMotion(double magnitude, double distance) {
        double scaled = Math.max(0d, distance) / feltRadius(magnitude);
        // At the felt radius scaled is 1, so the motion is divided by 5; magnitude 4 at its
        // 32-block radius gives 10 / 5 = 2.
        return MOTION_AT_3 * Math.pow(10d, magnitude - 3d) / (1d + 4d * scaled * scaled);
    }

    /** Does the motion trip the plant? A disabled threshold never trips. */
    public static boolean trips(double motion, double threshold) {
        // A threshold of zero or less disables tripping altogether.
        return threshold > 0d && motion >= threshold;
    }

    /**
     * Trip severity in unit shocks for the part wear: the motion measured
     * in thresholds, capped at three.
     */
    public static double severity(double motion, double threshold) {
        if (threshold <= 0d || motion <= 0d) {
            return 0d;
        }
        // Motion twice the threshold counts as two unit shocks; anything above three thresholds is
        // held at three.
        return Math.min(3d, motion / threshold);
    }

    /**
     * Seismograph reading: 10 at magnitude 3, four times larger per
     * magnitude step.
     */
    public static float detectorPower(double magnitude) {
        // Magnitude 4 reads 40 and magnitude 5 reads 160.
        return (float) (10d * Math.pow(4d, magnitude - 3d));
    }
}
