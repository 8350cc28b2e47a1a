package org.solbenex.create_nuclearindustry.reactor.pwr.accident;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;

/**
 * The ways the reactor's released activity reaches the outside.
 *
 * <ul>
 *   <li>{@link #CONTAINED} — nothing escapes.
 *   <li>{@link #FILTERED} — the activity is divided by {@link PwrConfig#ventDecontamination}
 *       and spreads as a small fallout.
 *   <li>{@link #UNFILTERED} — the full activity spreads as a much wider fallout.
 * </ul>
 */
public enum ReleasePath {
    /**
     * CONTAINED releases nothing; the other two differ in divisor and fallout radius.
     */
    CONTAINED, FILTERED, UNFILTERED;

    /** Reference activity of a whole core, the scale of the fallout. */
    public static final double CORE_REFERENCE = 100.0;
    /** Activity released per fully damaged rod. */
    public static final double ACTIVITY_PER_ROD = 6.25;

    private static final float  REFERENCE_INTENSITY = 20.0F; // fallout intensity at the reference activity
    private static final int    REFERENCE_RADIUS    = 48;    // blocks, at the reference activity
    private static final double SMALLEST = 0.0001;

    public void release(ServerLevel level, BlockPos at, double activity) {
        if (this == CONTAINED) return;

        // A negated test so that NaN activity is rejected as well.
        if (!(activity > SMALLEST)) return;

        double released = this == FILTERED
                ? activity / Math.max(1.0, PwrConfig.ventDecontamination)
                : activity;

        if (released <= SMALLEST) return;

        double share  = released / CORE_REFERENCE;
        // Filtered: 25 activity gives a share of 0.25 and a radius of 6 + 10 * 0.5 = 11, clamped
        // to 4..16. Unfiltered: the same share gives 48 * 0.5 = 24, clamped to 8..64.
        int    radius = this == FILTERED
                ? clamp((int) Math.round(6 + 10 * Math.sqrt(share)), 4, 16)
                : clamp((int) Math.round(
                        REFERENCE_RADIUS * Math.sqrt(share)), 8, 64);
        // A whole core, 100, gives intensity 20; the cap of 40 is reached at twice that.
        float  intensity = (float) Math.min(40.0, REFERENCE_INTENSITY * share);
        Contamination.fallout(level, at, radius, intensity);
    }

    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }
}
