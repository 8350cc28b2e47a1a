/*
 * Checks which items the reactor controller takes as fresh fuel, and that a thorium assembly burnt
 * to nothing leaves the core as hot spent thorium. Each test spawns a reactor in an area number
 * used by no other test in these files. It puts fuel in through the fuel inventory and ticks the
 * host so the controller moves the assembly into its physics simulator. Only then do the
 * assertions read the loaded count, the enrichment or the output slot.
 */
package org.solbenex.create_nuclearindustry.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;
import org.solbenex.create_nuclearindustry.spentfuel.CoolingGrade;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Which items fuel the core, and how spent thorium leaves it. */
class FuelKindsTest {

    @Test
    void onlyAssembledFuelAtLowEnrichmentOrAboveIsTaken() throws Exception {
        ReactorBlockEntity r = FissionReactorTest.spawn(NuclearTestHost.area(39), false);
        // Enrichment alone does not make fuel: a plain uranium item tagged at 20% is still
        // refused, so the check depends on the item kind as well as its enrichment.
        assertFalse(r.isFreshFuel(UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM.get()), 20f)), "bare metal is no fuel");
        assertFalse(r.isFreshFuel(UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get()), 0.7f)),
                "natural uranium is below the minimum");
        // An assembly stack with no enrichment component set is accepted, so a missing component
        // is not read as zero enrichment.
        assertTrue(r.isFreshFuel(new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get())), "fuel without a component counts as fresh");
        r.getFuelInventory().insertItem(0, new ItemStack(AllNuclearItems.MOX_REACTOR_FUEL.get()), false);
        // Three host ticks give the controller time to pull the MOX stack out of slot 0 and into
        // the simulator.
        NuclearTestHost.tick(3);
        assertEquals(1, r.getPhysicsSimulator().getLoadedAssemblyCount(), "MOX loads into a cold core");
        assertEquals(12f, r.getAverageFuelEnrichment(), 1e-3, "at 12%");
    }

    @Test
    void aBurntOutThoriumAssemblyLeavesHotAsSpentThorium() throws Exception {
        ReactorBlockEntity r = FissionReactorTest.spawn(NuclearTestHost.area(50), false);
        r.getFuelInventory().insertItem(0, new ItemStack(FuelCycleRegistry.THORIUM_REACTOR_FUEL.get()), false);
        NuclearTestHost.tick(3);
        ReactorPhysicsSimulator physics = r.getPhysicsSimulator();
        assertEquals(1, physics.getLoadedAssemblyCount(), "thorium loads");
        double rate = FissionConfig.fuelBurnPerRod;
        // fuelBurnPerRod is a static config field shared by every test in the run, so the finally
        // block puts the saved rate back even if a step throws.
        try {
            FissionConfig.fuelBurnPerRod = 1.0;
            physics.setControlRodInsertion(0.0f);
            // Runs at most 2000 simulator steps with the rods fully out, burning 5.0 and cooling
            // hard each step, and stops as soon as hasFuel turns false.
            for (int i = 0; i < 2000 && physics.hasFuel(); i++) {
                physics.tick();
                physics.burnFuel(5.0);
                physics.applyExternalCooling(1000.0, 0.0);
            }
        } finally {
            FissionConfig.fuelBurnPerRod = rate;
            // Whatever happened in the loop, the core is left scrammed and heavily cooled before
            // the host ticks it again.
            physics.forceScramForLoad();
            physics.applyExternalCooling(10000.0, 2000.0);
        }
        assertFalse(physics.hasFuel(), "it burns out");
        // Two host ticks let the controller move the burnt assembly into the first output slot,
        // where the assertions read it.
        NuclearTestHost.tick(2);
        ItemStack out = r.getFuelInventory().getStackInSlot(ReactorBlockEntity.OUTPUT_FIRST);
        assertTrue(out.is(FuelCycleRegistry.DEPLETED_THORIUM_REACTOR_FUEL.get()), "spent thorium comes out, got " + out);
        assertEquals(CoolingGrade.HOT, SpentFuel.gradeOf(out), "hot from the core");
    }
}
