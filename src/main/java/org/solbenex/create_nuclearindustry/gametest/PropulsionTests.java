/*
 * Game tests for the propulsion engines: each test builds an engine in an empty template, fuels or
 * powers it directly, drives it with a redstone block placed on top of the controller, and checks
 * thrust, fuel use, nozzle state, failure or annihilation, ship lift, or formation inside
 * ponder-scene templates. The helpers `thermalEngine` and `antimatterEngine` place the controller
 * and delegate the straight segment-and-nozzle run to `engineLine`. Tests that fire an engine end
 * by cleaning up contamination through `ContaminationTests.clean`, and the burst test also trims
 * the contamination event ledger back to its starting size. Timed checks use `runAfterDelay` and
 * `succeedWhen` from the vanilla GameTest helper.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.energy.EnergyRegistry;
import org.solbenex.create_nuclearindustry.integration.sable.SableCompat;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionRegistry;
import org.solbenex.create_nuclearindustry.propulsion.block.RocketNozzleBlock;
import org.solbenex.create_nuclearindustry.propulsion.blockentity.AntimatterEngineBlockEntity;
import org.solbenex.create_nuclearindustry.propulsion.blockentity.ThermalEngineBlockEntity;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;

/**
 * Nuclear propulsion. The thermal engine is assembled and fired on hot primary
 * coolant and propellant fed straight into its tanks; the antimatter engine on
 * antimatter inserted into its chamber with a generator raising its field.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PropulsionTests {

    /**
     * Only the hot-coolant test uses this batch name; the firing tests use names built from
     * FIRING, and the quench and ponder tests name their own batches.
     */
    private static final String BATCH = "propulsion";
    /**
     * This is a test-relative position. With a WEST exhaust and 2 segments, the exchangers sit at
     * (5,6,6) and (4,6,6) and the nozzle at (3,6,6), which is the CONTROLLER.west(3) the stand
     * test reads.
     */
    private static final BlockPos CONTROLLER = new BlockPos(6, 6, 6);
    private static final String FIRING = "contamination_propulsion";

    // -------------------------------------------------------------------------
    // Assembly
    // -------------------------------------------------------------------------

    /**
     * Lays an engine out: the controller, {@code segments} exchangers along the
     * exhaust axis, and a nozzle on the end.
     */
    static void thermalEngine(GameTestHelper helper, BlockPos controller, Direction exhaust, int segments) {
        // The controller's FACING is set to the exhaust direction, and engineLine extends the line
        // from the controller in that same direction, so the two always agree.
        helper.setBlock(controller, PropulsionRegistry.THERMAL_ENGINE.get()
                .defaultBlockState().setValue(BlockStateProperties.FACING, exhaust));
        engineLine(helper, controller, exhaust, segments,
                PropulsionRegistry.THERMAL_EXCHANGER.get().defaultBlockState(),
                PropulsionRegistry.THERMAL_NOZZLE.get().defaultBlockState());
    }

    static void antimatterEngine(GameTestHelper helper, BlockPos controller, Direction exhaust, int coils) {
        helper.setBlock(controller, PropulsionRegistry.ANTIMATTER_ENGINE.get()
                .defaultBlockState().setValue(BlockStateProperties.FACING, exhaust));
        engineLine(helper, controller, exhaust, coils,
                PropulsionRegistry.MAGNETIC_COIL.get().defaultBlockState(),
                PropulsionRegistry.MAGNETIC_NOZZLE.get().defaultBlockState());
    }

    /**
     * Steps `at` one block per segment away from the controller, then places the nozzle one block
     * past the last segment. With `segments` 0 or negative, the loop does nothing and the nozzle
     * lands directly against the controller.
     */
    private static void engineLine(GameTestHelper helper, BlockPos controller, Direction exhaust,
                                   int segments, BlockState segment, BlockState nozzle) {
        BlockPos at = controller;
        for (int i = 0; i < segments; i++) {
            at = at.relative(exhaust);
            // Each pillar segment takes the exhaust's axis, for example X for WEST and Y for DOWN,
            // so the segments line up along the exhaust run.
            helper.setBlock(at, segment.setValue(RotatedPillarBlock.AXIS, exhaust.getAxis()));
        }
        helper.setBlock(at.relative(exhaust),
                nozzle.setValue(BlockStateProperties.FACING, exhaust));
    }

    /**
     * Fills the engine's hot primary and propellant tanks directly.
     */
    static void fuel(ThermalEngineBlockEntity engine, int hotPrimary, Fluid propellant, int amount) {
        // Both fills use EXECUTE, so they commit. The amounts each fill returns are ignored, so
        // anything the tanks refuse is dropped without notice.
        engine.fluids().fill(
                new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), hotPrimary),
                IFluidHandler.FluidAction.EXECUTE);
        engine.fluids().fill(new FluidStack(propellant, amount), IFluidHandler.FluidAction.EXECUTE);
    }

    // -------------------------------------------------------------------------
    // Ignition
    // -------------------------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", batch = FIRING + "_stand", timeoutTicks = 100)
    public static void aThermalEngineFiresOnItsTestStand(GameTestHelper helper) {
        // The horizontal test stand: the controller points the exhaust west.
        var exhaust = Direction.WEST;

        thermalEngine(helper, CONTROLLER, exhaust, 2);
        // assertTrue throws when the check fails, so the lines after it only run with a non-null
        // engine.
        var engine = AcceleratorTestBuilder.entity(helper, CONTROLLER, ThermalEngineBlockEntity.class);
        helper.assertTrue(engine != null, "no engine");
        fuel(engine, 4000, AllNuclearFluids.HYDROGEN.get(), 4000);

        // The redstone block on top of the controller is the firing signal. Replacing it with air
        // at the 30-tick check is what the 40-tick check relies on to see thrust drop to 0.
        helper.setBlock(CONTROLLER.above(), Blocks.REDSTONE_BLOCK);
        // Both delays count from when they are scheduled at test start. The checks run at tick 30
        // and tick 40, which leaves 10 ticks without a signal before the second one.
        helper.runAfterDelay(30, () -> {
            helper.assertTrue(engine.isFormed() && engine.segments() == 2,
                    "the engine forms with 2 segments: " + engine.segments());
            helper.assertTrue(engine.thrust() > 0, "it fires at full throttle");
            helper.assertTrue(engine.propellantTank().getFluidAmount() < 4000, "burning its propellant");
            helper.assertTrue(engine.coldTank().getFluidAmount() > 0, "and handing the primary back cold");

            // CONTROLLER.west(3) is the nozzle position for 2 segments: the controller, then
            // exchangers at west(1) and west(2), then the nozzle.
            helper.assertTrue(helper.getBlockState(CONTROLLER.west(3))
                            .getValue(RocketNozzleBlock.LIT),
                    "with its nozzle lit");
            var reading = engine.plantSample();
            helper.assertTrue(reading.kind() == TargetKind.THERMAL_ENGINE
                    && reading.value(0) > 0, "the control room reads its thrust");

            helper.setBlock(CONTROLLER.above(), Blocks.AIR);
        });
        // This task runs 10 ticks after the signal was removed, and it cleans up before asserting
        // so the area is swept even if the thrust check fails.
        helper.runAfterDelay(40, () -> {
            // Sweep away the contamination the firing left behind.
            ContaminationTests.clean(helper, 3);
            helper.assertTrue(engine.thrust() == 0, "without a signal it stops");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void aThermalEngineNeedsHotCoolant(GameTestHelper helper) {
        // No hot primary: the exchangers have nothing to give, and nothing is burnt.
        thermalEngine(helper, CONTROLLER, Direction.WEST, 2);
        var engine = AcceleratorTestBuilder.entity(helper, CONTROLLER, ThermalEngineBlockEntity.class);
        helper.assertTrue(engine != null, "no engine");
        // A zero-amount hot primary stack goes in. The propellant check then demands exactly the
        // 4000 filled, so any consumption at all fails the test.
        fuel(engine, 0, AllNuclearFluids.HYDROGEN.get(), 4000);
        helper.setBlock(CONTROLLER.above(), Blocks.REDSTONE_BLOCK);
        helper.runAfterDelay(30, () -> {
            helper.assertTrue(engine.isFormed(), "the engine forms");
            helper.assertTrue(engine.thrust() == 0 && engine.propellantTank().getFluidAmount() == 4000,
                    "without hot primary it has no heat and does not fire");
            helper.succeed();
        });
    }

    // -------------------------------------------------------------------------
    // Radioactivity
    // -------------------------------------------------------------------------

    /**
     * A nozzle worn almost to the limit fails once the engine fires.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = FIRING + "_burst", timeoutTicks = 100)
    public static void aWornOutNozzleBlowsUp(GameTestHelper helper) {
        ContaminationData data = ContaminationData.get(helper.getLevel());
        // The ledger size is recorded before the engine is built, so the cleanup below removes
        // only the events added after this point.
        int events = data.events().size();

        thermalEngine(helper, CONTROLLER, Direction.WEST, 2);
        var engine = AcceleratorTestBuilder.entity(helper, CONTROLLER, ThermalEngineBlockEntity.class);
        helper.assertTrue(engine != null, "no engine");
        // Water is used as the propellant here, together with a full 4000 of hot primary.
        fuel(engine, 4000, Fluids.WATER, 4000);
        engine.wearForTest(0.9999, 2500.0);
        helper.setBlock(CONTROLLER.above(), Blocks.REDSTONE_BLOCK);
        // succeedWhen retries the lambda each tick until it stops throwing or the 100-tick timeout
        // ends. The ledger trimming and cleaning after the assert only run on the attempt where
        // the failure is seen. The isRemoved check also accepts a block entity that is gone
        // entirely.
        helper.succeedWhen(() -> {
            helper.assertTrue(engine.failed() || engine.isRemoved(),
                    "the overheated nozzle has not failed: wear " + engine.wear());
            // Drop the events this test added to the ledger.
            while (data.events().size() > events) {
                data.events().removeLast();
            }
            ContaminationTests.clean(helper, 3); // the burst left its mark
        });
    }

    // -------------------------------------------------------------------------
    // Antimatter
    // -------------------------------------------------------------------------

    /**
     * Two nanograms of antimatter drive the engine far harder than the thermal one.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = FIRING + "_antimatter", timeoutTicks = 100)
    public static void anAntimatterEngineOutpullsTheThermalOne(GameTestHelper helper) {
        antimatterEngine(helper, CONTROLLER, Direction.WEST, 6);
        // The creative generator goes directly under the controller, the position the quench test
        // later clears to cut power.
        helper.setBlock(CONTROLLER.below(), EnergyRegistry.CREATIVE_RF_GENERATOR.get());
        var engine = AcceleratorTestBuilder.entity(helper, CONTROLLER, AntimatterEngineBlockEntity.class);
        helper.assertTrue(engine != null, "no engine");

        // At tick 10 the field is checked first, then 2.0 is inserted, then the signal is applied,
        // so the chamber is loaded before firing starts.
        helper.runAfterDelay(10, () -> {
            helper.assertTrue(engine.powered(), "the generator raises the coils' field");
            helper.assertTrue(engine.insert(2.0, false) == 2.0, "the chamber takes 2 ng");
            helper.setBlock(CONTROLLER.above(), Blocks.REDSTONE_BLOCK);
        });
        // Twenty ticks after ignition, thrust must exceed 10,000 and the stored amount must have
        // fallen below the 2.0 inserted.
        helper.runAfterDelay(30, () -> {
            helper.assertTrue(engine.thrust() > 10_000, "an antimatter engine pushes hard: " + engine.thrust());
            helper.assertTrue(engine.stored() < 2.0, "burning its antimatter");
            helper.setBlock(CONTROLLER.above(), Blocks.AIR);
            ContaminationTests.clean(helper, 3);
            helper.succeed();
        });
    }

    /**
     * With the generator gone and the stored energy drained, the chamber loses its
     * field and its antimatter annihilates.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "propulsion_quench", timeoutTicks = 300)
    public static void aStarvedAntimatterEngineAnnihilates(GameTestHelper helper) {
        // listen() runs before anything is built and before the baseline count is taken below.
        AntimatterTestBuilder.listen();
        antimatterEngine(helper, CONTROLLER, Direction.WEST, 2);
        helper.setBlock(CONTROLLER.below(), EnergyRegistry.CREATIVE_RF_GENERATOR.get());
        var engine = AcceleratorTestBuilder.entity(helper, CONTROLLER, AntimatterEngineBlockEntity.class);
        helper.assertTrue(engine != null, "no engine");

        // The baseline counts blasts within 16 blocks of the controller, so the success check only
        // passes on a rise above it.
        int before = AntimatterTestBuilder.blastsNear(helper, CONTROLLER, 16);
        helper.runAfterDelay(10, () -> {
            // The check only requires some antimatter to be accepted, not the full 0.5.
            helper.assertTrue(engine.insert(0.5, false) > 0, "the chamber takes antimatter");

            // The generator is removed first and the stored energy drained after, so no power
            // source and no reserve remain to hold the field.
            helper.setBlock(CONTROLLER.below(),
                    net.minecraft.world.level.block.Blocks.AIR);

            engine.drainEnergyForTest();
        });
        // This is retried each tick until the blast count rises or the 300-tick timeout fails the
        // test.
        helper.succeedWhen(() -> helper.assertTrue(AntimatterTestBuilder.blastsNear(helper, CONTROLLER, 16) > before,
                "the chamber's antimatter should annihilate after the quench"));
    }

    // -------------------------------------------------------------------------
    // Thrust on a ship
    // -------------------------------------------------------------------------

    /**
     * An engine pointing down, assembled into a Sable ship, lifts the ship. Passes
     * without checking anything when Sable is not present.
     */
    @GameTest(template = "gametest/empty_41x9x41", batch = FIRING + "_ship", timeoutTicks = 200)
    public static void aThermalEngineLiftsItsShip(GameTestHelper helper) {
        // Without Sable the test succeeds immediately, so nothing else in it runs.
        if (!SableCompat.isActive()) {
            helper.succeed();
            return;
        }
        // This is the centre of the 41x9x41 template, leaving room around the ship.
        BlockPos controller = new BlockPos(20, 6, 20);
        // With exhaust DOWN and 2 segments, the exchangers sit at y 5 and 4 and the nozzle at y 3,
        // so below(3) is the nozzle.
        thermalEngine(helper, controller, Direction.DOWN, 2);
        helper.setBlock(controller.above(), Blocks.REDSTONE_BLOCK);
        var engine = AcceleratorTestBuilder.entity(helper, controller, ThermalEngineBlockEntity.class);
        helper.assertTrue(engine != null, "no engine");
        fuel(engine, 8000, AllNuclearFluids.HYDROGEN.get(), 8000);

        // After 5 ticks, the ship is assembled between the nozzle at below(3) and the redstone
        // block at above(), which covers the whole engine and its signal.
        helper.runAfterDelay(5, () -> {
            var ship = AeronauticsShips.assemble(
                    helper,
                    controller.below(3),
                    controller.above());

            helper.assertTrue(ship != null, "no ship assembled");
            // Four ticks after assembly, velocity, mass and thrust are read into locals before
            // ship.remove(), so the asserts use those values and the ship is removed even when an
            // assert fails.
            helper.runAfterDelay(4, () -> {
                double vy = ship.velocity().y;
                double mass = ship.mass();
                var aboard = ship.find(ThermalEngineBlockEntity.class);
                // When no thermal engine is found aboard, thrust counts as 0, and the "fires"
                // assert fails.
                double thrust = aboard == null ? 0 : aboard.thrust();
                ship.remove();

                ContaminationTests.clean(helper, 4);
                helper.assertTrue(thrust > 0, "the engine aboard fires");
                helper.assertTrue(vy > 1.0,
                        "pointing down, it lifts the ship: vertical speed " + vy + ", mass " + mass + ", thrust " + thrust);
                helper.succeed();
            });
        });
    }

    // -------------------------------------------------------------------------
    // The scenes
    // -------------------------------------------------------------------------

    @GameTest(template = "gametest/nuclear_thermal_engine_ponder", batch = "propulsion_ponder", timeoutTicks = 60)
    public static void theThermalEngineSceneForms(GameTestHelper helper) {
        // The engine in the scene template sits at (1,2,2). The check retries until it has formed
        // with 3 segments or the 60-tick timeout ends.
        helper.succeedWhen(() -> {
            var engine = AcceleratorTestBuilder.entity(helper, new BlockPos(1, 2, 2), ThermalEngineBlockEntity.class);
            helper.assertTrue(engine != null && engine.isFormed() && engine.segments() == 3,
                    "the scene's engine forms with three segments: " + (engine == null ? "none" : engine.segments()));
        });
    }

    @GameTest(template = "gametest/antimatter_engine_ponder", batch = "propulsion_ponder", timeoutTicks = 60)
    public static void theAntimatterEngineSceneForms(GameTestHelper helper) {
        helper.succeedWhen(() -> {
            var engine = AcceleratorTestBuilder.entity(helper, new BlockPos(1, 2, 2), AntimatterEngineBlockEntity.class);
            // This passes only when all four conditions hold at once: present, formed, 4 coil
            // segments and powered.
            helper.assertTrue(engine != null && engine.isFormed() && engine.segments() == 4 && engine.powered(),
                    "the scene's engine forms with four coils and its field up");
        });
    }
}
