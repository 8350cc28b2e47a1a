package org.solbenex.create_nuclearindustry.controlroom.servo;

/**
 * Pure planning math of the {@link ServoGearboxBlock servo}, kept free of block access. The plan
 * works on the <em>rounded</em> current position, so the loop settles the instant the rounded value
 * matches the target instead of chasing fractions of a block.
 */
public final class ServoPlan {

    private ServoPlan() {
    }

    public static final int FULL_SIGNAL = 15;

    /** How close (blocks) the real offset must be to its commanded target to count as arrived. */
    public static final float AT_POSITION = 0.05f;

    /** The configured stroke, clamped to what the actuator can actually reach. */
    public static int usableStroke(int stroke, int range) {
        // A negative or zero range gives 0, so every target becomes 0.
        return Math.max(0, Math.min(stroke, range));
    }

    /** Target offset (blocks) for the current redstone signal. */
    public static int target(int signal, int stroke, int range, boolean extendWithSignal) {
        int usable = usableStroke(stroke, range);
        // In retract mode the signal is inverted before clamping, e.g. a signal of 4 gives a level
        // of 11.
        int level = clampSignal(extendWithSignal ? signal : FULL_SIGNAL - signal);
        // Example: level 7 with a usable stroke of 8 gives 56/15 = 3.73, rounded to 4.
        return Math.round(level * usable / (float) FULL_SIGNAL);
    }

    /** Comparator strength mirroring the actuator position, inverted when the mode retracts with the signal. */
    public static int comparator(float offset, int stroke, int range, boolean extendWithSignal) {
        int usable = usableStroke(stroke, range);
        if (usable <= 0)
            return extendWithSignal ? 0 : FULL_SIGNAL;
        // The fraction is clamped to 0..1, so an offset beyond the usable stroke still reads 15 or
        // 0.
        float fraction = Math.max(0, Math.min(1, offset / usable));
        int level = Math.round(fraction * FULL_SIGNAL);
        return extendWithSignal ? level : FULL_SIGNAL - level;
    }

    /**
     * Signed distance (blocks) the actuator must cover to reach {@code target}, measured from the
     * rounded current position.
     */
    public static int stepsTo(float offset, int target) {
        // Example: an offset of 2.6 rounds to 3, so target 5 needs 2 steps.
        return target - Math.round(offset);
    }

    /** True once the actuator has physically reached the commanded target (idle / settled). */
    public static boolean arrived(float offset, int target) {
        // Arrival uses the unrounded offset, unlike stepsTo, so a move is held until the offset is
        // within 0.05 of the target.
        return Math.abs(offset - target) < AT_POSITION;
    }

    /** True when the offset is more than {@code slack} blocks further from the target than where the
     *  move started: the drive is turning towards the wrong end of the rod. */
    public static boolean movingAway(float start, float now, int target, float slack) {
        // Example: a start 4 blocks from the target with slack 0.3 is flagged only once it is more
        // than 4.3 away.
        return Math.abs(now - target) > Math.abs(start - target) + slack;
    }

    private static int clampSignal(int signal) {
        return Math.max(0, Math.min(FULL_SIGNAL, signal));
    }
}
