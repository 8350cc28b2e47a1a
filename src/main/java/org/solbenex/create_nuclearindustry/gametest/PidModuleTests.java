package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.PidController;
import org.solbenex.create_nuclearindustry.reactor.block.RedstonePortMode;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorRedstonePortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator;

/**
 * Tests for the control desk's PID controller module: it drives the reactor's
 * rods from the desk, lets go of them in standby and on a SCRAM, and its loop
 * survives a save.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PidModuleTests {

    /**
     * The desk sits inside the reactor template, clear of the structure FissionTestBuilder places.
     */
    private static final BlockPos DESK = new BlockPos(7, 1, 7);

    /** A tuning that moves the loop quickly within the test. */
    private static final PidController.Tuning QUICK = new PidController.Tuning(1.5, 1.0, 0.0, 0.0, 0.0);

    /**
     * The facing is set to north; the panel's state needs a facing before its block entity is read
     * back.
     */
    private static ControlDeskBlockEntity desk(GameTestHelper helper) {
        helper.setBlock(DESK, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        return (ControlDeskBlockEntity) helper.getBlockEntity(DESK);
    }

    /** Insert a controller, set what it drives and which reactor it watches. */
    private static ControlModule controller(GameTestHelper helper, ControlDeskBlockEntity desk,
                                             ModuleFunction function, int setting) {
        // Slot 0 is used throughout these tests; press and module read the same slot.
        desk.insert(0, ModuleType.CONTROLLER);
        CompoundTag config = new ControlModule(ModuleType.CONTROLLER).withFunction(function).withSetting(setting)
                .writeConfig(helper.getLevel().registryAccess());
        desk.configure(0, config);
        // The target is the reactor controller's absolute position in this dimension, so the
        // module can find the reactor.
        desk.setTarget(GlobalPos.of(helper.getLevel().dimension(),
                helper.absolutePos(FissionTestBuilder.CONTROLLER)));
        return desk.module(0);
    }

    /** Whether the rod target falls on whole segments of the core's inner height. */
    private static boolean wholeSegments(ReactorBlockEntity reactor, float target) {
        // A missing structure gives height 0, and a height of 0 makes the check false.
        int height = reactor.getStructure().map(ReactorStructureValidator.ReactorStructure::innerHeight).orElse(0);
        float segments = target * height;
        // For example, a target of 0.5 with an inner height of 4 is 2 segments; 1e-4 allows float
        // rounding.
        return height > 0 && Math.abs(segments - Math.round(segments)) < 1e-4f;
    }

    /**
     * AUTO_POWER holds a share of the rated power: demanding half on a cold
     * core takes the rods out, and the Withdraw rods ports follow.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void autoPowerWithdrawsRodsFromAColdCore(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        ControlDeskBlockEntity desk = desk(helper);
        // Five ticks give the reactor time to form before the module is set up.
        helper.runAfterDelay(5, () -> {
            ControlModule module = controller(helper, desk, ModuleFunction.AUTO_POWER, 50);
            helper.assertTrue(module != null && module.isController() && module.engaged(), "a controller in automatic");
            helper.assertTrue(Math.abs(module.setpoint() - 50) < 1e-3, "holding 50% of the rated power, got " + module.setpoint());
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            float target = reactor.getRodTarget();
            // A cold core is below 50% of its rated power, so the loop pulls rods out and the
            // target stays below 1.
            helper.assertTrue(target >= 0f && target < 1f, "a cold core below half its rated power gets its rods out, target " + target);
            helper.assertTrue(wholeSegments(reactor, target), "in whole rod segments, got " + target);
            helper.assertTrue(ReactorRedstonePortBlockEntity.signalFor(RedstonePortMode.ROD_WITHDRAW, reactor) == 15,
                    "so the Withdraw rods ports drive the pistons");
            ControlModule module = desk.module(0);
            helper.assertTrue(module != null && Math.abs(module.demand() - target) < 1e-4, "the module shows its demand");
        });
    }

    /**
     * AUTO_TEMPERATURE holds a core temperature: a hot core with its rods out
     * gets its rods in, the first step takes over without a bump, and the
     * demand lands on whole segments.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void autoTemperatureInsertsRodsIntoAHotCore(GameTestHelper helper) {
        FissionTestBuilder.build(helper, false);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        ControlDeskBlockEntity desk = desk(helper);
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            ControlModule module = controller(helper, desk, ModuleFunction.AUTO_TEMPERATURE, 0);
            reactor.setRodTarget(0f);
            // 2000 of outside heat pushes the core above the 1000 checked below, well over a
            // setpoint of 0.
            reactor.getPhysicsSimulator().applyExternalHeat(2000.0);

            LinkedTarget.Resolved target = desk.consoleTarget();
            MonitorReading sample = MonitorReading.sample(target);
            helper.assertTrue(sample.value(0) > 1000f, "a hot core, got " + sample.value(0));
            // The first step starts from the current rod target of 0, so no jump is allowed on
            // takeover.
            module.control(target, sample, 1.0, QUICK); // the first step: takeover
            helper.assertTrue(reactor.getRodTarget() == 0f, "the first step takes over without a bump");
            // A few more steps drive the rods in.
            for (int i = 0; i < 3; i++) module.control(target, sample, 1.0, QUICK);

            float rods = reactor.getRodTarget();
            helper.assertTrue(rods > 0f, "too hot: the controller asks for the rods in, got " + rods);
            helper.assertTrue(wholeSegments(reactor, rods), "in whole rod segments, got " + rods);
            helper.assertTrue(ReactorRedstonePortBlockEntity.signalFor(RedstonePortMode.ROD_INSERT, reactor) == 15,
                    "the empty channel is below the target: Insert rods ports light up");
            helper.succeed();
        });
    }

    /**
     * Standby and SCRAM both let go of the rods: a disengaged controller asks
     * for nothing, and a SCRAM overrides whatever the loop demands.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void standbyAndScramLetGoOfTheRods(GameTestHelper helper) {
        FissionTestBuilder.build(helper, false);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        ControlDeskBlockEntity desk = desk(helper);
        helper.runAfterDelay(5, () -> {
            ControlModule module = controller(helper, desk, ModuleFunction.AUTO_TEMPERATURE, 0);
            reactor.setRodTarget(0f);
            reactor.getPhysicsSimulator().applyExternalHeat(2000.0);
            LinkedTarget.Resolved target = desk.consoleTarget();
            MonitorReading sample = MonitorReading.sample(target);

            // In standby the controller must leave the rod target at 0 and report a negative
            // demand, meaning it asks for nothing.
            module.withEngaged(false);
            for (int i = 0; i < 4; i++) module.control(target, sample, 1.0, QUICK);
            helper.assertTrue(reactor.getRodTarget() == 0f, "in standby the rods are left alone");
            helper.assertTrue(module.demand() < 0f, "and the module asks for nothing");

            module.withEngaged(true);
            // Engaged again but SCRAMed; the SCRAM must still hold the rods at 0.
            reactor.setManualScram(true);
            for (int i = 0; i < 4; i++) module.control(target, sample, 1.0, QUICK);
            helper.assertTrue(reactor.getRodTarget() == 0f, "a SCRAM overrides the controller, which lets go");

            // The SCRAM is reset before finishing.
            reactor.resetScram();
            helper.succeed();
        });
    }

    /**
     * The loop survives a save: a module read back keeps its demand and steps
     * exactly like the original, and a config without the engaged flag comes
     * back in automatic. A click raises the setpoint by 5 and a sneak-click
     * lowers it again.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void theLoopSurvivesSavingAndPressesStepTheSetpoint(GameTestHelper helper) {
        FissionTestBuilder.build(helper, false);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        ControlDeskBlockEntity desk = desk(helper);
        helper.runAfterDelay(5, () -> {
            ControlModule module = controller(helper, desk, ModuleFunction.AUTO_TEMPERATURE, 0);
            reactor.setRodTarget(0f);
            reactor.getPhysicsSimulator().applyExternalHeat(2000.0);
            LinkedTarget.Resolved target = desk.consoleTarget();
            MonitorReading sample = MonitorReading.sample(target);
            // A few steps first, so the saved module carries a running loop.
            for (int i = 0; i < 3; i++) module.control(target, sample, 1.0, QUICK);

            RegistryAccess registries = helper.getLevel().registryAccess();
            ControlModule copy = ControlModule.read(module.write(registries), registries);
            helper.assertTrue(copy != null && copy.isController() && Math.abs(copy.demand() - module.demand()) < 1e-6,
                    "the demand is saved");
            // The rods are set to the module's demand first, so the original and the copy both
            // step from the same reactor state.
            reactor.setRodTarget(module.demand()); // apply the module's demand to the reactor
            module.control(target, sample, 1.0, QUICK);
            copy.control(target, sample, 1.0, QUICK);
            helper.assertTrue(Math.abs(copy.demand() - module.demand()) < 1e-6, "and the loop carries on exactly where it was");

            CompoundTag old = module.writeConfig(registries);
            // Without the Engaged key the module must load as engaged, so older saves keep running
            // automatically.
            old.remove("Engaged");
            ControlModule legacy = ControlModule.read(old, registries);
            helper.assertTrue(legacy != null && legacy.engaged(), "a module saved before standby existed is in automatic");

            int before = module.setting();
            // The boolean is the sneak flag: false raises the setting by 5 and true lowers it by
            // 5.
            desk.press(0, false);
            helper.assertTrue(desk.module(0).setting() == before + 5, "a click raises the setpoint");
            desk.press(0, true);
            helper.assertTrue(desk.module(0).setting() == before, "a sneak-click lowers it");
            helper.succeed();
        });
    }
}
