/*
 * GameTests that build a fission reactor with FissionTestBuilder in an empty template, put a
 * redstone port (or, in one test, a temperature sensor) on a casing panel facing north, and read
 * the signal at the block in front of it the way a wire would. Most tests build, place, fetch the
 * controller, then wait a few ticks before they change reactor state and assert. In most modes the
 * test calls refreshSignal before each read; the SCRAM and sensor tests read without it. PORT and
 * OUTSIDE are relative positions shared by every test.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorRedstonePortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorTemperatureSensorBlock;
import org.solbenex.create_nuclearindustry.reactor.block.RedstonePortMode;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorRedstonePortBlockEntity;

/**
 * Integration checks for the reactor redstone port: the right number must reach the wire
 * on the right side.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ReactorRedstonePortTests {

    /** A panel block of the casing ring, so the port can be placed against real structure. */
    private static final BlockPos PORT = FissionTestBuilder.WALL_CASING;

    /**
     * The port is placed facing NORTH, so this is the block its output face points at and where
     * every signal check is taken.
     */
    private static final BlockPos OUTSIDE = PORT.north();

    /**
     * The state is set with FACING north so the output side matches OUTSIDE, and MODE picks which
     * reactor value the port reports.
     */
    private static void placePort(GameTestHelper helper, RedstonePortMode mode) {
        helper.setBlock(PORT, AllNuclearBlocks.REACTOR_REDSTONE_PORT.get().defaultBlockState()
                .setValue(ReactorRedstonePortBlock.FACING, Direction.NORTH)
                .setValue(ReactorRedstonePortBlock.MODE, mode));
    }

    /**
     * The cast assumes placePort has already put a redstone port at PORT.
     */
    private static ReactorRedstonePortBlockEntity port(GameTestHelper helper) {
        return (ReactorRedstonePortBlockEntity) helper.getBlockEntity(PORT);
    }

    /** The signal currently reaching the block in front of the port, like a wire would read it. */
    private static int outsideSignal(GameTestHelper helper) {
        // absolutePos turns the test-relative position into a world position, and
        // getBestNeighborSignal takes the strongest signal from all six neighbours of OUTSIDE, so
        // only the port is expected to power it here.
        return helper.getLevel().getBestNeighborSignal(helper.absolutePos(OUTSIDE));
    }

    /** A port dropped on the panel ring is picked up by the structure scan and links up. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void redstonePortJoinsTheShell(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        placePort(helper, RedstonePortMode.TEMPERATURE);

        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        // succeedWhen retries the whole block each tick until every assertion passes or the test
        // times out, which gives the structure scan time to find the new port.
        helper.succeedWhen(() -> {
            helper.assertTrue(reactor.isFormed(), "reactor with a redstone port should form");
            helper.assertTrue(reactor.getStructure()
                    .map(s -> s.containsRedstonePort(helper.absolutePos(PORT)))
                    .orElse(false), "the structure should list the redstone port");
            helper.assertTrue(port(helper).getLinkedReactor().isPresent(),
                    "the port should link to its reactor");
        });
    }

    /** Temperature mode reads 0 for a cold core and 15 for a core near its cap. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void temperatureModeFollowsTheCore(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        placePort(helper, RedstonePortMode.TEMPERATURE);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        // The 5-tick delay lets the reactor form and link the port before the first read.
        helper.runAfterDelay(5, () -> {
            // Cold at build time.
            port(helper).refreshSignal();
            helper.assertTrue(outsideSignal(helper) == 0,
                    "a cold reactor gives no signal, got " + outsideSignal(helper));

            // Pump the core near its cap and read again through the wire's own query.
            reactor.getPhysicsSimulator().applyExternalHeat(3480.0);
            // The heat goes straight into the simulator, so the port is refreshed again to pick up
            // the hot core before the read expects the top of the 0 to 15 range.
            port(helper).refreshSignal();
            helper.assertTrue(outsideSignal(helper) == 15,
                    "a 3500 C core gives 15 outside the panel, got " + outsideSignal(helper));
            helper.succeed();
        });
    }

    /** Comparator-like means an empty tank reads 0 and a half tank reads half, not full-or-not. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void coolantModeIsComparatorLike(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        placePort(helper, RedstonePortMode.COOLANT);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(5, () -> {
            port(helper).refreshSignal();
            helper.assertTrue(outsideSignal(helper) == 0, "empty coolant tank gives 0");

            // A single unit of coolant is a tiny fraction of the tank, yet the check expects 1, so
            // any non-empty tank must read above zero.
            reactor.fillCoolant(new FluidStack(Fluids.WATER, 1), IFluidHandler.FluidAction.EXECUTE);
            port(helper).refreshSignal();
            helper.assertTrue(outsideSignal(helper) == 1,
                    "any coolant gives at least 1, got " + outsideSignal(helper));

            // Adding capacity / 2 - 1 to the unit already inside leaves the tank exactly half full
            // for an even capacity, e.g. 1 + 3999 = 4000 of 8000. The expected 8 matches the
            // comparator rule 1 + floor(14 × 0.5).
            reactor.fillCoolant(new FluidStack(Fluids.WATER, reactor.getTankCapacity() / 2 - 1),
                    IFluidHandler.FluidAction.EXECUTE);
            port(helper).refreshSignal();
            helper.assertTrue(outsideSignal(helper) == 8,
                    "a half-full tank gives 8, got " + outsideSignal(helper));
            helper.succeed();
        });
    }

    /** Fuel mode reports the loaded fuel assemblies as a signal. */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void fuelModeReportsFuel(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        placePort(helper, RedstonePortMode.FUEL);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        // The fuel goes into slot 0 of the input-side fuel handler 5 ticks in, and the false
        // argument makes the insert real rather than simulated.
        helper.runAfterDelay(5, () -> reactor.getFuelItemHandler(ReactorFluidPortMode.INPUT)
                .insertItem(0, UraniumItem.withEnrichment(
                        new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get()), 5.0f), false));

        // This polling starts at once, before the fuel goes in, so it keeps failing and retrying
        // until the insert lands and the port counts it, within the 100-tick timeout.
        helper.succeedWhen(() -> {
            port(helper).refreshSignal();
            // one assembly in six fuel channels reads 3
            helper.assertTrue(outsideSignal(helper) == 3,
                    "one assembly in six channels gives 3, got " + outsideSignal(helper));
        });
    }

    /** Cycling the mode goes through the whole list and wraps around. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void wrenchCyclesAllModes(GameTestHelper helper) {
        // No world is needed: the test only walks the enum, calling next() as many times as there
        // are constants and expecting to land on the start again.
        RedstonePortMode mode = RedstonePortMode.TEMPERATURE;
        for (int i = 0; i < RedstonePortMode.values().length; i++) {
            mode = mode.next();
        }
        helper.assertTrue(mode == RedstonePortMode.TEMPERATURE,
                "a full cycle of modes should come back to temperature");
        // This checks one adjacency in the order, that SCRAM comes straight after STEAM.
        helper.assertTrue(RedstonePortMode.STEAM.next() == RedstonePortMode.SCRAM,
                "SCRAM follows steam");
        helper.succeed();
    }

    /** SCRAM mode reports the manual SCRAM and never moves the rods itself. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void scramModeSignalsWithoutMovingRods(GameTestHelper helper) {
        // No rods, so the rod setting is completely under the test's control.
        FissionTestBuilder.build(helper, false);
        // The build above has no rods, so the only thing that can change the insertion is the
        // reactor logic.
        placePort(helper, RedstonePortMode.SCRAM);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor without rods should form");
            // No refreshSignal is called in this test, so the signal is expected to follow
            // setManualScram directly.
            helper.assertTrue(outsideSignal(helper) == 0, "no SCRAM, no signal");

            reactor.setManualScram(true);
            helper.assertTrue(outsideSignal(helper) == 15,
                    "manual SCRAM should light the SCRAM port, got " + outsideSignal(helper));
            // The float is compared exactly with 0.0 because no rods exist to add any insertion.
            helper.assertTrue(reactor.getPhysicsSimulator().getControlRodInsertion() == 0.0f,
                    "SCRAM must not move rods by itself, insertion "
                            + reactor.getPhysicsSimulator().getControlRodInsertion());

            reactor.setManualScram(false);
            helper.assertTrue(outsideSignal(helper) == 0, "reset should turn the SCRAM signal off");
            helper.succeed();
        });
    }

    /** An old saved manual SCRAM keeps the rods in until reset while still asking to stop. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void legacyManualScramHoldsRodsUntilReset(GameTestHelper helper) {
        FissionTestBuilder.build(helper, false);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(5, () -> {
            var registries = helper.getLevel().registryAccess();
            // The reactor's own saved NBT is edited to look like an older save: manual SCRAM set,
            // with the scramVersion and legacyScramHold keys removed, then loaded back in.
            CompoundTag tag = reactor.saveWithoutMetadata(registries);
            tag.putBoolean("manualScram", true);
            tag.remove("scramVersion");
            tag.remove("legacyScramHold");
            reactor.loadWithComponents(tag, registries);
        });

        // Both delays count from the test start, so this runs 10 ticks after the reload, time for
        // the reactor to act on the restored flag.
        helper.runAfterDelay(15, () -> {
            helper.assertTrue(reactor.isScramRequested(),
                    "an old manual SCRAM still asks for SCRAM");
            // Insertion 1.0 with no rods built shows the old hold is driving the rods, not any
            // physical rod.
            helper.assertTrue(reactor.getPhysicsSimulator().getControlRodInsertion() == 1.0f,
                    "an old manual SCRAM keeps the rods in until reset, insertion "
                            + reactor.getPhysicsSimulator().getControlRodInsertion());

            // Reset is checked at once, with no wait: insertion drops back to 0 and the SCRAM
            // request clears.
            reactor.setManualScram(false);
            helper.assertTrue(reactor.getPhysicsSimulator().getControlRodInsertion() == 0.0f,
                    "after reset only physical rods count");
            helper.assertFalse(reactor.isScramRequested(), "reset clears the old hold");
            helper.succeed();
        });
    }

    /** Adding a panel after commissioning must keep the heat already in the core. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void addingAPortKeepsCoreTemperature(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(5, () -> {
            // Heat is added before the port, so the rescan caused by the new block runs on a core
            // that is already hot.
            reactor.getPhysicsSimulator().applyExternalHeat(800.0);
            placePort(helper, RedstonePortMode.TEMPERATURE);
        });

        helper.runAfterDelay(15, () -> {
            helper.assertTrue(reactor.getStructure()
                    .map(s -> s.containsRedstonePort(helper.absolutePos(PORT)))
                    .orElse(false), "the new port should be part of the structure");
            // The bound sits below the 800 added so that some cooling over the 10 ticks still
            // passes, while a reset to a cold core would fail.
            helper.assertTrue(reactor.getCoreTemperature() > 700.0,
                    "rebuilding the structure must keep the heat, got " + reactor.getCoreTemperature());
            helper.succeed();
        });
    }

    /** A temperature sensor facing out of the panel must power the block in front of it. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void temperatureSensorOutputsOnItsPanelSide(GameTestHelper helper) {
        FissionTestBuilder.build(helper);

        // A temperature sensor takes the place of the port here, so port(helper) is not used in
        // this test.
        net.minecraft.world.level.block.state.BlockState sensor =
                AllNuclearBlocks.REACTOR_TEMPERATURE_SENSOR.get().defaultBlockState()
                        .setValue(ReactorTemperatureSensorBlock.FACING, Direction.NORTH);
        helper.setBlock(PORT, sensor);

        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        // The heat is applied 5 ticks in, while the polling below starts at once and keeps
        // retrying until the sensor outputs something.
        helper.runAfterDelay(5, () -> reactor.getPhysicsSimulator().applyExternalHeat(3480.0));

        // Only a non-zero signal is required; the exact strength on the sensor side is not
        // checked.
        helper.succeedWhen(() -> helper.assertTrue(outsideSignal(helper) > 0,
                "the sensor should power the block in front of its panel, got " + outsideSignal(helper)));
    }
}
