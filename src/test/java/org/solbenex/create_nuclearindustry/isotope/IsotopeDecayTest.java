/*
 * Checks IsotopeDecay's pure functions with worked numbers: scaledDays turns a tick span and a
 * time scale into game-days, activity and remaining apply the half-life rule, and ticksUntil
 * projects how long until a threshold is reached.
 */
package org.solbenex.create_nuclearindustry.isotope;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.isotope.physics.IsotopeDecay;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The half-life rule that every isotope source (medical kits, cows, smoke detectors) decays by. */
class IsotopeDecayTest {

    @Test
    void twoHalfLivesOfScaledGameTimeLeaveAQuarter() {
        // 48 000 ticks at time scale 2 are four game-days: two half-lives of a two-day isotope.
        double days = IsotopeDecay.scaledDays(1_000L, 49_000L, 2.0);
        // Four days over a two-day half-life give 1.0 × 0.5² = 0.25.
        assertEquals(0.25, IsotopeDecay.activity(1.0, 2.0, days), 1e-12);
        assertEquals(1.0, IsotopeDecay.remaining(0.0, days), 0.0, "a non-positive half-life never decays");
    }

    @Test
    void projectionCountsTicksUntilTheThreshold() {
        // Falling from 1.0 to 0.25 takes two half-lives, i.e. 4 days; at time scale 1.0 that is 4
        // × 24 000 = 96 000 ticks.
        assertEquals(96_000L, IsotopeDecay.ticksUntil(1.0, 2.0, 0.25, 1.0), "two half-lives of two days");
        // A start of 0.2 is already under 0.25, so no ticks are needed.
        assertEquals(0L, IsotopeDecay.ticksUntil(0.2, 2.0, 0.25, 1.0), "already below the threshold");
        assertEquals(Long.MAX_VALUE, IsotopeDecay.ticksUntil(1.0, 0.0, 0.25, 1.0), "never decays");
    }
}
