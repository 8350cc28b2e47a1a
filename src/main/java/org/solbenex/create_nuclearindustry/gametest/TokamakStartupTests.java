/*
 * Game tests for how the tokamak starts, refuses and trips, and for its ports and control packets.
 * Each test builds a radius-4 tokamak with TokamakTestBuilder, usually waits 20 ticks, then acts
 * on the controller block entity. Checks that wait on the running reactor go in succeedWhen, which
 * reruns each tick until no assertion throws. Checks made at a single moment call succeed
 * directly. requestStart returns the refusal cause and also stores it, so several tests read
 * tripCause() afterwards. intactShell walks TokamakGeometry's shell positions to confirm a trip
 * left the structure whole.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakSupply;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.block.FusionFuelInjectorBlock;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionFluidPortBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.gui.TokamakControlPayload;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * Start-up sequence, trips, ports and controls of the tokamak.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class TokamakStartupTests {

    /**
     * D-T fed and started: the tokamak walks through the phases in order and
     * reaches a burn with Q above 1.
     */
    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 2400)
    public static void fullSequenceReachesBurn(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 256);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        TokamakTestBuilder.makeStartable(helper, tokamak, 4, 40.0);

        // Holds each distinct phase in the order it appeared. A phase is appended only when it
        // differs from the last entry, so many ticks in one phase add it once.
        List<TokamakPhase> seen = new ArrayList<>();

        helper.runAfterDelay(20, () -> {
            TokamakTestBuilder.fuel(tokamak, 8000, 8000, 16000);
            // requestStart returns NONE when accepted. The message prints tripCause() because a
            // refused start stores its cause there as well.
            helper.assertTrue(tokamak.requestStart() == TripCause.NONE,
                    "the start should be accepted, got " + tokamak.tripCause());
        });

        // Sampling starts on the first tick, before the start at tick 20, so the list opens with
        // OFFLINE. Example: OFFLINE for 20 ticks, PUMP_DOWN for 50, then COOL_DOWN gives [OFFLINE,
        // PUMP_DOWN, COOL_DOWN].
        helper.onEachTick(() -> {
            TokamakPhase phase = tokamak.phase();
            if (seen.isEmpty() || seen.get(seen.size() - 1) != phase) seen.add(phase);
        });

        helper.succeedWhen(() -> {
            // The message prints vacuum and coil temperature, so a timeout shows which stage
            // stalled.
            helper.assertTrue(tokamak.phase() == TokamakPhase.BURN,
                    "should reach BURN, at " + tokamak.phase()
                            + " vacuum " + tokamak.readings().vacuum()
                            + " coils " + tokamak.readings().magnetTemperature() + " K");
            // Exact list equality fails on a skipped phase, an extra phase, or a return to an
            // earlier one, since a return appends that phase a second time.
            helper.assertTrue(seen.equals(List.of(
                            TokamakPhase.OFFLINE, TokamakPhase.PUMP_DOWN, TokamakPhase.COOL_DOWN,
                            TokamakPhase.ENERGIZE, TokamakPhase.BREAKDOWN, TokamakPhase.HEATING,
                            TokamakPhase.BURN)),
                    "phases should come in order, saw " + seen);
            helper.assertTrue(tokamak.readings().fusionPower() > 0.0
                            && tokamak.readings().gain() > 1.0,
                    "burning with Q above 1, got " + tokamak.readings().gain());
            TokamakTestBuilder.leaveSafe(tokamak);
        });
    }

    /** A refused start reports what is missing, one thing at a time. */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void aStartReportsWhatIsMissing(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 256);
        // No makeStartable call here, so the tokamak has no supply until the steps below add it
        // piece by piece.
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);

        helper.runAfterDelay(20, () -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak should form");
            // Deuterium is filled but no tritium, yet the first refusals come from vacuum and
            // magnets. Those checks are reported before fuel.
            TokamakTestBuilder.fuel(tokamak, 8000, 0, 16000);

            // Each refused call leaves the tokamak OFFLINE with the cause stored, so requestStart
            // can be called again right away once one more thing is supplied.
            helper.assertTrue(tokamak.requestStart() == TripCause.VACUUM_LOST,
                    "no pumps: vacuum, got " + tokamak.tripCause());
            helper.assertTrue(tokamak.phase() == TokamakPhase.OFFLINE
                            && tokamak.tripCause() == TripCause.VACUUM_LOST,
                    "the tokamak stays offline and shows why");

            // The supply override sets the pump value directly. A value of 0.5 still gives
            // VACUUM_LOST, while 1.0 moves the refusal on to the magnets.
            tokamak.setSupplyOverride(TokamakSupply.builder().pump(0.5).build());
            helper.assertTrue(tokamak.requestStart() == TripCause.VACUUM_LOST,
                    "half the pumping is not enough");

            tokamak.setSupplyOverride(TokamakSupply.builder().pump(1.0).build());
            helper.assertTrue(tokamak.requestStart() == TripCause.MAGNETS_WARM,
                    "no helium: magnets, got " + tokamak.tripCause());

            // 1000 mB of liquid helium clears MAGNETS_WARM. Deuterium is emptied at the same time,
            // so the next refusal is expected from the fuel check.
            tokamak.cryoTanks().liquidHelium().fill(
                    new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), 1000),
                    IFluidHandler.FluidAction.EXECUTE);
            tokamak.getDeuteriumTank().setFluid(FluidStack.EMPTY);
            helper.assertTrue(tokamak.requestStart() == TripCause.NO_FUEL,
                    "no deuterium: fuel, got " + tokamak.tripCause());

            // Deuterium alone, with zero tritium, is enough for the start to be accepted. An
            // accepted start is already in PUMP_DOWN when the call returns.
            TokamakTestBuilder.fuel(tokamak, 8000, 0, 0);
            helper.assertTrue(tokamak.requestStart() == TripCause.NONE,
                    "with everything the start is accepted");
            helper.assertTrue(tokamak.phase() == TokamakPhase.PUMP_DOWN,
                    "and pumping down begins");
            // The accepted start is handed to leaveSafe before the test ends.
            TokamakTestBuilder.leaveSafe(tokamak);
            helper.succeed();
        });
    }

    /** A stopped magnet drive cannot start the field. */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void stoppedMagnetDrivesMeanNoField(GameTestHelper helper) {
        // The setup matches the burning tests except that build gets 0 as its last argument
        // instead of 256. With that change, the start is expected to be refused with NO_FIELD.
        TokamakTestBuilder.build(helper, 4, true, 0);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        TokamakTestBuilder.makeStartable(helper, tokamak, 4, 40.0);

        helper.runAfterDelay(20, () -> {
            TokamakTestBuilder.fuel(tokamak, 8000, 0, 0);
            helper.assertTrue(tokamak.requestStart() == TripCause.NO_FIELD,
                    "unpowered drives: no field, got " + tokamak.tripCause());
            helper.succeed();
        });
    }

    /** Losing the liquid helium while burning trips the plasma safely, with no damage. */
    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 1200)
    public static void losingLiquidHeliumTripsSafely(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 256);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        // The same AtomicBoolean is handed to makeStartable and flipped to false below, together
        // with draining the helium tank.
        AtomicBoolean cryo = new AtomicBoolean(true);
        TokamakTestBuilder.makeStartable(helper, tokamak, 4, 40.0, cryo);

        helper.runAfterDelay(20, () -> {
            TokamakTestBuilder.fuel(tokamak, 8000, 8000, 16000);
            TokamakTestBuilder.primeAndStart(tokamak);
        });

        // Once the plasma is burning, pull the liquid helium.
        AtomicBoolean cut = new AtomicBoolean(false);
        // Runs every tick. The cut flag makes the helium removal happen once, on the first tick
        // that sees BURN.
        helper.onEachTick(() -> {
            if (!cut.get() && tokamak.phase() == TokamakPhase.BURN) {
                cut.set(true);
                cryo.set(false);
                tokamak.cryoTanks().liquidHelium().setFluid(FluidStack.EMPTY);
            }
        });

        helper.succeedWhen(() -> {
            // Checked first, so a run that never burned fails with this message rather than a
            // trip-cause mismatch.
            helper.assertTrue(cut.get(), "the plasma should burn first, at " + tokamak.phase());
            helper.assertTrue(tokamak.tripCause() == TripCause.MAGNETS_WARM,
                    "warm coils should trip the plasma, got " + tokamak.tripCause());
            helper.assertTrue(tokamak.phase() == TokamakPhase.OFFLINE,
                    "and ramp down to offline, at " + tokamak.phase());
            // A coded trip ramps the plasma down: no disruption, the tritium survives.
            helper.assertFalse(tokamak.getTritiumTank().isEmpty(),
                    "a safe trip keeps the tritium (no disruption)");
            // isFormed and intactShell together show the trip left the structure formed with every
            // shell block still in place.
            helper.assertTrue(tokamak.isFormed()
                            && intactShell(helper, 4),
                    "and the tokamak is undamaged");
        });
    }

    /** A coolant port takes water and refuses heavy water. */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void coolantPortsTakeOnlyWater(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 0);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        helper.succeedWhen(() -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak should form");
            // The port is read from the builder's coolant port position only after the structure
            // has formed. getFluidHandler is called with a null side.
            FusionFluidPortBlockEntity port =
                    (FusionFluidPortBlockEntity) helper.getBlockEntity(TokamakTestBuilder.coolantPort(4));
            IFluidHandler handler = port.getFluidHandler(null);
            // Both fills use EXECUTE. The heavy-water fill must move nothing, and the 1000 mB
            // water fill must be taken whole.
            helper.assertTrue(handler.fill(new FluidStack(AllNuclearFluids.HEAVY_WATER.get(), 1000),
                    IFluidHandler.FluidAction.EXECUTE) == 0,
                    "heavy water is refused");
            helper.assertTrue(handler.fill(new FluidStack(Fluids.WATER, 1000),
                    IFluidHandler.FluidAction.EXECUTE) == 1000,
                    "water is taken");
        });
    }

    /** Surplus tritium leaves through an output injector, into a neighbouring tank. */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void surplusTritiumLeavesThroughAnOutputInjector(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 0);
        // The injector sits controllerToAxis(4) blocks toward negative Z of CENTER, facing north
        // in OUTPUT mode. It is placed before the tokamak is looked up, and the check at tick 20
        // requires the structure to form with it.
        BlockPos output = TokamakTestBuilder.CENTER.offset(0, 0, -TokamakGeometry.controllerToAxis(4));
        helper.setBlock(output,
                AllNuclearBlocks.FUSION_FUEL_INJECTOR.get()
                        .defaultBlockState()
                        .setValue(FusionFuelInjectorBlock.FACING, Direction.NORTH)
                        .setValue(FusionFuelInjectorBlock.MODE, ReactorFluidPortMode.OUTPUT));

        // Create's fluid tank catches what the injector pushes out.
        Block fluidTank = BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath("create", "fluid_tank"));
        // Directly north of the injector, the side it faces.
        helper.setBlock(output.north(), fluidTank);

        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        helper.runAfterDelay(20, () -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak should form with the output injector");
            // Tritium built up in the tokamak, as it would once burns have run.
            TokamakTestBuilder.fuel(tokamak, 0, 8000, 0);
        });

        helper.succeedWhen(() -> {
            // The capability is looked up in absolute coordinates from the tank's south face, the
            // one touching the injector. A null handler fails the first check.
            IFluidHandler tank = helper.getLevel().getCapability(
                    Capabilities.FluidHandler.BLOCK,
                    helper.absolutePos(output.north()), Direction.SOUTH);
            helper.assertTrue(tank != null, "the Create tank should take fluids");
            helper.assertTrue(tank.getFluidInTank(0).getFluid() == AllNuclearFluids.TRITIUM.get()
                            && tank.getFluidInTank(0).getAmount() > 0,
                    "surplus tritium should reach the tank");
            // Only part of the 8000 mB may leave. At least 1000 mB must still be in the tokamak's
            // own tank once tritium shows up in the Create tank.
            helper.assertTrue(tokamak.getTritiumTank().getFluidAmount() >= 1000,
                    "the reserve stays in the tokamak");
        });
    }

    /** With the tritium tank full, breeding stops and says so. */
    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 900)
    public static void fullTritiumTankStopsBreedingWithAWarning(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 256);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        TokamakTestBuilder.makeStartable(helper, tokamak, 4, 40.0);

        helper.runAfterDelay(20, () -> {
            // Tritium is filled to 8000 mB, and the same 1.0 ratio as the D-D breeding test is
            // set, so bred tritium has no room.
            TokamakTestBuilder.fuel(tokamak, 8000, 8000, 16000);
            tokamak.setDtRatio(1.0);
            TokamakTestBuilder.primeAndStart(tokamak);
        });

        helper.succeedWhen(() -> {
            // Passing needs the overflow flag in the readings and the tank still at exactly 8000,
            // both on the same tick.
            helper.assertTrue(tokamak.readings().tritiumOverflow(),
                    "bred tritium with no room should raise the warning, phase "
                            + tokamak.phase() + " mode " + tokamak.getPhysics().getMode());
            helper.assertTrue(tokamak.getTritiumTank().getFluidAmount() == 8000,
                    "the tank stays full");
            TokamakTestBuilder.leaveSafe(tokamak);
        });
    }

    /** A powered controller starts the plasma. */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void aRedstonePulseStartsIt(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 256);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        TokamakTestBuilder.makeStartable(helper, tokamak, 4, 40.0);

        helper.runAfterDelay(20, () -> {
            helper.assertTrue(tokamak.isFormed() && tokamak.phase() == TokamakPhase.OFFLINE,
                    "formed and offline first");
            TokamakTestBuilder.fuel(tokamak, 8000, 0, 0);
            // Power the controller from its east side.
            helper.setBlock(TokamakTestBuilder.controller(4).east(), Blocks.REDSTONE_BLOCK);
        });

        // Checked three ticks after the redstone block is placed. Any phase other than OFFLINE
        // means the power started it, and a failure prints the cause that refused it.
        helper.runAfterDelay(23, () -> {
            helper.assertTrue(tokamak.phase() != TokamakPhase.OFFLINE,
                    "a redstone pulse should start it, got " + tokamak.tripCause());
            TokamakTestBuilder.leaveSafe(tokamak);
            helper.succeed();
        });
    }

    /** Control screen packets are checked for reach, target and values. */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void theControlScreenIsChecked(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 256);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        helper.runAfterDelay(20, () -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak should form");
            // The payload carries an absolute position, while builder positions are relative to
            // the test, hence absolutePos.
            BlockPos controller = helper.absolutePos(TokamakTestBuilder.controller(4));

            Player far = helper.makeMockPlayer(GameType.SURVIVAL);
            // 40 blocks east of the controller's centre; this player must be refused.
            far.setPos(controller.getCenter().add(40, 0, 0));
            // apply returns false when the packet is rejected and true when it is applied. The
            // effect of each accepted index is then read back through readings().
            helper.assertFalse(TokamakControlPayload.apply(
                            far, new TokamakControlPayload(controller, 2, 0.5)),
                    "a player out of reach cannot change it");

            Player near = helper.makeMockPlayer(GameType.SURVIVAL);
            near.setPos(controller.getCenter().add(2, 0, 0));
            // Index 2 sets the fuel rate. 1e9 is accepted, then clamped, so readings().fuelRate()
            // must equal maxFuelRate() exactly.
            helper.assertTrue(TokamakControlPayload.apply(
                            near, new TokamakControlPayload(controller, 2, 1_000_000_000.0)),
                    "a player in reach can");
            helper.assertTrue(tokamak.readings().fuelRate() == tokamak.maxFuelRate(),
                    "and the fuelling is clamped");

            // Index 3 sets the D:T ratio. -3.0 is accepted and clamped up to 0.0.
            helper.assertTrue(TokamakControlPayload.apply(
                            near, new TokamakControlPayload(controller, 3, -3.0)),
                    "the D:T mix can be set");
            helper.assertTrue(tokamak.readings().dtRatio() == 0.0, "and is clamped to 0..1");

            // Index 5 with 0.0 turns heating off.
            helper.assertTrue(TokamakControlPayload.apply(
                            near, new TokamakControlPayload(controller, 5, 0.0)),
                    "heating can be switched");
            helper.assertFalse(tokamak.readings().heatingEnabled(), "off");

            // NaN is rejected outright rather than clamped, so apply returns false.
            helper.assertFalse(TokamakControlPayload.apply(
                            near, new TokamakControlPayload(controller, 4, Double.NaN)),
                    "a broken value is refused");
            // The block five above the controller is not a controller, so the packet is refused
            // even from a player in reach.
            helper.assertFalse(TokamakControlPayload.apply(
                            near, new TokamakControlPayload(controller.above(5), 0, 0.0)),
                    "only a tokamak controller takes it");
            helper.succeed();
        });
    }

    /** True when no shell block of a tokamak of this radius has turned to air. */
    private static boolean intactShell(GameTestHelper helper, int radius) {
        // Positions come from TokamakGeometry's shell list for this radius, offset from the
        // builder's CENTER in test-relative coordinates as getBlockState expects. The first air
        // block found returns false.
        TokamakGeometry geometry = TokamakGeometry.of(radius);
        for (int i = 0; i < geometry.shellCount(); i++) {
            BlockPos pos = TokamakTestBuilder.CENTER.offset(geometry.shellX(i), geometry.shellY(i), geometry.shellZ(i));
            if (helper.getBlockState(pos).isAir()) {
                return false;
            }
        }
        return true;
    }
}
