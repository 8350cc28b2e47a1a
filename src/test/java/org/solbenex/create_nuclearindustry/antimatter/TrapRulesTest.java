/*
 * Exercises the static rule functions behind traps and vials with no world at all. These are
 * PenningTrapModel's per-tick step, its capacity, demand and comparator curves, and VialBattery's
 * charge, burst and transfer steps. Each call takes a tier's params plus plain numbers and returns
 * a value or a Step, which the test compares directly.
 */
package org.solbenex.create_nuclearindustry.antimatter;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.accelerator.physics.PenningTrapModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.accelerator.physics.VialBattery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules a trap and a vial live by: the quench countdown, the tier limits, the battery. */
class TrapRulesTest {

    /**
     * The small tier is used by every check that does not compare tiers.
     */
    private static final PenningTrapModel.Params SMALL = PenningTrapModel.Params.SMALL;

    @Test
    void aStarvedLoadedTrapCountsDownItsQuenchAndAnEmptyOneCannotQuench() {
        int full = SMALL.quenchTicks();
        // The trap holds 5 and gets no energy, with a full countdown. One step moves it to
        // QUENCHING with one tick fewer left.
        PenningTrapModel.Step step = PenningTrapModel.tick(SMALL, 5, 0, full);
        assertEquals(TrapState.QUENCHING, step.state());
        assertEquals(full - 1, step.quenchTicksLeft());
        assertFalse(step.annihilate());
        // The same starved trap with 1 tick left annihilates on this step.
        assertTrue(PenningTrapModel.tick(SMALL, 5, 0, 1).annihilate(), "the last quench tick annihilates");
        // An empty trap with 1 tick left goes OFFLINE instead, so its countdown never ends in
        // annihilation.
        PenningTrapModel.Step empty = PenningTrapModel.tick(SMALL, 0, 0, 1);
        assertEquals(TrapState.OFFLINE, empty.state());
        assertFalse(empty.annihilate(), "an empty trap has nothing to annihilate");
        // A fed trap recovers one tick at a time and reads low power until it is whole again.
        int demand = PenningTrapModel.demandFe(SMALL, 5);
        // The energy offered is a thousand times the demand and the countdown sits ten below full.
        // The step still reports LOW_POWER and draws exactly the demand, no more.
        PenningTrapModel.Step recovering = PenningTrapModel.tick(SMALL, 5, demand * 1000, full - 10);
        assertEquals(TrapState.LOW_POWER, recovering.state());
        assertEquals(demand, recovering.feUsed(), "it takes only its demand");
    }

    @Test
    void eachTierHoldsOnlyItsCapacityAndDrawsMoreWhenFuller() {
        // Holding 40 leaves no space in the small tier, and the fill share stops at 1.0 rather
        // than going above it.
        assertEquals(0.0, PenningTrapModel.space(SMALL, 40));
        assertEquals(1.0, PenningTrapModel.fill(SMALL, 40), "the fill share is clamped");
        assertTrue(PenningTrapModel.Params.MEDIUM.capacity() > SMALL.capacity()
                && PenningTrapModel.Params.LARGE.capacity() > PenningTrapModel.Params.MEDIUM.capacity());
        // Demand rises with content: a trap holding 32 draws more than an empty one.
        assertTrue(PenningTrapModel.demand(SMALL, 32) > PenningTrapModel.demand(SMALL, 0));
        assertEquals(0, PenningTrapModel.comparator(SMALL, 0));
        // The comparator reads 0 when empty and the top level 15 at 32.
        assertEquals(15, PenningTrapModel.comparator(SMALL, 32));
    }

    @Test
    void aVialBatteryRunsDownOutsideATrapAndBurstsOnlyWhenLoaded() {
        VialBattery.Params p = VialBattery.Params.DEFAULT;
        // A loaded vial outside a trap loses one charge per tick, 100 to 99.
        assertEquals(99, VialBattery.tick(p, 100, 1.0, false));
        assertEquals(100, VialBattery.tick(p, 100, 0.0, false), "an empty vial keeps its charge");
        // In a powered trap, a vial one tick short of batteryTicks is brought back to exactly
        // batteryTicks.
        assertEquals(p.batteryTicks(), VialBattery.tick(p, p.batteryTicks() - 1, 1.0, true), "a powered trap recharges it");
        // A burst needs both zero charge and some antimatter. Zero charge on an empty vial gives
        // no burst.
        assertTrue(VialBattery.annihilates(0, 1.0));
        assertFalse(VialBattery.annihilates(0, 0.0));
        // Filling from 0 with 10 on offer moves exactly transferPerTick in one step.
        assertEquals(p.transferPerTick(), VialBattery.fillStep(p, 0, 10), 1e-12);
        // Draining 1.0 into a trap with 0.05 of space moves 0.05, so the smaller of the two limits
        // the step.
        assertEquals(0.05, VialBattery.drainStep(p, 1.0, 0.05), 1e-12, "limited by the trap's space");
    }
}
