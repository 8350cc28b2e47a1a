/*
 * Tests the rules the tokamak's start and run depend on. requestStart checks vacuum, then magnets,
 * then fuel, naming the first thing missing. It also covers a redstone start, a helium-loss trip
 * that keeps the tritium, and a coolant-loss disruption that loses the tritium and holes the
 * vessel. The rest covers which fluid each tank accepts with the tritium reserve, and loading a
 * save that has no phase. Tokamaks are spawned, supplied and burned through TokamakTest's helpers,
 * and a test that leaves one running requests a shutdown at the end.
 */
package org.solbenex.create_nuclearindustry.fusion;

import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakSupply;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the tokamak's start and run rest on: start-up checks, trips, controls and tanks, old saves. */
class TokamakStartupTest {

    @Test
    void aRefusedStartNamesWhatIsMissingOneThingAtATime() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(162);
        // Only deuterium is given, so the checks before fuel are what fail first.
        tokamak.fillFuel(new FluidStack(AllNuclearFluids.DEUTERIUM.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
        assertEquals(TripCause.VACUUM_LOST, tokamak.requestStart(), "no pumps: vacuum");
        assertEquals(TokamakPhase.OFFLINE, tokamak.phase());
        // A supply override stands in for the pumps; one pump at half rate still fails the vacuum
        // check.
        tokamak.setSupplyOverride(TokamakSupply.builder().pump(0.5).build());
        assertEquals(TripCause.VACUUM_LOST, tokamak.requestStart(), "half the pumping is not enough");
        tokamak.setSupplyOverride(TokamakSupply.builder().pump(1.0).build());
        // With vacuum met, the next missing thing named is the magnets' helium.
        assertEquals(TripCause.MAGNETS_WARM, tokamak.requestStart(), "no helium: magnets");
        tokamak.cryoTanks().liquidHelium().fill(new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
        // Helium is supplied and the deuterium taken away, so fuel is the only thing left missing.
        tokamak.getDeuteriumTank().setFluid(FluidStack.EMPTY);
        assertEquals(TripCause.NO_FUEL, tokamak.requestStart(), "no deuterium: fuel");
        tokamak.fillFuel(new FluidStack(AllNuclearFluids.DEUTERIUM.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
        assertEquals(TripCause.NONE, tokamak.requestStart());
        // The accepted start moves to PUMP_DOWN inside requestStart, before any tick.
        assertEquals(TokamakPhase.PUMP_DOWN, tokamak.phase(), "an accepted start pumps down the same tick");
        // The shutdown keeps the started machine from running on past the test.
        tokamak.requestShutdown();
    }

    @Test
    void aRedstonePulseStartsIt() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(163);
        TokamakTest.supply(tokamak);
        // A redstone block beside the controller powers it; three ticks let it react.
        NuclearTestHost.level().setBlock(tokamak.getBlockPos().east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(3);
        // Any phase other than OFFLINE counts as started, and the trip cause is shown if it did
        // not start.
        assertNotEquals(TokamakPhase.OFFLINE, tokamak.phase(), "a powered controller starts, trip " + tokamak.tripCause());
        tokamak.requestShutdown();
    }

    @Test
    void losingTheLiquidHeliumTripsTheBurnSafely() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(164);
        TokamakTest.supply(tokamak);
        TokamakTest.burn(tokamak);
        tokamak.cryoTanks().liquidHelium().setFluid(FluidStack.EMPTY);
        // The loop stops once the tokamak is offline with a real trip cause, or after 1000 ticks.
        for (int t = 0; t < 1000 && !(tokamak.phase() == TokamakPhase.OFFLINE && tokamak.tripCause() != TripCause.NONE); t++) {
            TokamakTest.topUp(tokamak);
            // topUp refills the liquid helium, so it is emptied again right after, leaving helium
            // as the only thing missing.
            tokamak.cryoTanks().liquidHelium().setFluid(FluidStack.EMPTY);
            NuclearTestHost.tick(1);
        }
        assertEquals(TripCause.MAGNETS_WARM, tokamak.tripCause(), "warm coils trip the plasma");
        assertEquals(TokamakPhase.OFFLINE, tokamak.phase(), "and ramp it down");
        // This coded trip keeps the tritium, unlike the disruption in the next test.
        assertFalse(tokamak.getTritiumTank().isEmpty(), "a coded trip keeps the tritium");
        assertTrue(tokamak.isFormed(), "and leaves the machine whole");
    }

    @Test
    void aDryTokamakDisruptsLosesItsTritiumAndBlowsHolesInItsVessel() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(165);
        TokamakTest.supply(tokamak);
        // The coolant is removed before the start, so the plasma runs without cooling.
        tokamak.getCoolantTank().setFluid(FluidStack.EMPTY);
        // The box reaches the major radius plus 2 sideways and 2 up and down; with radius 4 that
        // is a 13×5×13 box of blocks.
        int reach = tokamak.getMajorRadius() + 2;
        Iterable<BlockPos> box = BlockPos.betweenClosed(tokamak.getCenter().offset(-reach, -2, -reach), tokamak.getCenter().offset(reach, 2, reach));
        // Non-air blocks are counted before the start, so a later, lower count shows blocks were
        // destroyed.
        long vessel = StreamSupport.stream(box.spliterator(), false).filter(p -> !NuclearTestHost.level().getBlockState(p).isAir()).count();
        tokamak.primeForTest();
        tokamak.requestStart();
        for (int t = 0; t < 1200 && tokamak.tripCause() != TripCause.DISRUPTION; t++) {
            var c = tokamak.cryoTanks();
            // The liquid helium is topped up every tick so the magnets never warm and trip first;
            // only the missing coolant can end the burn.
            c.liquidHelium().fill(new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), c.liquidHelium().getSpace()), IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        assertEquals(TripCause.DISRUPTION, tokamak.tripCause(), "without coolant the plasma disrupts, phase " + tokamak.phase());
        assertTrue(tokamak.getTritiumTank().isEmpty(), "and the tritium inventory is lost");
        // The same box is streamed again; betweenClosed gives an Iterable that can be walked more
        // than once.
        assertTrue(StreamSupport.stream(box.spliterator(), false).filter(p -> !NuclearTestHost.level().getBlockState(p).isAir()).count() < vessel,
                "and blows holes in its vessel");
    }

    @Test
    void aTorusHoledByItsDisruptionStillNamesTheDisruption() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(5723);
        TokamakTest.supply(tokamak);
        tokamak.getCoolantTank().setFluid(FluidStack.EMPTY);
        // The config flag is saved and restored in finally, so the tests after this one keep their
        // setting even if this one fails.
        boolean explosions = FusionConfig.disruptionExplosions;
        FusionConfig.disruptionExplosions = false; // the hole the blasts would make is knocked in by hand below
        try {
            tokamak.primeForTest();
            tokamak.requestStart();
            for (int t = 0; t < 1200 && tokamak.tripCause() != TripCause.DISRUPTION; t++) {
                var c = tokamak.cryoTanks();
                c.liquidHelium().fill(new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), c.liquidHelium().getSpace()), IFluidHandler.FluidAction.EXECUTE);
                NuclearTestHost.tick(1);
            }
        } finally {
            FusionConfig.disruptionExplosions = explosions;
        }
        assertEquals(TripCause.DISRUPTION, tokamak.tripCause(), "without coolant the plasma disrupts");
        // The block this wall position holds is removed by hand to stand in for a blast's damage.
        NuclearTestHost.level().removeBlock(TokamakTest.northWall(tokamak, 0), false);
        NuclearTestHost.tick(3);
        assertFalse(tokamak.isFormed(), "the holed torus is broken");
        // The broken structure must not replace the recorded DISRUPTION cause.
        assertEquals(TripCause.DISRUPTION, tokamak.tripCause(), "and still names the disruption, not the hole it blew");
    }

    @Test
    void tanksTakeOnlyTheirFluidAndKeepATritiumReserve() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(167);
        // Filling with the wrong fluid returns 0, and nothing is taken.
        assertEquals(0, tokamak.getCoolantTank().fill(new FluidStack(AllNuclearFluids.HEAVY_WATER.get(), 1000), IFluidHandler.FluidAction.EXECUTE),
                "heavy water is no coolant");
        assertEquals(0, tokamak.fillFuel(new FluidStack(AllNuclearFluids.HELIUM.get(), 1000), IFluidHandler.FluidAction.EXECUTE),
                "helium is no fuel");
        // With 8000 mB of tritium and a 1000 mB reserve, a drain of up to 10000 gives exactly
        // 7000.
        tokamak.fillFuel(new FluidStack(AllNuclearFluids.TRITIUM.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
        assertEquals(7000, tokamak.drainSurplusTritium(10_000, IFluidHandler.FluidAction.EXECUTE).getAmount());
        assertEquals(1000, tokamak.getTritiumTank().getFluidAmount(), "the reserve stays");
        // At the reserve, even a 10 mB drain returns an empty stack.
        assertTrue(tokamak.drainSurplusTritium(10, IFluidHandler.FluidAction.EXECUTE).isEmpty(), "nothing above it, nothing out");
    }

    @Test
    void aBurningPlasmaFromASaveWithoutAPhaseLoadsShutDown() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(168);
        var registries = NuclearTestHost.level().registryAccess();
        CompoundTag tag = tokamak.saveWithoutMetadata(registries);
        // The tag is a full save with "phase" removed and a physics tag describing hot, burning
        // plasma.
        tag.remove("phase");
        CompoundTag physics = new CompoundTag();
        physics.putDouble("plasmaTemperature", 3000.0);
        physics.putDouble("fusionPower", 200.0);
        physics.putString("mode", "DT");
        tag.put("physics", physics);
        // loadCustomOnly reads the tag into the live block entity.
        tokamak.loadCustomOnly(tag, registries);
        assertEquals(TokamakPhase.OFFLINE, tokamak.phase());
        assertEquals(TripCause.STRUCTURE, tokamak.tripCause(), "and says why");
        // The loaded plasma temperature must fall to 20 or below instead of keeping the saved
        // 3000.
        assertTrue(tokamak.getPhysics().getPlasmaTemperature() <= 20.0, "with its plasma gone");
    }
}
