/*
 * Game tests that link a control desk to a formed reactor and check the pressurizer levers, the
 * automatic pressure controller and a relief lamp against the primary loop. Each test builds the
 * reactor and fills it at tick 5, then places the desk at tick 10 or later, so the controller the
 * desk targets already holds coolant. The tests then check the loop's flags and plant readings.
 * The desk is made inside a scheduled lambda, so it is kept in a one-element array that later
 * checks can read.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PlantReadings;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;

/**
 * The pressurizer seen from the desk: its levers and controller work on a
 * pwr with a pressurizer and stay dark and do nothing on a reactor without one.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PressurizerDeskTests {

    /**
     * The builder's origin, passed to its pressurizer placement so the vessel sits against the
     * same structure the builder lays out.
     */
    private static final BlockPos ORIGIN = FissionTestBuilder.ORIGIN;
    /**
     * Relative test position of the desk; only the controller's position is turned into an
     * absolute one when the desk is linked.
     */
    private static final BlockPos DESK = new BlockPos(8, 1, 8);

    /** A formed pwr with a pressurizer, brought up to hot zero power. */
    private static ReactorBlockEntity pressurizedReactor(GameTestHelper helper) {
        // The structure and pressurizer go down first, and the controller is fetched only after
        // them from the built structure.
        FissionTestBuilder.build(helper);
        FissionTestBuilder.pressurizer(helper, ORIGIN, 4, 2);
        var reactor = FissionTestBuilder.controller(helper);
        // Filling waits five ticks, and every desk in these tests is placed at tick 10 or later,
        // so it always links to a filled loop; anything short of the full 14,000 fails at once.
        helper.runAfterDelay(5, () -> {
            int filled = reactor.fillCoolant(
                    new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000),
                    IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(filled == 14_000,
                    "the reactor takes the primary coolant, took " + filled);
            PwrModeTests.heat(reactor, 0.0);
        });
        return reactor;
    }

    /** A desk holding the given modules and linked to the controller. */
    private static ControlDeskBlockEntity desk(GameTestHelper helper,
                                               ModuleType[] types,
                                               ModuleFunction[] functions) {
        helper.setBlock(DESK, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        var desk = (ControlDeskBlockEntity) helper.getBlockEntity(DESK);
        // Types and functions are read pairwise by slot index, so slot n gets types[n] configured
        // with functions[n], and functions must be at least as long as types.
        for (int slot = 0; slot < types.length; slot++) {
            desk.insert(slot, types[slot]);
            // Each config is built from a fresh ControlModule and written with the level's
            // registry access, then applied to the slot the module was just inserted into.
            var config = new ControlModule(types[slot]).withFunction(functions[slot])
                    .writeConfig(helper.getLevel().registryAccess());
            desk.configure(slot, config);
        }
        // The target pairs this level's dimension with the controller's absolute position, so the
        // desk addresses the reactor this test built.
        desk.setTarget(GlobalPos.of(helper.getLevel().dimension(),
                helper.absolutePos(FissionTestBuilder.CONTROLLER)));
        return desk;
    }

    private static ControlDeskBlockEntity lever(GameTestHelper helper, ModuleFunction function) {
        return desk(helper, new ModuleType[]{ModuleType.LEVER},
                new ModuleFunction[]{function});
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void theHeatersLeverRaisesThePressure(GameTestHelper helper) {
        var reactor = pressurizedReactor(helper);
        var desk = new ControlDeskBlockEntity[1];

        helper.runAfterDelay(10, () -> {
            desk[0] = lever(helper, ModuleFunction.PZR_HEATERS);
            helper.assertTrue(desk[0].module(0).active(),
                    "the lever works on a reactor with a pressurizer");
            // press returns true when the click acted; the test without a pressurizer expects
            // false from the same call.
            helper.assertTrue(desk[0].press(0, false), "a click throws it");
            helper.assertTrue(reactor.getPrimaryLoop().backupHeatersHeld(),
                    "the desk holds the backup heaters on");
        });

        helper.succeedWhen(() -> {
            // succeedWhen polls from the start, while desk[0] is still null until tick 10; the
            // null check makes those early polls fail the assertion instead of throwing.
            helper.assertTrue(desk[0] != null && desk[0].module(0).shown() > 0.5F,
                    "the lever shows on");
            helper.assertTrue(reactor.getPrimaryLoop().heatersRunning(),
                    "every heater runs");
            float pressure = reactor.plantReadings().pressure();
            // Eight bar above the setpoint is the margin the heaters must pass while the desk
            // holds them on.
            helper.assertTrue(pressure > PwrConfig.pressureSetpoint + 8.0,
                    "past where the automatic heaters would stop, reading " + pressure);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void theSprayLeverLowersThePressure(GameTestHelper helper) {
        var reactor = pressurizedReactor(helper);

        // Keep topping up the loop with water every tick.
        for (int t = 6; t < 300; t++) {
            // Each of the 294 scheduled ticks, 6 through 299, adds 4 units, up to 1,176 on top of
            // the 14,000 fill.
            helper.runAfterDelay(t, () -> reactor.fillCoolant(
                    new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 4),
                    IFluidHandler.FluidAction.EXECUTE));
        }

        var desk = new ControlDeskBlockEntity[1];
        // Checked at tick 30, well after the fill, so the first assertion sees the loop with no
        // desk orders yet.
        helper.runAfterDelay(30, () -> {
            helper.assertFalse(reactor.getPrimaryLoop().spraying(),
                    "no spray at the setpoint on its own");
            desk[0] = lever(helper, ModuleFunction.PZR_SPRAY);
            helper.assertTrue(desk[0].press(0, false), "a click throws the spray lever");
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(desk[0] != null && reactor.getPrimaryLoop().sprayHeld(),
                    "the desk holds the spray open");
            helper.assertTrue(reactor.getPrimaryLoop().spraying(),
                    "the spray runs with the cold leg flowing");
            float pressure = reactor.plantReadings().pressure();
            // Twenty bar below the setpoint, reached while the spray is held open.
            helper.assertTrue(pressure < PwrConfig.pressureSetpoint - 20.0,
                    "it condenses the steam bubble, even against the automatic heaters, reading "
                            + pressure);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 1_100)
    public static void automaticPressureSettlesAtItsSetpoint(GameTestHelper helper) {
        var reactor = pressurizedReactor(helper);

        // 56 per cent of a 250 bar range: 140 bar.
        int setting = 56;
        float setpoint = setting * 250.0F / 100.0F;

        var desk = new ControlDeskBlockEntity[1];
        helper.runAfterDelay(10, () -> {
            desk[0] = desk(helper, new ModuleType[]{ModuleType.CONTROLLER},
                    new ModuleFunction[]{ModuleFunction.AUTO_PRESSURE});
            var module = desk[0].module(0);
            helper.assertTrue(module.isController() && module.engaged(),
                    "a pressure controller in automatic");
            // Before it is reconfigured, the controller's setpoint comes from the plant and must
            // lie within 1.5 bar of the configured pressurizer setpoint.
            helper.assertTrue(Math.abs(module.setpoint() - PwrConfig.pressureSetpoint) < 1.5,
                    "it starts at the pressurizer's own setpoint, " + module.formatSetpoint());

            // Raised from the desk, as a player would.
            desk[0].configure(0, new ControlModule(ModuleType.CONTROLLER)
                    .withFunction(ModuleFunction.AUTO_PRESSURE).withSetting(setting)
                    .writeConfig(helper.getLevel().registryAccess()));
            // The new config replaces the slot's old one; a 0.001 tolerance works because 56 * 250
            // / 100 gives exactly 140.0 in float.
            helper.assertTrue(Math.abs(desk[0].module(0).setpoint() - 140.0F) < 0.001,
                    "now set to 140 bar, " + desk[0].module(0).formatSetpoint());
        });

        // Checked every ten ticks from tick 900 to tick 1050.
        for (int t = 900; t <= 1_050; t += 10) {
            // Sixteen checks, at t = 900, 910, ..., 1050; each needs loop control on and a reading
            // between 137 and 143 bar.
            helper.runAfterDelay(t, () -> {
                var loop = reactor.getPrimaryLoop();
                helper.assertTrue(loop.pressureControlled(),
                        "the controller drives the heaters and spray");
                float pressure = reactor.plantReadings().pressure();
                helper.assertTrue(Math.abs(pressure - setpoint) < 3.0F,
                        "the pressure holds near " + setpoint + " bar, reading " + pressure);
            });
        }

        // Holding 140 bar takes some heat against the pressurizer's losses.
        helper.runAfterDelay(1_060, () -> {
            var module = desk[0].module(0);
            // Demand must sit in the range 0 up to but not including 0.5.
            helper.assertTrue(module.demand() >= 0.0F && module.demand() < 0.5F,
                    "holding it takes some heat against the pressurizer's losses, output "
                            + module.demand());
            // Succeeds at tick 1,060, after all sixteen checks and inside the 1,100-tick timeout.
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void aReactorWithoutAPressurizerIgnoresThem(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        var reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(10, () -> {
            // The builder alone gives a formed reactor; with no pressurizer call, hasPressurizer
            // is false.
            helper.assertTrue(reactor.isFormed() && !reactor.hasPressurizer(),
                    "a formed reactor without a pressurizer");

            // Slots 0 to 3 hold two levers, a controller and a lamp, each given a pressurizer
            // function.
            var desk = desk(helper,
                    new ModuleType[]{ModuleType.LEVER, ModuleType.LEVER,
                            ModuleType.CONTROLLER, ModuleType.LAMP},
                    new ModuleFunction[]{ModuleFunction.PZR_HEATERS, ModuleFunction.PZR_SPRAY,
                            ModuleFunction.AUTO_PRESSURE, ModuleFunction.LAMP_RELIEF_OPEN});

            // Without a pressurizer the modules stay dark and do nothing.
            for (int slot = 0; slot < 4; slot++) {
                var module = desk.module(slot);
                helper.assertTrue(module != null && !module.active(),
                        module.function() + " shows dark");
                // Every press must return false, unlike the true the lever tests expect.
                helper.assertFalse(desk.press(slot, false),
                        module.function() + " does nothing when clicked");
            }
        });

        helper.runAfterDelay(50, () -> {
            var loop = reactor.getPrimaryLoop();
            // Read at tick 50, forty ticks after the clicks, so a late order would also show here.
            helper.assertFalse(loop.backupHeatersHeld() || loop.sprayHeld()
                            || loop.pressureControlled(),
                    "the loop got no orders");
            // A reference comparison: the reactor must hand back the NONE constant itself.
            helper.assertTrue(reactor.plantReadings() == PlantReadings.NONE,
                    "and the reactor still boils its water directly");
            helper.succeed();
        });
    }
}
