/*
 * Checks the pure formulas under the machines, each called directly with its DEFAULT parameters:
 * neutron activation (how much fluence a batch needs, how it builds and what carries over), gamma
 * irradiation (how long a source takes to sterilise and when it is too weak), and the smoke
 * detector's range, alarm and redstone signal.
 */
package org.solbenex.create_nuclearindustry.isotope;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.isotope.physics.GammaIrradiation;
import org.solbenex.create_nuclearindustry.isotope.physics.NeutronActivation;
import org.solbenex.create_nuclearindustry.isotope.physics.SmokeDetectorModel;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the channel, the irradiator and the smoke detector rest on. */
class IsotopePhysicsTest {

    @Test
    void activationNeedsItsFluenceAndCarriesTheExcess() {
        NeutronActivation.Params p = NeutronActivation.Params.DEFAULT;
        double need = NeutronActivation.requiredFluence(p);
        // At exactly the required fluence the activated value equals the target activity.
        assertEquals(p.targetActivity(), NeutronActivation.activated(p, need), 1e-9, "the required fluence reaches the target");
        assertEquals(1.0, NeutronActivation.outputActivity(p, need), 1e-9, "and the batch leaves at full activity");
        assertFalse(NeutronActivation.done(p, need * 0.99));
        // fluenceAfter with a negative flux over 10 ticks returns 0, so adding need leaves need
        // unchanged.
        assertEquals(need, NeutronActivation.fluenceAfter(0.0, -5.0, 10) + need, 0.0, "a negative flux adds nothing");
        assertEquals(Long.MAX_VALUE, NeutronActivation.ticksLeft(p, 0.0, 0.0), "no flux, never done");
        // 100 units short at 10 a tick: 100 / 10 = 10 ticks left.
        assertEquals(10L, NeutronActivation.ticksLeft(p, need - 100.0, 10.0));
        // 50 past the requirement carries 50 over to the next batch.
        assertEquals(50.0, NeutronActivation.carry(p, need + 50.0), 1e-6, "the excess goes on to the next batch");
    }

    @Test
    void aWeakSourceCannotSterilise() {
        GammaIrradiation.Params p = GammaIrradiation.Params.DEFAULT;
        // A 10 kGy dose at 0.1 kGy a tick from a full source takes 100 ticks.
        assertEquals(100, GammaIrradiation.processingTicks(p, 1.0), "10 kGy at 0.1 kGy a tick");
        assertEquals(GammaIrradiation.TOO_WEAK, GammaIrradiation.processingTicks(p, 0.05), "a 5% source is too slow");
        assertEquals(GammaIrradiation.TOO_WEAK, GammaIrradiation.processingTicks(p, 0.0), "a dead one does nothing");
        // 0.25 + 0.25 + max(0, -1.0) = 0.5: the negative source counts as zero.
        assertEquals(0.5, GammaIrradiation.sourceActivity(0.25, 0.25, -1.0), 1e-12, "sources add, none below zero");
    }

    @Test
    void smokeNearbyTripsALiveDetectorOnly() {
        SmokeDetectorModel.Params p = SmokeDetectorModel.Params.DEFAULT;
        // Half a block past the radius gives no contribution.
        assertEquals(0.0, SmokeDetectorModel.contribution(p, 1.0, p.radius() + 0.5), "nothing beyond the radius");
        double smoke = SmokeDetectorModel.contribution(p, 1.0, 2.0);
        assertTrue(SmokeDetectorModel.alarm(p, smoke, 1.0), "a fire two blocks off alarms");
        assertFalse(SmokeDetectorModel.alarm(p, smoke, 0.01), "a spent source detects nothing");
        assertEquals(0, SmokeDetectorModel.signal(p, 0.0, 1.0));
        int strong = SmokeDetectorModel.signal(p, 10.0, 1.0);
        // The signal grows with smoke but never passes 15, the highest redstone level.
        assertTrue(strong > SmokeDetectorModel.signal(p, smoke, 1.0) && strong <= 15, "more smoke, stronger signal");
    }
}
