/*
 * Sends water, boric acid, hot water and heavy water through the reactor's coolant and steam
 * ports, then checks the tank and its dissolved boron. Draining takes boron in proportion to the
 * water, refilling dilutes it, and a floor keeps the core covered. A core counts as in cold
 * shutdown only once it is under water. Hot water never enters, and a heavy-water core turns boric
 * acid away.
 */
package org.solbenex.create_nuclearindustry.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ShutdownState;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the reactor's fluid ports let in and out: boron with its water, no hot water in, heavy water kept pure. */
class ReactorCoolantTest {

    @Test
    void bleedingTakesTheBoronWithItsWaterAndNeverUncoversTheCore() throws Exception {
        BlockPos origin = NuclearTestHost.area(37);
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        NuclearTestHost.tick(25);
        // The coolant port is reached from its west side and the steam port from its east side;
        // they serve as the input and output handlers.
        IFluidHandler in = NuclearTestHost.fluids(FissionTestBuilder.coolantPortAt(origin), Direction.WEST);
        IFluidHandler out = NuclearTestHost.fluids(FissionTestBuilder.steamPortAt(origin), Direction.EAST);
        in.fill(new FluidStack(Fluids.WATER, 14000), IFluidHandler.FluidAction.EXECUTE);
        // 14000 water plus 2000 boric acid make 16000 in the tank, with the boron dissolved in it.
        in.fill(new FluidStack(AllNuclearFluids.BORIC_ACID.get(), 2000), IFluidHandler.FluidAction.EXECUTE);
        assertTrue(NuclearFluidHelper.isWater(r.getCoolantFluid()), "boric acid is water with boron in it");
        double mass = r.getBoronMass();
        double ppm = r.getBoronPpm();
        assertTrue(ppm > 800, "boron dissolved: " + ppm);
        // With no steam in the core, the output port offers hot water instead.
        assertTrue(NuclearFluidHelper.isHotWater(out.getFluidInTank(0)), "with no steam the output offers hot water");
        FluidStack bled = out.drain(4000, IFluidHandler.FluidAction.EXECUTE);
        assertEquals(4000, bled.getAmount());
        assertTrue(NuclearFluidHelper.isHotWater(bled));
        // Draining 4000 of 16000 removes a quarter of the water, and with it a quarter of the
        // boron mass. The concentration stays where it was.
        assertEquals(mass * 0.75, r.getBoronMass(), 1, "a quarter of the water took a quarter of the boron");
        assertEquals(ppm, r.getBoronPpm(), 1e-6, "leaving the concentration as it was");
        in.fill(new FluidStack(Fluids.WATER, 4000), IFluidHandler.FluidAction.EXECUTE);
        // Refilling 4000 of fresh water brings the volume back to 16000 while the boron mass stays
        // at 0.75 of what it was. The ppm therefore drops to 0.75 of its earlier value.
        assertEquals(ppm * 0.75, r.getBoronPpm(), 1e-6, "fresh water dilutes it");
        out.drain(16000, IFluidHandler.FluidAction.EXECUTE);
        // Asking for all 16000 leaves 4000 behind, the floor below which a bleed never drains the
        // tank.
        assertEquals(4000, r.getCoolantAmount(), "the bleed never uncovers the core");
    }

    @Test
    void aColdCoreIsInAColdShutdownOnlyOnceItsWaterCoversIt() throws Exception {
        BlockPos origin = NuclearTestHost.area(561);
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        for (int i = 0; i < 6; i++) r.getPhysicsSimulator().loadFuelAssembly(5f);
        NuclearTestHost.tick(25);
        // The core is spawned without water, and 25 ticks leave it below 100 with coverage under
        // 1.0.
        assertTrue(r.getCoreTemperature() < 100 && r.getCoreCoverage() < 1.0, "a cold, dry core");
        assertNotEquals(ShutdownState.COLD_SHUTDOWN, r.getShutdownState(), "with its core dry it is no cold shutdown");
        // A full tank of water and a single tick are enough to cover the core and reach cold
        // shutdown.
        r.fillCoolant(new FluidStack(Fluids.WATER, r.getTankCapacity()), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(1);
        assertEquals(ShutdownState.COLD_SHUTDOWN, r.getShutdownState(), "under water it is");
    }

    @Test
    void theInputRefusesHotWaterAndAHeavyWaterCoreRefusesBoricAcid() throws Exception {
        BlockPos origin = NuclearTestHost.area(38);
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        NuclearTestHost.tick(25);
        IFluidHandler in = NuclearTestHost.fluids(FissionTestBuilder.coolantPortAt(origin), Direction.WEST);
        for (FluidStack hot : new FluidStack[] {new FluidStack(AllNuclearFluids.HOT_WATER.get(), 1000),
                new FluidStack(AllNuclearFluids.HOT_HEAVY_WATER.get(), 1000)}) {
            // Both hot water and hot heavy water fail isFluidValid and fill as 0, so bled water
            // cannot go straight back in.
            assertFalse(in.isFluidValid(0, hot), "bled water is not coolant");
            assertEquals(0, in.fill(hot, IFluidHandler.FluidAction.EXECUTE), "it has to cool in a tower first");
        }
        // All 8000 of heavy water is accepted, which makes this a heavy-water core for the boric
        // acid check that follows.
        assertEquals(8000, in.fill(new FluidStack(AllNuclearFluids.HEAVY_WATER.get(), 8000), IFluidHandler.FluidAction.EXECUTE));
        FluidStack acid = new FluidStack(AllNuclearFluids.BORIC_ACID.get(), 1000);
        assertFalse(in.isFluidValid(0, acid), "boric acid would spoil the heavy water");
        assertEquals(0, in.fill(acid, IFluidHandler.FluidAction.EXECUTE));
        // The refused acid leaves the boron mass at 0.
        assertEquals(0, r.getBoronMass(), "no boron gets in");
    }
}
