/*
 * Checks the arithmetic of DetonationProfile under the default settings, with no level involved.
 * It covers how of(...) sets the airburst flag, crater size, fallout and zone radii, and how
 * radiusAt inverts BlastWaveModel.overpressure. It also checks that a profile survives encode and
 * decode, and how withinReach shrinks it.
 */
package org.solbenex.create_nuclearindustry.explosive;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.civildefense.blast.BlastWaveModel;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationProfile;
import org.solbenex.create_nuclearindustry.missile.item.TargetDesignatorItem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A detonation's profile: ground bursts dig, airbursts reach further and leave little fallout; zones follow the overpressure. */
class DetonationProfileTest {

    private static final DetonationProfile.Settings S = DetonationProfile.Settings.DEFAULT;

    @Test
    void aGroundBurstDigsAndAnAirburstReachesFurtherWithLessFallout() {
        // The two profiles differ only in the fifth argument, 0 against 40. The ground crater
        // radius is 30% of 250, which is 75, and its depth is 0.32 × 75 = 24.
        DetonationProfile ground = DetonationProfile.of(160f, 250, 1f, 0, S);
        DetonationProfile air = DetonationProfile.of(160f, 250, 1f, 40, S);
        assertFalse(ground.airburst());
        assertEquals(75.0, ground.craterRadius(), 1e-9, "a crater of 30% of the radius");
        assertEquals(0.32 * 75.0, ground.craterDepth(), 1e-9);
        assertTrue(air.airburst(), "above its fireball of 30 it is an airburst");
        assertEquals(0.0, air.craterRadius(), "an airburst digs no crater");
        assertEquals(ground.falloutIntensity() * DetonationProfile.AIRBURST_FALLOUT, air.falloutIntensity(), 1e-9);
        assertTrue(air.thermalRadius() > ground.thermalRadius());
        // A negative fifth argument widens the crater: 75 × 1.15 = 86.25. An extra seventh
        // argument of 20 caps it at 20 instead of 75.
        assertEquals(75.0 * 1.15, DetonationProfile.of(160f, 250, 1f, -2, S).craterRadius(), 1e-9, "a buried burst digs wider");
        assertEquals(20.0, DetonationProfile.of(160f, 250, 1f, 0, S, 20).craterRadius(), "the crater cap holds");
    }

    @Test
    void zonesFollowTheOverpressureWithinTheirCaps() {
        DetonationProfile p = DetonationProfile.of(10f, 100, 1f, 0, S);
        double severe = DetonationProfile.radiusAt(S.severeKPa(), p.yieldKg());
        assertEquals(S.severeKPa(), BlastWaveModel.overpressure(severe, p.yieldKg()), 1e-6, "radiusAt inverts the overpressure");
        // The severe radius is the overpressure radius clamped to the second argument, 100, but it
        // never drops below the crater radius.
        assertEquals(Math.max(Math.min(100, severe), p.craterRadius()), p.severeRadius(), 1e-9);
        assertTrue(p.moderateRadius() >= p.severeRadius());
        // Either the moderate zone stays within MAX_ZONE_REACH × 100, or it has been set to 1.3
        // times the crater radius.
        assertTrue(p.moderateRadius() <= DetonationProfile.MAX_ZONE_REACH * 100 || p.moderateRadius() == 1.3 * p.craterRadius());
        assertEquals(0.0, DetonationProfile.radiusAt(12, 0));
    }

    @Test
    void profilesTravelIntactAndShrinkToAReach() {
        DetonationProfile p = DetonationProfile.of(160f, 250, 1f, 0, S);
        assertEquals(p, DetonationProfile.decode(p.encode()));
        // A three-element array is rejected with null rather than decoded into a partial profile.
        assertNull(DetonationProfile.decode(new double[3]));
        // assertSame shows that withinReach returns the very same instance when the reach already
        // covers blockReach.
        assertSame(p, p.withinReach(p.blockReach() + 1), "a profile that fits is kept");
        DetonationProfile small = p.withinReach(100);
        assertTrue(small.blockReach() <= 100 + 1e-9, "nothing writes past the reach");
        assertEquals(p.craterRadius(), small.craterRadius(), "the crater itself is kept");
    }

    @Test
    void theDesignatorsAirburstHeightAlwaysBurstsInTheAir() {
        // Each radius is paired with the height the designator picks for it, and every pair must
        // read as an airburst.
        for (int radius : new int[]{20, 137, 250, 750})
            assertTrue(DetonationProfile.of(160f, radius, 1f, TargetDesignatorItem.airburstHeight(radius), S).airburst(),
                    "radius " + radius);
    }
}
