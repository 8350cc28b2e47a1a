/*
 * GameTests that check the reactor readouts used as display sources, both their registration and
 * the text they produce. Most tests build the test reactor with FissionTestBuilder and fetch its
 * controller. They then change its state on scheduled ticks, either directly or by swapping
 * blocks. Each readout's rendered string is compared with an exact expected value, or checked
 * against a number or pattern derived from the controller's own getters. One test reads
 * registration maps only and builds nothing, and one inspects a fluid port's client update tag.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorTemperatureSensorBlock;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorFluidPortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.display.ReactorReadout;

/**
 * Reactor readouts as display sources: that the sources reached the block
 * entities, that every readout reads what the controller holds, and that a
 * sensor follows its reactor's link.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ReactorDisplaySourceTests {

    /**
     * The sensor goes in the slot of a wall casing, so placing it swaps out that casing block
     * while the shell stays enclosed.
     */
    private static final BlockPos SENSOR = FissionTestBuilder.WALL_CASING;

    @GameTest(template = "gametest/empty_13x16x13")
    public static void sourcesBoundToControllerSensorAndPort(GameTestHelper helper) {
        // The three block entity types that must each offer every ReactorReadout as a source.
        List<BlockEntityType<?>> types = List.of(
                AllNuclearEntities.REACTOR.get(),
                AllNuclearEntities.REACTOR_TEMPERATURE_SENSOR.get(),
                AllNuclearEntities.REACTOR_REDSTONE_PORT.get());
        for (BlockEntityType<?> type : types) {
            // Registration lookup by block entity type; the check fails on the first readout
            // absent from a type's list and names both.
            List<DisplaySource> sources = DisplaySource.BY_BLOCK_ENTITY.get(type);
            for (ReactorReadout readout : ReactorReadout.values()) {
                helper.assertTrue(sources.contains(AllNuclearDisplaySources.REACTOR_READOUTS
                                .get(readout).get()),
                        readout.id() + " missing on " + type);
            }
        }
        // Binding more sources must not have unbound the sensor's own reading.
        helper.assertTrue(DisplaySource.BY_BLOCK_ENTITY.get(AllNuclearEntities.REACTOR_TEMPERATURE_SENSOR.get())
                        .contains(AllNuclearDisplaySources.REACTOR_TEMPERATURE_SENSOR.get()),
                "the sensor keeps its original source");
        // Succeeds at once: only the static source maps are read, so no ticks need to pass.
        helper.succeed();
    }

    /** Idle readouts bind to a formed reactor and read in its units. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void readoutsFormatIdleReactor(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        // succeedWhen reruns the lambda each tick until no assertion throws, which absorbs the
        // ticks the multiblock needs to form.
        helper.succeedWhen(() -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            // Exact strings pin each unit and format: integer percent for fuel and rods, one
            // decimal for hydrogen, and signed terms in the breakdown.
            assertReads(helper, ReactorReadout.TEMPERATURE, reactor, "20°C");
            assertReads(helper, ReactorReadout.FUEL, reactor, "0%");
            assertReads(helper, ReactorReadout.CONTROL_RODS, reactor, "100%");
            assertReads(helper, ReactorReadout.COOLANT, reactor, "0 mB");
            assertReads(helper, ReactorReadout.REACTIVITY_PARTS, reactor,
                    "F+0 R+0 T+0 V+0 Xe+0 B+0");
            assertReads(helper, ReactorReadout.BORON, reactor, "0 ppm");
            assertReads(helper, ReactorReadout.BUILDING_HYDROGEN, reactor, "0.0%");
        });
    }

    /** A sensor's readouts follow its reactor's link. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void readoutsFollowSensorLink(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        // Placing the sensor replaces the casing at SENSOR; the check then needs the sensor's link
        // to resolve to this same controller instance.
        helper.setBlock(SENSOR, AllNuclearBlocks.REACTOR_TEMPERATURE_SENSOR.get()
                .defaultBlockState().setValue(ReactorTemperatureSensorBlock.FACING, Direction.NORTH));
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        // Identity comparison with ==, so a copy or a different reactor fails; an empty Optional
        // becomes null and fails too.
        helper.succeedWhen(() -> helper.assertTrue(
                ReactorReadout.reactorOf(helper.getBlockEntity(SENSOR)).orElse(null) == reactor,
                "a sensor's readouts come from its reactor"));
    }

    /** A latched auto-SCRAM shows up on the status readout. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void statusShowsAutoScram(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        // Threshold and heat are changed at tick 5 so the reactor has formed first. The status is
        // then read three ticks later, at tick 8.
        helper.runAfterDelay(5L, () -> {
            reactor.adjustAutoScramThreshold(-800);
            reactor.getPhysicsSimulator().applyExternalHeat(700.0);
        });
        helper.runAfterDelay(8L, () -> {
            assertReads(helper, ReactorReadout.STATUS, reactor, "AUTO SCRAM");
            helper.succeed();
        });
    }

    /**
     * Compares the full rendered text exactly, with no trimming, and the failure message carries
     * both the expected and the actual string.
     */
    private static void assertReads(GameTestHelper helper, ReactorReadout readout,
                                    ReactorBlockEntity reactor, String expected) {
        String actual = readout.read(reactor).getString();
        helper.assertTrue(actual.equals(expected), readout.id() + " should read "
                + expected + ", got " + actual);
    }

    /**
     * The board shows the shutdown: a charged, boron-loaded, rod-inserted core
     * reads out as subcritical on every shutdown-specific line.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void readoutsShowTheShutdown(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.runAfterDelay(5L, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            // Water first, then the boric acid.
            reactor.fillCoolant(new FluidStack(Fluids.WATER, 14_000),
                    IFluidHandler.FluidAction.EXECUTE);
            // Boric acid is added after the 14000 mB of water, making 16000 mB in all, so 2000 mB
            // of it yields the ppm bounded below.
            reactor.fillCoolant(new FluidStack(AllNuclearFluids.BORIC_ACID.get(), 2_000),
                    IFluidHandler.FluidAction.EXECUTE);
            // Six assemblies at enrichment 5.0 give a fuelled core to hold down.
            for (int i = 0; i < 6; i++) {
                reactor.getPhysicsSimulator().loadFuelAssembly(5.0f);
            }
        });
        // The verdict comes 55 ticks after loading, which gives the state time to settle into cold
        // shutdown.
        helper.runAfterDelay(60L, () -> {
            assertReads(helper, ReactorReadout.SHUTDOWN_STATE, reactor, "Cold shutdown");
            // The boron line is expected to be the rounded ppm, for example 812.6 reads "813 ppm".
            assertReads(helper, ReactorReadout.BORON, reactor,
                    Math.round(reactor.getBoronPpm()) + " ppm");
            helper.assertTrue(reactor.getBoronPpm() > 800,
                    "2000 mB of boric acid in 16000: " + reactor.getBoronPpm());
            assertReads(helper, ReactorReadout.CORE_LEVEL, reactor, "100%");
            // %+d always prints a sign, for example 1234.4 rounds to "+1234 pcm", and Locale.ROOT
            // keeps the digits independent of the JVM's default locale.
            assertReads(helper, ReactorReadout.COLD_MARGIN, reactor,
                    String.format(Locale.ROOT, "%+d pcm",
                            Math.round(reactor.getColdShutdownMargin(true))));
            helper.assertTrue(reactor.getColdShutdownMargin(true) > 1000,
                    "rods and boron hold it down with margin");
            // The rods inserted against the fuel rod blocks, and the heat removed
            // against the decay heat.
            int fuel = reactor.getFuelRodCount();
            helper.assertTrue(fuel > 0, "the core has fuel rod blocks");
            String rods = ReactorReadout.RODS_INSERTED.read(reactor).getString();
            // The 1e-6 nudge keeps a float just under a whole number from dropping a rod, for
            // example 2.9999995 floors to 3, not 2.
            helper.assertTrue(rods.equals((long) Math.floor(reactor.getEffectiveRods() + 1e-6)
                            + " / " + fuel) && reactor.getEffectiveRods() > 0.0,
                    "the rods in against the fuel: " + rods);
            // Only the shape is checked: two whole numbers and "MW", no decimals, since the values
            // depend on decay heat at that tick.
            helper.assertTrue(ReactorReadout.HEAT_REMOVAL.read(reactor).getString()
                            .matches("\\d+ / \\d+ MW"),
                    "heat removed against decay heat: "
                            + ReactorReadout.HEAT_REMOVAL.read(reactor).getString());
            // The boron shows up as a negative term in the reactivity breakdown.
            String parts = ReactorReadout.REACTIVITY_PARTS.read(reactor).getString();
            // The leading space matches the boron term as its own token in "F+.. R+.. T+.. V+..
            // Xe+.. B+..", where a negative sign shows boron taking reactivity away.
            helper.assertTrue(parts.contains(" B-"),
                    "the boron's term in the breakdown: " + parts);
            helper.succeed();
        });
    }

    /** Without a formed reactor the shutdown readouts show dashes. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void shutdownReadoutsDashWithoutAReactor(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        // Removing one wall casing leaves a hole in the shell, which the controller detects on
        // later ticks.
        helper.setBlock(FissionTestBuilder.WALL_CASING, Blocks.AIR);
        helper.runAfterDelay(20L, () -> {
            helper.assertFalse(reactor.isFormed(), "a hole in the wall unforms it");
            // The readouts that must fall back to a single dash once the controller is no longer
            // formed.
            for (ReactorReadout readout : new ReactorReadout[] {
                    ReactorReadout.SHUTDOWN_STATE, ReactorReadout.COLD_MARGIN,
                    ReactorReadout.BORON, ReactorReadout.CORE_LEVEL,
                    ReactorReadout.HEAT_REMOVAL, ReactorReadout.RODS_INSERTED,
                    ReactorReadout.BUILDING_HYDROGEN}) {
                assertReads(helper, readout, reactor, "-");
            }
            helper.succeed();
        });
    }

    /** A fluid port's client update tag names its reactor's controller. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void fluidPortsSendTheirReactorToClients(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.succeedWhen(() -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            // Test positions are relative to the structure, so absolutePos converts before reading
            // straight from the level.
            BlockEntity port = helper.getLevel()
                    .getBlockEntity(helper.absolutePos(FissionTestBuilder.STEAM_PORT));
            helper.assertTrue(port instanceof ReactorFluidPortBlockEntity, "an output port");
            // The update tag is the data sent to clients when they receive the block entity.
            CompoundTag tag = port.getUpdateTag(helper.getLevel().registryAccess());
            // The controller position is stored as a packed long, which BlockPos.of unpacks for
            // comparison with the controller's own position.
            helper.assertTrue(tag.contains("Controller")
                            && BlockPos.of(tag.getLong("Controller"))
                                    .equals(reactor.getBlockPos()),
                    "its client update names the controller: " + tag);
        });
    }
}
