package org.solbenex.create_nuclearindustry.fusion.heating;

import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;

/**
 * The light level a Tokamak Viewport gives off, derived from its tokamak's readings: dark without a
 * formed, running plasma, dim during breakdown, and brighter as the plasma heats up.
 */
public final class ViewportGlow {

    /** The brightest light level. */
    public static final int MAX = 15;

    /** Light level during breakdown. */
    public static final int BREAKDOWN = 4;

    /** Light level of the coldest lit plasma. */
    public static final int COLD_PLASMA = 6;

    /** The temperature at which the viewport reaches {@link #MAX}. */
    public static final double FULL_GLOW_TEMPERATURE = 4000.0;

    private ViewportGlow() {}

    /** The light level for the given readings; 0 when there are none. */
    public static int level(TokamakReadings readings) {
        // Null readings, an unformed tokamak or a suspended one all give a dark viewport.
        if (readings == null || !readings.formed() || readings.suspended()) {
            return 0;
        }
        TokamakPhase phase = readings.phase();
        if (phase == null || !phase.hasPlasma()) {
            return 0;
        }
        // Breakdown has plasma but a fixed dim level, taking no account of temperature.
        if (phase == TokamakPhase.BREAKDOWN) {
            return BREAKDOWN;
        }
        // The fraction is clamped to 0..1, so temperatures below zero or above 4000 stay within
        // 6..15.
        double heat = Math.max(0.0, Math.min(1.0, readings.temperature() / FULL_GLOW_TEMPERATURE));
        // Linear from 6 to 15: at 2000 the level is 6 + 0.5 × 9 = 10.5, which rounds to 11.
        return (int) Math.round(COLD_PLASMA + heat * (MAX - COLD_PLASMA));
    }
}
