/*
 * Checks the yield formulas of three warhead kinds against fixed numbers. Fission power and blast
 * radius come from a fill and an enrichment percentage, dirty-bomb blast, fallout and hot spot
 * come from a load amount, and thermonuclear results come from a primary, a secondary count, a
 * tamper count and caps. The tests only call static methods and compare values, so they need no
 * level and run in any order.
 */
package org.solbenex.create_nuclearindustry.explosive;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearStats.Caps;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearStats.Primary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Warhead yield: fission from its fill, dirty bombs from their load, thermonuclear from primary, secondary and tamper. */
class WarheadYieldTest {

    @Test
    void sixWeaponsGradeCoresAreAFullWarheadAndTheRadiusGrowsByTheCubeRoot() {
        // 48 is the fill the test name calls six cores, eight units a core; at 90% it gives power
        // 160 and a 250-block radius.
        assertEquals(160f, WarheadStats.power(48, 90f), 1e-4);
        assertEquals(250, WarheadStats.horizontalRadius(48, 90f));
        // Radius grows with the cube root of the fill: (6/48)^(1/3) = 0.5, so 250 × 0.5 = 125.
        assertEquals(125, WarheadStats.horizontalRadius(6, 90f), "an eighth of the fill reaches half as far");
        assertEquals(0, WarheadStats.horizontalRadius(0, 90f), "a shell without cores has no blast");
        // Enrichment is clamped at 100, so 150 gives the same power as 100.
        assertEquals(WarheadStats.power(48, 100f), WarheadStats.power(48, 150f), "past 100% counts as 100%");
        assertEquals(0.5f, WarheadStats.intensity(45f), 1e-6);
    }

    @Test
    void aDirtyLoadGrowsItsBlastAndFalloutWithinBounds() {
        assertEquals(6.0f, DirtyWarheadStats.blastPower(100), 1e-5);
        // Blast power is bounded both ways: a huge load stops at MAX_BLAST and a negative one
        // gives BASE_BLAST.
        assertEquals(DirtyWarheadStats.MAX_BLAST, DirtyWarheadStats.blastPower(1e6f));
        assertEquals(DirtyWarheadStats.BASE_BLAST, DirtyWarheadStats.blastPower(-5));
        // Fallout radius is clamped the same way: 100 units give 64 blocks, none gives the minimum
        // and 10 000 the maximum.
        assertEquals(64, DirtyWarheadStats.falloutRadius(100));
        assertEquals(DirtyWarheadStats.MIN_FALLOUT_RADIUS, DirtyWarheadStats.falloutRadius(0));
        assertEquals(DirtyWarheadStats.MAX_FALLOUT_RADIUS, DirtyWarheadStats.falloutRadius(10_000));
        assertEquals(DirtyWarheadStats.MAX_HOT_SPOT, DirtyWarheadStats.hotSpot(1000));
    }

    @Test
    void aThermonuclearLoadNeedsAPrimaryAndStagesItsYield() {
        // Without a primary the shared NONE result comes back, whatever the secondary and tamper.
        assertSame(ThermonuclearStats.Result.NONE, ThermonuclearStats.of(Primary.NONE, 16, 4, Caps.DEFAULT));
        ThermonuclearStats.Result fizzle = ThermonuclearStats.of(Primary.PLUTONIUM, 0, 2, Caps.DEFAULT);
        // With no secondary the primary still goes off (live) but as a fizzle, with the radius of
        // PRIMARY_UNITS of fill at 90%.
        assertTrue(fizzle.fizzle() && fizzle.live(), "no secondary fizzles as one core");
        assertEquals(WarheadStats.horizontalRadius(ThermonuclearStats.PRIMARY_UNITS, 90f), fizzle.radius());
        // A uranium primary with 8 secondary and no tamper multiplies the yield by 7.8.
        assertEquals(7.8, ThermonuclearStats.yieldRatio(Primary.URANIUM, 8, 0), 1e-9);
        // 64 secondary and 9 tamper overshoot Caps.DEFAULT, so radius and power sit exactly at its
        // limits.
        ThermonuclearStats.Result full = ThermonuclearStats.of(Primary.PLUTONIUM, 64, 9, Caps.DEFAULT);
        assertEquals(Caps.DEFAULT.maxRadius(), full.radius(), "the radius is capped");
        assertEquals((float) Caps.DEFAULT.maxPower(), full.power());
        // With a full tamper, fallout is expected at 1500, twice a radius of 750.
        assertEquals(Math.round(750 * 2.0), full.falloutRadius(), "a full tamper widens fallout to two radii");
        // Without tamper there is no hot spot, yet a secondary keeps the result from being a
        // fizzle.
        ThermonuclearStats.Result bare = ThermonuclearStats.of(Primary.PLUTONIUM, 16, 0, Caps.DEFAULT);
        assertEquals(0f, bare.hotSpot());
        assertFalse(bare.fizzle());
        assertTrue(ThermonuclearStats.of(Primary.PLUTONIUM, 16, 0, Caps.DEFAULT).power()
                > ThermonuclearStats.of(Primary.URANIUM, 16, 0, Caps.DEFAULT).power(), "plutonium compresses better");
        // An id of -1 maps back to NONE.
        assertSame(Primary.NONE, Primary.byId(-1));
    }
}
