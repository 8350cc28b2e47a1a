/*
 * Builds a pressurized-water plant in the test template and checks its primary loop by both
 * throughput and how the plant degrades. buildPlant places the core, pressurizer and steam
 * generator through the test builders, then two powered pumps and the pipe runs that join them.
 * Each test fills the core with 14000 mB of primary coolant and the generator with 16000 mB of
 * feedwater at tick 10, heats the core, and drains 1000 mB of steam every tick from 11 to 649. At
 * tick 350 the test takes readings and then breaks the loop, either by removing the hot motor or a
 * hot-leg pipe. At a later tick it compares the plant to those readings. Lambdas scheduled at
 * different ticks share their values through small arrays.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PlantReadings;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlockEntity;

/**
 * The primary loop plumbing of a PWR, end to end: a mechanical pump at the core's hot leg pushes the
 * water through the steam generator's primary and back in by another, a creative motor at each
 * one turns them. Stopping the hot pump kills the flow and heats the core, its water surges into
 * the pressurizer and drives the pressure up.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PrimaryLoopTests {

    /**
     * Every position here is relative to the template, and buildPlant lays its pipes around these
     * points.
     */
    private static final BlockPos REACTOR = new BlockPos(3, 1, 3);
    private static final BlockPos STEAM_GENERATOR = new BlockPos(13, 1, 5);
    private static final BlockPos HOT_PUMP = new BlockPos(10, 3, 5);
    /**
     * The motor is one block up and one block west of the hot pump, at (9,4,5), so it faces east
     * into the cogwheel that pump() places at (10,4,5).
     */
    private static final BlockPos HOT_MOTOR = HOT_PUMP.above().west();
    private static final BlockPos COLD_PUMP = new BlockPos(8, 2, 8);
    /**
     * The motor is one block up and one block east of the cold pump, at (9,3,8), facing west into
     * the cogwheel at (8,3,8).
     */
    private static final BlockPos COLD_MOTOR = COLD_PUMP.above().east();

    /** The speed both motors drive at. */
    private static final int RPM = 256;

    /**
     * The plant on the template's 25x18x25, at y=1: the core with its pressurizer on top, the
     * steam generator, a hot leg pump and a cold leg pump, and the pipes between them.
     *
     * <p>The hot pump sits in the top row of the hot leg, the cold pump low in the cold leg's
     * run back to the reactor. Both motors sit above the pumps.
     */
    private static void buildPlant(GameTestHelper helper) {
        // Reactor first, because the pressurizer is placed relative to the same REACTOR origin.
        FissionTestBuilder.build(helper, REACTOR, true);
        FissionTestBuilder.pressurizer(helper, REACTOR, 4, 2);
        SteamGeneratorTestBuilder.build(helper, STEAM_GENERATOR, 4);

        // The hot pump faces east, pushing from the core's side toward the steam generator at
        // x=13. The cold pump faces west, pushing the return flow back toward the core.
        pump(helper, HOT_PUMP, Direction.EAST, HOT_MOTOR, Direction.EAST);
        pump(helper, COLD_PUMP, Direction.WEST, COLD_MOTOR, Direction.WEST);

        // The hot leg is a straight row at y=3, z=5: pipes at x=8 and 9, the pump at x=10 and a
        // pipe at x=11. The second test later removes the pipe at x=11 to break this leg.
        pipe(helper, new BlockPos(8, 3, 5), Direction.WEST, Direction.EAST);
        pipe(helper, new BlockPos(9, 3, 5), Direction.WEST, Direction.EAST);
        pipe(helper, new BlockPos(11, 3, 5), Direction.WEST, Direction.EAST);
        // The cold leg leaves the steam generator going south at (13,2,7) and turns west at
        // (13,2,8).
        pipe(helper, new BlockPos(13, 2, 7), Direction.NORTH, Direction.SOUTH);
        pipe(helper, new BlockPos(13, 2, 8), Direction.NORTH, Direction.WEST);
        // This run stops at x=9 because the cold pump takes the cell at x=8.
        for (int x = 12; x >= 9; x--) {
            pipe(helper, new BlockPos(x, 2, 8), Direction.EAST, Direction.WEST);
        }
        // The run resumes west of the pump and ends at x=3.
        for (int x = 7; x >= 3; x--) {
            pipe(helper, new BlockPos(x, 2, 8), Direction.EAST, Direction.WEST);
        }
        // The return run turns north at x=2, climbs at (2,2,5) and enters the core eastward from
        // (2,3,5).
        pipe(helper, new BlockPos(2, 2, 8), Direction.EAST, Direction.NORTH);
        pipe(helper, new BlockPos(2, 2, 7), Direction.SOUTH, Direction.NORTH);
        pipe(helper, new BlockPos(2, 2, 6), Direction.SOUTH, Direction.NORTH);
        pipe(helper, new BlockPos(2, 2, 5), Direction.SOUTH, Direction.UP);
        pipe(helper, new BlockPos(2, 3, 5), Direction.DOWN, Direction.EAST);
    }

    private static Block create(String id) {
        // Looks the block up in the block registry under the "create" namespace, so every id
        // passed in must be a Create block id.
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", id));
    }

    /**
     * Each pipe has only the listed sides open. It first clears all six direction properties and
     * then sets the listed ones, so a pipe given no directions ends up closed on every side.
     */
    private static void pipe(GameTestHelper helper, BlockPos pos, Direction... open) {
        BlockState state = create("fluid_pipe").defaultBlockState();
        for (Direction direction : Direction.values()) {
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction), false);
        }
        for (Direction direction : open) {
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction), true);
        }
        helper.setBlock(pos, state);
    }

    /**
     * A mechanical pump at {@code pos} with a cogwheel above it and a running creative motor
     * at {@code motor}.
     */
    private static void pump(GameTestHelper helper, BlockPos pos, Direction facing, BlockPos motor,
                             Direction motorFacing) {
        // The cogwheel above the pump takes the pump's facing axis, so both pumps here, facing
        // east and west, get an X-axis cogwheel that the motor beside it drives.
        helper.setBlock(pos, create("mechanical_pump").defaultBlockState()
                .setValue(BlockStateProperties.FACING, facing));
        helper.setBlock(pos.above(), create("cogwheel").defaultBlockState()
                .setValue(BlockStateProperties.AXIS, facing.getAxis()));
        helper.setBlock(motor, create("creative_motor").defaultBlockState()
                .setValue(BlockStateProperties.FACING, motorFacing));
        // The block entity exists once setBlock has placed the motor, and setting generatedSpeed
        // makes it turn at RPM.
        CreativeMotorBlockEntity motorEntity = (CreativeMotorBlockEntity) helper.getBlockEntity(motor);
        motorEntity.generatedSpeed.setValue(RPM);
    }

    @GameTest(template = "gametest/empty_25x18x25", timeoutTicks = 700)
    public static void pumpsCarryTheCoreHeatToTheSteamGenerator(GameTestHelper helper) {
        buildPlant(helper);
        ReactorBlockEntity reactor = (ReactorBlockEntity) helper.getBlockEntity(FissionTestBuilder.controllerAt(REACTOR));
        SteamGeneratorControllerBlockEntity generator = (SteamGeneratorControllerBlockEntity)
                helper.getBlockEntity(SteamGeneratorTestBuilder.controller(STEAM_GENERATOR));

        // Index 0 holds the hot-leg temperature, 1 the pressurizer level and 2 the pressure.
        // before[0] and before[1] are read once at tick 350, while before[2] and every after value
        // are maxima taken over windows.
        float[] before = new float[3];
        float[] after = new float[3];
        helper.runAfterDelay(10L, () -> {
            int filled = reactor.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14000), FluidAction.EXECUTE);
            // The whole 14000 mB must be accepted. A partial fill would leave the vessel short
            // before the loop is checked.
            helper.assertTrue(filled == 14000, "the reactor takes the primary coolant, took " + filled);
            generator.getFeedTank().fill(new FluidStack(Fluids.WATER, 16000), FluidAction.EXECUTE);
            PwrModeTests.heat(reactor, 5.0);
        });
        // Drain the generator's steam every tick, as a turbine would, and track the peaks.
        for (int t = 11; t < 650; t++) {
            // The loop variable is copied into a final local so the scheduled lambda can capture
            // it.
            final int tick = t;
            helper.runAfterDelay(t, () -> {
                generator.getSteamTank().drain(1000, FluidAction.EXECUTE);

                PlantReadings plant = reactor.plantReadings();
                // Pressure peaks are collected from ticks 300 to 349, before the stop. Loop peaks
                // are collected from 351 to 550, after it. Tick 350 is in neither window.
                if (tick >= 300 && tick < 350) {
                    before[2] = Math.max(before[2], plant.pressure());
                } else if (tick > 350 && tick <= 550) {
                    after[0] = Math.max(after[0], plant.hotLeg());
                    after[1] = Math.max(after[1], plant.pressurizerLevel());
                    after[2] = Math.max(after[2], plant.pressure());
                }
            });
        }

        helper.runAfterDelay(350L, () -> {
            PlantReadings plant = reactor.plantReadings();
            helper.assertTrue(plant.pwr(), "the reactor runs pressurized");
            // Both flows must be above 20 mB/t, which shows that each pump really moves coolant
            // before the hot one is stopped.
            helper.assertTrue(reactor.getPrimaryLoop().flowOut() > 20.0,
                    "the hot leg pump draws hot primary, " + reactor.getPrimaryLoop().flowOut() + " mB/t");
            helper.assertTrue(reactor.getPrimaryLoop().flowIn() > 20.0,
                    "the cold leg pump returns it, " + reactor.getPrimaryLoop().flowIn() + " mB/t");
            helper.assertTrue(generator.getTotalCooled() > 1000,
                    "the steam generator cools it, " + generator.getTotalCooled() + " mB");
            helper.assertTrue(generator.getTotalSteam() > 500,
                    "and boils feedwater, " + generator.getTotalSteam() + " mB of steam");
            // The margin must be above 5.0 while both pumps run. It comes from the plant readings.
            helper.assertTrue(plant.subcooling() > 5.0f,
                    "the flowing loop stays subcooled, margin " + plant.subcooling());

            before[0] = plant.hotLeg();
            before[1] = plant.pressurizerLevel();
            // Stop the hot leg pump.
            helper.setBlock(HOT_MOTOR, Blocks.AIR);
        });

        helper.runAfterDelay(550L, () -> {
            // By tick 550, the last tick of the after window, the flow out of the core must have
            // fallen below 1 mB/t.
            helper.assertTrue(reactor.getPrimaryLoop().flowOut() < 1.0,
                    "no flow leaves the stopped hot leg, " + reactor.getPrimaryLoop().flowOut());
            // The hot leg must rise more than 10 degrees. For example, a reading of 300 at the
            // stop needs a peak above 310 within the window.
            helper.assertTrue(after[0] > before[0] + 10.0f,
                    "the core outlet heats up without flow: " + before[0] + " -> " + after[0] + " °C");
            helper.assertTrue(after[1] > before[1] + 0.05f,
                    "the swelling water surges into the pressurizer: " + before[1] + " -> " + after[1]);
            // The pressure after the stop is compared with the highest pressure in ticks 300 to
            // 349, not with a single reading. This means it must exceed the held level by more
            // than 5 bar.
            helper.assertTrue(after[2] > before[2] + 5.0f,
                    "and drives the pressure past what the heaters held: highest "
                            + before[2] + " bar before the stop, " + after[2] + " bar after");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_25x18x25", timeoutTicks = 700)
    public static void aBrokenHotLegDrainsTheVessel(GameTestHelper helper) {
        buildPlant(helper);
        ReactorBlockEntity reactor = (ReactorBlockEntity) helper.getBlockEntity(FissionTestBuilder.controllerAt(REACTOR));
        SteamGeneratorControllerBlockEntity generator = (SteamGeneratorControllerBlockEntity)
                helper.getBlockEntity(SteamGeneratorTestBuilder.controller(STEAM_GENERATOR));

        // Index 0 holds the core's coolant plus steam inventory at the break, and index 1 holds
        // the core temperature.
        double[] before = new double[2];
        helper.runAfterDelay(10L, () -> {
            reactor.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14000), FluidAction.EXECUTE);
            generator.getFeedTank().fill(new FluidStack(Fluids.WATER, 16000), FluidAction.EXECUTE);
            PwrModeTests.heat(reactor, 5.0);
        });
        for (int t = 11; t < 650; t++) {
            // Steam is drained every tick as in the first test, but nothing is recorded.
            helper.runAfterDelay(t, () -> generator.getSteamTank().drain(1000, FluidAction.EXECUTE));
        }

        helper.runAfterDelay(350L, () -> {
            // The check at tick 600 needs the level to fall below 1.0, so it must start at or
            // above it.
            helper.assertTrue(reactor.plantReadings().vesselLevel() >= 1.0f, "the core starts covered");
            before[0] = reactor.getCoolantAmount() + reactor.getSteamAmount();
            before[1] = reactor.getCoreTemperature();
            // A pipe in the hot leg gives way.
            helper.setBlock(new BlockPos(11, 3, 5), Blocks.AIR);
        });

        helper.runAfterDelay(600L, () -> {
            double inventory = reactor.getCoolantAmount() + reactor.getSteamAmount();
            // Between ticks 350 and 600, coolant plus steam must fall by more than 3000 mB, the
            // level must drop below full, and the core must heat by more than 20 degrees.
            helper.assertTrue(inventory < before[0] - 3000,
                    "the break drains the vessel: " + before[0] + " -> " + inventory + " mB");
            helper.assertTrue(reactor.plantReadings().vesselLevel() < 1.0f,
                    "until the core uncovers, level " + reactor.plantReadings().vesselLevel());
            helper.assertTrue(reactor.getCoreTemperature() > before[1] + 20.0,
                    "and the core heats up: " + before[1] + " -> " + reactor.getCoreTemperature() + " °C");
            helper.succeed();
        });
    }
}
