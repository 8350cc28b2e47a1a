package org.solbenex.create_nuclearindustry.ruins;

/** Pure height-sample math used to keep ruins off uneven ground and out of water. */
public final class Flatness {

    private Flatness() {
    }

    /**
     * The spread (max minus min) of the given sampled heights.
     */
    public static int spread(int... heights) {
        // An empty sample set has no spread, so it always counts as flat rather than yielding
        // MIN_VALUE minus MAX_VALUE.
        if (heights.length == 0) return 0;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int h : heights) {
            min = Math.min(min, h);
            max = Math.max(max, h);
        }
        // Example: samples 64, 67 and 62 give 67 - 62 = 5.
        return max - min;
    }

    /**
     * True when the sampled heights stay within {@code maxSlope} of one another.
     * A negative {@code maxSlope} disables the check and everything counts as flat.
     */
    public static boolean isFlat(int maxSlope, int... heights) {
        // With maxSlope 4, a spread of exactly 4 still passes; the check is inclusive.
        return maxSlope < 0 || spread(heights) <= maxSlope;
    }

    /**
     * True when no sample's surface rises above its floor, i.e. no sampled column
     * has water standing on it.
     */
    public static boolean isDry(int[] surface, int[] floor) {
        if (surface.length != floor.length) {
            throw new IllegalArgumentException("one floor height per surface height");
        }
        for (int i = 0; i < surface.length; i++) {
            // Heights are compared column by column, so surface[i] and floor[i] must come from the
            // same column.
            if (surface[i] > floor[i]) return false;
        }
        return true;
    }
}
