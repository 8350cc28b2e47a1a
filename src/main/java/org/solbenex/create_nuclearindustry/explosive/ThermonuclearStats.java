package org.solbenex.create_nuclearindustry.explosive;

/**
 * The stage stack of a thermonuclear warhead and everything it changes.
 *
 * <p>The primary's efficiency, the secondary stages and the tamper multiply together into a yield
 * ratio; the blast radius grows with the cube root of that ratio, the power linearly, both capped.
 */
public final class ThermonuclearStats {

    /** Secondary stages for full output. */
    public static final int SECONDARY_FULL = 16;

    /** Tamper jackets for full output. */
    public static final int TAMPER_FULL = 4;

    /**
     * How far each part of the stack can push the total.
     *
     * <p>A full secondary multiplies the yield by up to {@code 1 + SECONDARY_GAIN}, a full tamper by
     * {@code 1 + TAMPER_GAIN}.
     */
    public static final double SECONDARY_GAIN = 16.0;
    public static final double TAMPER_GAIN = 0.6;

    /** Radius and power at a yield ratio of 1. */
    public static final double REF_RADIUS = 250.0;
    public static final double REF_POWER = 160.0;
    /** A primary alone, used when a hull is fitted with no stages stacked. */
    public static final int PRIMARY_UNITS = 8;

    /** What can ignite a secondary. Plutonium's charge compresses it more efficiently than uranium can. */
    public enum Primary {
        /**
         * The order of these constants is their stored id; add new ones only at the end.
         */
        NONE(0.0),
        URANIUM(0.85),
        PLUTONIUM(1.0);

        private final double efficiency;
        private static final Primary[] VALUES = values();

        Primary(double efficiency) {
            this.efficiency = efficiency;
        }

        /** Fraction of the primary's yield that compresses the secondary. */
        public double efficiency() {
            return efficiency;
        }

        public static Primary byId(int id) {
            // Out-of-range ids, including negatives, map to NONE instead of failing.
            return id >= 0 && id < VALUES.length ? VALUES[id] : NONE;
        }
    }

    /** Configurable ceilings. */
    public record Caps(int maxRadius, double maxPower, double maxCrater,
                       double tamperFalloutReach, double tamperHotSpot) {
        /**
         * With plutonium, 16 stages and 4 tampers the ratio is 17 × 1.6 = 27.2, giving power 4352
         * before the 4320 cap and radius round(250 × 3.007) = 752 before the 750 cap.
         */
        public static final Caps DEFAULT = new Caps(750, 4320.0, 110.0, 0.5, 150.0);
    }

    /** Everything a load yields. */
    public record Result(Primary primary, int secondary, int tamper,
                         float power, int radius, float intensity,
                         int falloutRadius, float hotSpot, double maxCrater,
                         boolean fizzle) {

        /** No primary: nothing detonates. */
        public static final Result NONE =
                new Result(Primary.NONE, 0, 0, 0.0f, 0, 0.0f, 0, 0.0f, 0.0, false);

        public boolean live() {
            return primary != Primary.NONE && radius > 0;
        }
    }

    private ThermonuclearStats() {
    }

    /**
     * Blast yield relative to a stripped primary.
     *
     * <p>Zero when there is no primary or no secondary stage.
     */
    public static double yieldRatio(Primary primary, int secondary, int tamper) {
        if (primary == Primary.NONE || secondary <= 0) return 0.0;
        // Secondary is capped at full; e.g. uranium with 8 stages gives 1 + 16 × 0.85 × 0.5 = 7.8.
        double fusion = 1.0 + SECONDARY_GAIN * primary.efficiency() * Math.min(secondary, SECONDARY_FULL) / SECONDARY_FULL;
        return fusion * (1.0 + TAMPER_GAIN * tamperShare(tamper));
    }

    public static Result of(Primary primary, int secondary, int tamper, Caps caps) {
        if (primary == null || primary == Primary.NONE) return Result.NONE;
        secondary = Math.max(0, Math.min(secondary, SECONDARY_FULL));
        tamper = Math.max(0, Math.min(tamper, TAMPER_FULL));

        if (secondary == 0) {
            // No secondary: the primary goes off as a single fission core and counts as a fizzle.
            int radius = WarheadStats.horizontalRadius(PRIMARY_UNITS, 90.0f);
            return new Result(primary, 0, tamper,
                    WarheadStats.power(PRIMARY_UNITS, 90.0f),
                    radius, WarheadStats.intensity(90.0f),
                    Math.round(radius * 1.5f), 0.0f, Double.POSITIVE_INFINITY, true);
        }

        double ratio = yieldRatio(primary, secondary, tamper);
        // The cube root keeps radius growth slow; a ratio of 8 only doubles the radius to 500.
        int radius = (int) Math.min(caps.maxRadius(), Math.round(REF_RADIUS * Math.cbrt(ratio)));
        float power = (float) Math.min(caps.maxPower(), REF_POWER * ratio);

        double tam = tamperShare(tamper);
        // Tamper raises intensity, fallout reach and the hot spot.
        float intensity = (float) (1.0 + 0.25 * tam);
        // Fallout reaches 1.5 blast radii with no tamper, and up to 2.0 with full tamper at the
        // default reach of 0.5.
        int fallout = (int) Math.round(radius * (1.5 + caps.tamperFalloutReach() * tam));
        float hotSpot = (float) (caps.tamperHotSpot() * tam);

        return new Result(primary, secondary, tamper, power, radius, intensity,
                fallout, hotSpot, caps.maxCrater(), false);
    }

    private static double tamperShare(int tamper) {
        return Math.max(0, Math.min(tamper, TAMPER_FULL)) / (double) TAMPER_FULL;
    }
}
