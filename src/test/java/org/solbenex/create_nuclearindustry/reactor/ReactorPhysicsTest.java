/*
 * Runs spawned reactors and a bare simulator for set numbers of ticks, then checks the core from
 * outside: power as rods go out and back in, decay heat left behind, the reactivity cost of preset
 * fission products, moderation read from a graphite column, and whether fresh fuel is taken while
 * the core runs. Each test uses its own NuclearTestHost area, so reactors in the shared level stay
 * apart. The loaded helper gives every fuelled test the same starting state, and
 * FissionReactorTest does the spawning, rod moves and ticking.
 */
package org.solbenex.create_nuclearindustry.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The core's rules in a running reactor: rods, decay heat, xenon, moderation and the refuelling gate. */
class ReactorPhysicsTest {

    /** A spawned reactor loaded with {@code assemblies} of {@code enrichment} and full of water. */
    private static ReactorBlockEntity loaded(BlockPos origin, int assemblies, float enrichment) throws Exception {
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        // Assemblies go straight into the physics simulator rather than through the fuel
        // inventory, and the tank is filled with water to its own capacity, so every caller starts
        // from the same full, fuelled core.
        for (int i = 0; i < assemblies; i++) r.getPhysicsSimulator().loadFuelAssembly(enrichment);
        r.fillCoolant(new FluidStack(Fluids.WATER, r.getTankCapacity()), IFluidHandler.FluidAction.EXECUTE);
        return r;
    }

    @Test
    void rodsBackInStopTheChainReactionButDecayHeatStays() throws Exception {
        BlockPos origin = NuclearTestHost.area(30);
        ReactorBlockEntity r = loaded(origin, 6, 5f);
        FissionReactorTest.pullRods(origin);
        // The rods come out and the core runs 150 ticks, so there is a running power level to
        // compare against once they go back in.
        FissionReactorTest.run(150, r);
        double running = r.getPhysicsSimulator().getRelativePower();
        assertTrue(running > 0.1, "with its rods out the core runs");
        // Refilling the rod column at x 1, z 3 puts the rods back. The 10% bound after 100 ticks
        // is the prompt drop, and the next 100 ticks check that power keeps falling rather than
        // settling.
        FissionReactorTest.column(origin, 1, 3, AllNuclearBlocks.CONTROL_ROD.get());
        FissionReactorTest.run(100, r);
        double dropped = r.getPhysicsSimulator().getRelativePower();
        assertTrue(dropped < 0.1 * running, "the rods back in cut the power at once: " + running + " -> " + dropped);
        FissionReactorTest.run(100, r);
        assertTrue(r.getPhysicsSimulator().getRelativePower() < dropped, "and it keeps falling");
        assertTrue(r.getDecayHeatPower() > 0, "a core that ran keeps its decay heat");
    }

    @Test
    void xenonHoldsBackAPoisonedCore() throws Exception {
        ReactorBlockEntity clean = loaded(NuclearTestHost.area(31), 6, 9f);
        ReactorBlockEntity poisoned = loaded(NuclearTestHost.area(32), 6, 9f);
        // Only the second core gets these fission products, and both have the same fuel, so any
        // power gap after the run comes from them.
        poisoned.getPhysicsSimulator().setFissionProducts(1.0, 0.5, 0.0);
        for (BlockPos origin : new BlockPos[] {NuclearTestHost.area(31), NuclearTestHost.area(32)}) {
            // The same two blocks over the rod column are cleared in both reactors, so each runs
            // with an identical rod setting.
            NuclearTestHost.level().setBlock(origin.offset(1, 4, 3), Blocks.AIR.defaultBlockState(), 3);
            NuclearTestHost.level().setBlock(origin.offset(1, 3, 3), Blocks.AIR.defaultBlockState(), 3);
        }
        FissionReactorTest.run(300, clean, poisoned);
        assertTrue(poisoned.getXenonPenalty() > 0, "xenon costs reactivity");
        // A factor of 0.85 requires the poisoned core's neutron level to be at least 15% below the
        // clean one's after the same 300 ticks.
        assertTrue(poisoned.getNeutronLevel() < clean.getNeutronLevel() * 0.85, "the same rods give less power in a poisoned core: "
                + poisoned.getNeutronLevel() + " vs " + clean.getNeutronLevel());
    }

    @Test
    void graphiteBesideOneFuelColumnModeratesHalfOfIt() throws Exception {
        BlockPos origin = NuclearTestHost.area(33);
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        FissionReactorTest.column(origin, 1, 2, AllNuclearBlocks.GRAPHITE_MODERATOR.get());
        NuclearTestHost.tick(25);
        assertTrue(r.isFormed(), "graphite is a valid core column");
        assertEquals(0.25, r.getStructure().orElseThrow().moderation, "one column half moderated, one bare");
        assertEquals(0.25, r.getPhysicsSimulator().getModeration(), "and the core runs with it");
    }

    @Test
    void aRunningCoreTakesNoFreshFuelUntilItsOutage() throws Exception {
        BlockPos origin = NuclearTestHost.area(34);
        ReactorBlockEntity r = loaded(origin, 5, 9f);
        FissionReactorTest.pullRods(origin);
        FissionReactorTest.run(40, r);
        assertFalse(r.inOutage(), "a running core is not in outage");
        // Five assemblies are loaded and the core is running. The assembly put in slot 0 must not
        // be taken: the count stays 5 and the stack stays in its slot.
        r.getFuelInventory().insertItem(0, UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get()), 5f), false);
        FissionReactorTest.run(5, r);
        assertEquals(5, r.getPhysicsSimulator().getLoadedAssemblyCount(), "the free channel stays empty while running");
        assertEquals(1, r.getFuelInventory().getStackInSlot(0).getCount(), "the assembly waits in its slot");
    }

    @Test
    void aShortDecayHeatTimeScaleStillFollowsTheFissionHeat() {
        // Config.decayHeatTimeTicks is a static that every test shares, so it is saved here and
        // put back in finally even when an assertion fails.
        int scale = Config.decayHeatTimeTicks;
        try {
            // 20 ticks is within the config's 1-1000000: the first group then decays in 1/100 of a second.
            Config.decayHeatTimeTicks = 20;
            ReactorPhysicsSimulator core = new ReactorPhysicsSimulator(4, 4);
            for (int i = 0; i < 4; i++) core.loadFuelAssembly(5f);
            core.setControlRodInsertion(0.3485f);
            for (int i = 0; i < 200; i++) {
                core.tick();
                double decay = core.getDecayHeat();
                // The bound is the decay heat fraction times the four loaded assemblies times the
                // current relative power, with 1% slack. It is checked on each of 200 ticks, so
                // one tick where decay heat outruns fission fails the test.
                assertTrue(decay <= Config.decayHeatFraction * 4 * core.getRelativePower() * 1.01,
                        "decay heat is at most its fraction of the fission heat, got " + decay + " on tick " + i);
            }
        } finally {
            Config.decayHeatTimeTicks = scale;
        }
    }
}
