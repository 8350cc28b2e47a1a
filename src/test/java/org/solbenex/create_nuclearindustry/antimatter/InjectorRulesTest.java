/*
 * Checks InjectorModel's rules with the default parameters. verdict walks its gates in a fixed
 * order and reports the first one that is unmet, and only READY fires. Arming cycles with
 * fallbacks, dose counting allows a little slack, and spending and cooldown behave at their edges.
 */
package org.solbenex.create_nuclearindustry.antimatter;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.accelerator.physics.InjectorModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.InjectorModel.Arming;
import org.solbenex.create_nuclearindustry.accelerator.physics.InjectorModel.Plasma;
import org.solbenex.create_nuclearindustry.accelerator.physics.InjectorModel.Verdict;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The injector's trigger: gates in a fixed order, the first unmet one named; arming and doses. */
class InjectorRulesTest {

    private static final InjectorModel.Params P = InjectorModel.Params.DEFAULT;
    /**
     * The second and third values are confinement and density, since the LOW_CONFINEMENT and
     * LOW_DENSITY cases vary exactly these. The fourth is compared with the ignition temperature.
     */
    private static final Plasma GOOD = new Plasma(true, 0.9, 0.5, 800);

    private static Verdict verdict(boolean armed, double stored, int fe, int cooldown, Plasma plasma) {
        // The fifth argument is fixed to true, so each case varies only arming, stored antimatter,
        // energy, cooldown and plasma.
        return InjectorModel.verdict(P, armed, stored, fe, true, cooldown, plasma);
    }

    @Test
    void theFirstUnmetGateIsNamedAndOnlyReadyFires() {
        assertEquals(Verdict.READY, verdict(true, P.dose(), P.shotFe(), 0, GOOD));
        assertTrue(verdict(true, P.dose(), P.shotFe(), 0, GOOD).fires());
        // Disarmed, with every other gate failing too, it still reads SAFE, so arming is checked
        // first.
        assertEquals(Verdict.SAFE, verdict(false, 0, 0, 5, null), "a safe injector says so before anything else");
        // An active cooldown outranks both the missing dose and the missing energy.
        assertEquals(Verdict.COOLDOWN, verdict(true, 0, 0, 5, GOOD));
        assertEquals(Verdict.NO_DOSE, verdict(true, P.dose() / 2, P.shotFe(), 0, GOOD));
        // Being one unit short of shotFe is enough to fail the power gate.
        assertEquals(Verdict.NO_POWER, verdict(true, P.dose(), P.shotFe() - 1, 0, GOOD));
        assertEquals(Verdict.WAITING, verdict(true, P.dose(), P.shotFe(), 0, null), "no plasma: it waits");
        // At exactly the ignition temperature the plasma reads IGNITED even with zero confinement
        // and density, so ignition is checked before those two.
        assertEquals(Verdict.IGNITED, verdict(true, P.dose(), P.shotFe(), 0, new Plasma(true, 0, 0, P.ignitionTemp())));
        assertEquals(Verdict.LOW_CONFINEMENT, verdict(true, P.dose(), P.shotFe(), 0, new Plasma(true, 0.1, 0.5, 800)));
        assertEquals(Verdict.LOW_DENSITY, verdict(true, P.dose(), P.shotFe(), 0, new Plasma(true, 0.9, 0.01, 800)));
        // armedAndLoaded is true for the plasma-stage verdicts and false for the earlier gates
        // such as power.
        assertTrue(Verdict.LOW_DENSITY.armedAndLoaded() && !Verdict.NO_POWER.armedAndLoaded());
    }

    @Test
    void armingCyclesAndDosesAreCountedWithSlack() {
        assertTrue(InjectorModel.armed(Arming.REDSTONE, true));
        assertFalse(InjectorModel.armed(Arming.REDSTONE, false));
        assertEquals(Arming.AUTOMATIC, Arming.SAFE.next(), "the cycle wraps");
        assertEquals(Arming.AUTOMATIC, Arming.byName("bogus"));
        // Two doses less 1e-10 still count as two, which absorbs floating-point shortfall.
        assertEquals(2, InjectorModel.doses(P, 2 * P.dose() - 1e-10));
        // spend returns what it took, which here is the half dose the store held.
        assertEquals(P.dose() / 2, InjectorModel.spend(P, P.dose() / 2), "a short store empties, never below zero");
        // A cooldown that has finished stays at zero.
        assertEquals(0, InjectorModel.cooldownTick(0));
    }
}
