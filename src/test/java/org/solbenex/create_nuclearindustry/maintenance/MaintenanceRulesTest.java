/*
 * Unit tests of the pure rules that wear, quakes and ratings use: ComponentHealth wear, shock,
 * failure rolls and repair; EarthquakeModel radius, ground motion, trip threshold, severity and
 * magnitude rolls; and the InesScale levels. No level or tick is involved, so every expected value
 * is worked out by hand below.
 */
package org.solbenex.create_nuclearindustry.maintenance;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.maintenance.physics.ComponentHealth;
import org.solbenex.create_nuclearindustry.maintenance.physics.EarthquakeModel;
import org.solbenex.create_nuclearindustry.maintenance.physics.InesScale;

import static org.junit.jupiter.api.Assertions.*;

/** The rules wear, quakes and incident ratings rest on. */
class MaintenanceRulesTest {

    /**
     * The test numbers fix a life of 24,000 ticks and a shock step of 0.1. The two 0.5 values both
     * enter the failure chance worked out further down.
     */
    private static final ComponentHealth.Params PART = new ComponentHealth.Params(24_000, 0.1, 0.5, 0.5);

    @Test
    void partsWearWithDutyFailOnlyBelowTheSafeBandAndAreMended() {
        ComponentHealth part = new ComponentHealth();
        // Wear is stress times ticks over life: 2.0 × 1,200 / 24,000 = 0.1, leaving 0.9.
        part.wear(PART, 2.0, 1_200);
        assertEquals(0.9, part.health(), 1e-12, "stress 2 for 1200 ticks of a 24000-tick life");
        // Negative stress is treated as no duty, so health stays at 0.9.
        part.wear(PART, -1.0, 1_000);
        assertEquals(0.9, part.health(), 1e-12, "no duty, no wear");
        // At 0.9 the part is above the band, so even a roll of 0.0 finds no failure.
        assertFalse(part.check(PART, 0.0), "above the safe band it never fails");
        // Five units of 0.1 take 0.5 off, so 0.9 becomes 0.4.
        part.shock(PART, 5.0);
        assertEquals(0.4, part.health(), 1e-12, "five unit shocks of 0.1");
        assertEquals(ComponentHealth.Condition.WORN, part.condition());
        // The depth below the band is (0.5 − 0.4) / 0.5 = 0.2; squared that is 0.04, and times 0.5
        // it is 0.02.
        assertEquals(0.5 * 0.2 * 0.2, ComponentHealth.failureChance(PART, 0.4), 1e-12, "quadratic below the band");
        // A roll of 0.0 is below the 0.02 chance, so the part fails. The second check returns
        // false because a failure is reported only when it first happens.
        assertTrue(part.check(PART, 0.0), "a low roll finds the failure");
        assertFalse(part.check(PART, 0.0), "and reports it only once");
        assertEquals(ComponentHealth.Condition.FAILED, part.condition());
        // Repair adds 0.5 to 0.4, giving 0.9, and clears the failed state.
        part.repair(0.5);
        assertFalse(part.failed(), "a repair clears the failure");
        assertEquals(0.9, part.health(), 1e-12);
        // A second 0.5 would give 1.4, but health is clamped at 1.0.
        part.repair(0.5);
        assertEquals(1.0, part.health(), "and never passes new");
    }

    @Test
    void quakesAreFeltFartherPerMagnitudeAndTripAboveTheThreshold() {
        // A radius of 64 at magnitude 5 and 16 at magnitude 3 match a doubling for each unit of
        // magnitude.
        assertEquals(64.0, EarthquakeModel.feltRadius(5.0), 1e-9, "the felt radius doubles per step");
        assertEquals(2.0, EarthquakeModel.groundMotion(4.0, EarthquakeModel.feltRadius(4.0)), 1e-9, "a fifth at the felt radius");
        // Ground motion equal to the threshold counts as a trip, so the comparison includes the
        // threshold.
        assertTrue(EarthquakeModel.trips(4.0, 4.0));
        // A threshold of 0 turns the seismic trip off entirely.
        assertFalse(EarthquakeModel.trips(100.0, 0.0), "a disabled threshold never trips");
        assertEquals(3.0, EarthquakeModel.severity(100.0, 4.0), "severity is capped at three shocks");
        // The rolls include both ends, 0.0 and 1.0, to show the result is clamped to the range.
        for (double roll : new double[]{0.0, 0.5, 0.999, 1.0}) {
            double m = EarthquakeModel.magnitude(roll, 3.0, 6.5, 1.0);
            assertTrue(m >= 3.0 && m <= 6.5, "magnitudes stay in range: " + m);
        }
        // A middle roll landing below the middle of the range, 4.75, shows the distribution leans
        // toward small quakes.
        assertTrue(EarthquakeModel.magnitude(0.5, 3.0, 6.5, 1.0) < 4.75, "small quakes are the common ones");
    }

    @Test
    void theInesScaleRatesCoresAndReleases() {
        assertEquals(InesScale.NONE, InesScale.core(0.01, false, 0.0));
        assertEquals(4, InesScale.core(0.05, false, 0.0), "fuel damage");
        assertEquals(5, InesScale.core(0.0, true, 0.0), "a meltdown");
        // A release of 0.5 gives 7 even though the core alone gives 5, so the higher of the two
        // ratings wins.
        assertEquals(7, InesScale.core(0.0, true, 0.5), "a major release outranks the core");
        assertEquals(6, InesScale.release(0.1));
        // Level 4 is the lowest rating that accident accepts.
        assertFalse(InesScale.accident(3));
        assertTrue(InesScale.accident(4));
    }
}
