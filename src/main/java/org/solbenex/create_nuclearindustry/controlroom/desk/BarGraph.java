package org.solbenex.create_nuclearindustry.controlroom.desk;

/**
 * Pure column math of the bar-graph modules.
 */

public final class BarGraph {

    /** Number of discrete segments in a column. */
    public static final int SEGMENTS = 20;

    /** The default alarm height in percent. */
    public static final int DEFAULT_ALARM = 90;

    /** How far below the alarm, in percent, the amber band reaches. */
    public static final int AMBER_BAND = 15;

    /** Alarm band of one lit segment. */
    public enum Zone {
        GREEN, AMBER, RED
    }

    private BarGraph() {}

    /** The segment count a {@code 0..1} fraction lights, rounded, clamped, and never claiming more than the column holds; NaN lights none. */
    public static int lit(float fraction) {
        if (Float.isNaN(fraction)) {
            return 0;
        }
        // Example: 0.47 lights round(9.4) = 9 segments; fractions below 0 or above 1 clamp to 0 or
        // 20.
        return Math.max(0, Math.min(SEGMENTS, Math.round(fraction * SEGMENTS)));
    }

    /**
     * Band of segment {@code index} against {@code alarm} percent: red at or over the alarm, amber in the band below it, green under that. The band is taken from the segment's <em>middle</em>.
     */
    public static Zone zone(int index, int alarm) {
        // Segment 17 has its middle at 87.5 percent, so with the default alarm of 90 it is amber
        // (band 75 to 90) and segment 18, at 92.5, is red.
        float middle = (index + 0.5F) * 100F / SEGMENTS;
        if (middle >= alarm) {
            return Zone.RED;
        }
        return middle >= alarm - AMBER_BAND ? Zone.AMBER : Zone.GREEN;
    }
}
