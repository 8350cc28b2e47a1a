/*
 * Checks the annihilation generator's per-tick rules through static calls into AnnihilationModel
 * with its default parameters. A zero throttle burns only the standby share and delivers nothing.
 * Output follows the plasma on hand, and split mode halves each share. Modes fall back to rotation
 * when there is no rated energy.
 */
package org.solbenex.create_nuclearindustry.antimatter;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationModel.Mode;
import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationModel.Output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The generator's burn: a standby floor that gives nothing, output that follows the throttle, modes. */
class AnnihilationRulesTest {

    private static final AnnihilationModel.Params P = AnnihilationModel.Params.DEFAULT;

    @Test
    void atZeroThrottleOnlyTheStandbyBurnRunsAndDeliversNothing() {
        // The arguments run throttle, then available plasma: a throttle of 0 with a full unit of
        // plasma still burns exactly the standby amount.
        Output idle = AnnihilationModel.tick(P, 0, 1.0, Mode.ROTATION);
        assertEquals(P.standbyBurn(), idle.burnt(), 1e-12);
        assertEquals(0.0, idle.capacity());
        assertEquals(1, AnnihilationModel.comparator(idle), "burning but giving nothing reads 1");
        // With full throttle but zero plasma the result equals Output.NONE, so nothing burns, not
        // even the standby share.
        assertEquals(Output.NONE, AnnihilationModel.tick(P, 1, 0, Mode.ROTATION), "no plasma, no burn");
    }

    @Test
    void shortPlasmaScalesTheOutputAndSplitHalvesEachShare() {
        // Full throttle and one unit of plasma in SPLIT mode: capacity and energy each come out at
        // half their rated values.
        Output full = AnnihilationModel.tick(P, 1, 1.0, Mode.SPLIT);
        assertEquals(0.5 * P.ratedCapacity(), full.capacity(), 1e-9);
        assertEquals(0.5 * P.ratedEnergy(), full.energy(), 1e-9);
        // Offering a quarter of the rated burn as plasma gives a fraction of 0.25, so output
        // follows the fuel on hand and not only the throttle.
        Output starved = AnnihilationModel.tick(P, 1, P.ratedBurn() / 4, Mode.ROTATION);
        assertEquals(0.25, starved.fraction(), 1e-9, "a quarter of the fuel gives a quarter of the output");
        assertEquals(15, AnnihilationModel.comparator(full));
        // throttle turns a redstone level into a fraction and clamps it: 15 gives full, and a
        // negative level gives zero.
        assertEquals(1.0, AnnihilationModel.throttle(15));
        assertEquals(0.0, AnnihilationModel.throttle(-3));
    }

    @Test
    void withoutRatedEnergyEveryModeTurnsTheShaftAndNamesFallBackToRotation() {
        // These are the default parameters with rated energy set to zero, which leaves only shaft
        // output.
        AnnihilationModel.Params shaftOnly = new AnnihilationModel.Params(P.ratedBurn(), P.ratedSpeed(), P.ratedCapacity(), 0, P.standbyShare());
        assertEquals(Mode.ROTATION, Mode.ELECTRIC.effective(shaftOnly));
        assertEquals(Mode.ROTATION, Mode.ROTATION.next(shaftOnly));
        assertEquals(Mode.ELECTRIC, Mode.ROTATION.next(P));
        // SPLIT is last in the cycle, so its next wraps to ROTATION; with no rated energy,
        // ROTATION's next stays on itself.
        assertEquals(Mode.ROTATION, Mode.SPLIT.next(P), "the cycle wraps");
        assertEquals(Mode.SPLIT, Mode.byName("split"));
        assertEquals(Mode.ROTATION, Mode.byName(null));
        assertTrue(AnnihilationModel.capacityChanged(0, 0.01), "switching on always counts");
        // Going from 100 to 101 is a one-percent change and is not reported, while any rise from
        // zero is.
        assertTrue(!AnnihilationModel.capacityChanged(100, 101), "a 1% wobble does not");
    }
}
