/*
 * Calls the pure blast functions of FalloutPlume, ThermalPulse and PromptDose with hand-picked
 * numbers and compares their results with exact values, with no world involved.
 */
package org.solbenex.create_nuclearindustry.explosive;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationProfile;
import org.solbenex.create_nuclearindustry.explosive.blast.FalloutPlume;
import org.solbenex.create_nuclearindustry.explosive.blast.PromptDose;
import org.solbenex.create_nuclearindustry.explosive.blast.ThermalPulse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What a burst does beyond the crater: a fallout lobe stretched downwind, a heat pulse by the inverse square, prompt radiation. */
class BlastEffectsTest {

    @Test
    void falloutStretchesDownwindAndShrinksUpwind() {
        // The wind angle is in radians with 0 pointing along +x; the Math.PI / 2 case turns the
        // lobe from x onto z.
        double east = 0;
        assertEquals(1.0, FalloutPlume.share(0, 0, 10, east, 1), 1e-12, "full at the burst");
        // With radius 10 and factor 1 the lobe reaches 20 downwind, so 10 blocks out is halfway
        // and the share is 0.5.
        assertEquals(0.5, FalloutPlume.share(10, 0, 10, east, 1), 1e-12, "10 downwind of a doubled lobe");
        // Upwind the lobe reaches only half the radius, 5, so 10 blocks upwind is outside it and
        // gets 0.
        assertEquals(0.0, FalloutPlume.share(-10, 0, 10, east, 1), 1e-12, "10 upwind is past the halved lobe");
        assertEquals(FalloutPlume.share(0, 10, 10, Math.PI / 2, 1), FalloutPlume.share(10, 0, 10, east, 1), 1e-12, "the lobe turns with the wind");
        // A zero radius gives no share away from the burst point.
        assertEquals(0.0, FalloutPlume.share(1, 1, 0, east, 1));
        assertEquals(20.0, FalloutPlume.reach(10, 1), 1e-12);
        // A factor of 1 doubles the reach to 20, while -1 is held at the radius of 10.
        assertEquals(10.0, FalloutPlume.reach(10, -1), 1e-12, "never less than the radius");
    }

    @Test
    void theHeatPulseFallsByTheInverseSquareThroughItsThresholds() {
        // The strength falls as the inverse square: 10² / 5² = 4.
        assertEquals(4.0, ThermalPulse.strength(5, 10), 1e-12);
        // At distance 0 the divisor is floored at one block, giving 10² / 1² = 100.
        assertEquals(100.0, ThermalPulse.strength(0, 10), 1e-12, "a block's distance at least");
        assertEquals(0.0, ThermalPulse.strength(5, 0));
        // fireSeconds steps through thresholds: 2.6 gives 10 seconds, 50 gives 20, and anything
        // under 1 gives none.
        assertEquals(10, ThermalPulse.fireSeconds(2.6));
        assertEquals(20, ThermalPulse.fireSeconds(50));
        assertEquals(0, ThermalPulse.fireSeconds(0.9));
        assertEquals(40f, ThermalPulse.damage(100));
        // 2.2 is past the scorch threshold but below the leaf-burning one, and 2.7 is still below
        // charring.
        assertTrue(ThermalPulse.scorches(2.2) && !ThermalPulse.burnsLeaves(2.2) && !ThermalPulse.chars(2.7));
        assertEquals(0.35, ThermalPulse.fireChance(10), 1e-12);
    }

    @Test
    void promptRadiationFallsOffAndStopsAtItsRadius() {
        // Radius 50: a fireball under the 10-block floor, air attenuating over 15 blocks, prompt reach 35.
        DetonationProfile p = DetonationProfile.of(10f, 50, 1f, 0, DetonationProfile.Settings.DEFAULT);
        double edge = 1000;
        assertEquals(edge, PromptDose.dose(p, 0, edge), 1e-9, "inside the fireball it is the edge dose");
        // At 20 blocks the dose is (10 / 20)² = 0.25 of the edge dose, measured from the 10-block
        // floor, times e^(−(20 − 10) / 15) for the air.
        assertEquals(edge * 0.25 * Math.exp(-10.0 / 15), PromptDose.dose(p, 20, edge), 1e-9);
        assertEquals(0.0, PromptDose.dose(p, p.promptRadius() + 1, edge), "none past the prompt radius");
        // From an edge dose of only 20, the small value left at 30 blocks is cut to exactly 0.
        assertEquals(0.0, PromptDose.dose(p, 30, 20), "a negligible dose is none");
        // The dose never rises with distance.
        assertFalse(PromptDose.dose(p, 30, edge) > PromptDose.dose(p, 20, edge));
    }
}
