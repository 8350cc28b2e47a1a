package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollOptionBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.controlroom.AlarmMetric;
import org.solbenex.create_nuclearindustry.controlroom.ControlMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.NuclearAlarmBlock;
import org.solbenex.create_nuclearindustry.controlroom.NuclearAlarmBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.block.RedstonePortMode;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorRedstonePortBlockEntity;

/**
 * The control room in the game: a monitor showing a reactor, a desk pressing
 * its rods, an alarm sounding at a threshold, and the links they follow.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ControlRoomTests {

    private static final BlockPos PANEL = new BlockPos(7, 1, 7);
    private static final BlockPos ALARM = new BlockPos(9, 1, 7);

    /**
     * It does not matter which part of the reactor you click: the link goes to
     * its controller, and that controller is a reactor target.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void linkerResolvesAnyReactorBlockToItsController(GameTestHelper helper) {
        // The builder places the fission multiblock; it forms over later ticks, so the checks go
        // in succeedWhen and are retried until they hold.
        FissionTestBuilder.build(helper);
        ReactorBlockEntity controller = FissionTestBuilder.controller(helper);

        helper.succeedWhen(() -> {
            helper.assertTrue(controller.isFormed(), "reactor should form");
            // A wall casing, not the controller.
            BlockPos shell = helper.absolutePos(FissionTestBuilder.WALL_CASING);
            // The link is taken from the clicked casing, and the test expects the controller's
            // position, not the casing's.
            BlockPos linked = LinkedTarget.linkPosFor(helper.getLevel(), shell);
            helper.assertTrue(linked.equals(controller.getBlockPos()),
                    "a click on the shell links the controller, got " + linked);
            helper.assertTrue(LinkedTarget.kindAt(helper.getLevel(), linked) == TargetKind.REACTOR,
                    "and it is a reactor");
        });
    }

    /** A block of no multiblock watches where it stands. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void linkerOnAPlainBlockWatchesRadiation(GameTestHelper helper) {
        BlockPos stone = new BlockPos(10, 1, 10);
        helper.setBlock(stone, Blocks.STONE);

        // For a block outside any multiblock, the link position is the clicked position itself.
        BlockPos absolute = helper.absolutePos(stone);
        helper.assertTrue(LinkedTarget.linkPosFor(helper.getLevel(), absolute).equals(absolute),
                "a plain block links itself");
        helper.assertTrue(LinkedTarget.kindAt(helper.getLevel(), absolute) == TargetKind.AREA,
                "and watches the radiation");

        // resolve takes the level, the watcher's position and the linked GlobalPos; here the
        // watcher and the target are the same block.
        LinkedTarget.Resolved resolved = LinkedTarget.resolve(helper.getLevel(), absolute, global(helper, stone));
        helper.assertTrue(resolved instanceof LinkedTarget.Area, "it resolves to an area, got " + resolved);
        helper.succeed();
    }

    /**
     * A target out of range or in another dimension resolves to "no signal",
     * and a missing link resolves to no target at all.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void distantOrForeignTargetsHaveNoSignal(GameTestHelper helper) {
        Level level = helper.getLevel();
        BlockPos from = helper.absolutePos(BlockPos.ZERO);

        LinkedTarget.Resolved far = LinkedTarget.resolve(level, from,
                GlobalPos.of(level.dimension(), from.offset(1000, 0, 0)));
        // A target 1000 blocks off in the same dimension gives NoSignal with reason "range", so
        // the monitor's reach is less than that.
        helper.assertTrue(far instanceof LinkedTarget.NoSignal signal && signal.reason().equals("range"),
                "1000 blocks is out of range, got " + far);

        // Same position, other dimension: the reason must be "dimension", so this check is not
        // hidden by the range check.
        LinkedTarget.Resolved nether = LinkedTarget.resolve(level, from, GlobalPos.of(Level.NETHER, from));
        helper.assertTrue(nether instanceof LinkedTarget.NoSignal otherSignal && otherSignal.reason().equals("dimension"),
                "another dimension has no signal, got " + nether);

        // A null link gives kind NONE, not a NoSignal, so "unlinked" and "linked but unreachable"
        // stay apart.
        helper.assertTrue(LinkedTarget.resolve(level, from, null).kind() == TargetKind.NONE,
                "no link is unlinked");
        helper.succeed();
    }

    /**
     * Monitors placed side by side become one screen, sharing the bottom-left
     * one as their origin.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void monitorsSideBySideJoinIntoOneScreen(GameTestHelper helper) {
        // Fills a 3 wide, 2 high wall of north-facing monitors at z = 9, x 7 to 9 and y 1 to 2.
        for (int x = 7; x <= 9; x++) {
            for (int y = 1; y <= 2; y++) {
                helper.setBlock(new BlockPos(x, y, 9), monitor(Direction.NORTH));
            }
        }
        // Facing north, the bottom-left as you look at the screen is the highest x.
        BlockPos origin = helper.absolutePos(new BlockPos(9, 1, 9));

        helper.succeedWhen(() -> {
            for (int x = 7; x <= 9; x++) {
                for (int y = 1; y <= 2; y++) {
                    ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity)
                            helper.getBlockEntity(new BlockPos(x, y, 9));
                    // Every one of the six monitors must report the same origin block entity,
                    // including the origin itself.
                    ControlMonitorBlockEntity screen = (ControlMonitorBlockEntity) monitor.origin().orElse(null);
                    helper.assertTrue(screen != null && screen.getBlockPos().equals(origin),
                            "every monitor should share the bottom-left origin");
                }
            }
            ControlMonitorBlockEntity originMonitor = (ControlMonitorBlockEntity)
                    helper.getBlockEntity(new BlockPos(9, 1, 9));
            // The size is read from the origin; 3 columns by 2 rows.
            helper.assertTrue(originMonitor.screenWidth() == 3 && originMonitor.screenHeight() == 2,
                    "a 3x2 screen, got " + originMonitor.screenWidth() + "x" + originMonitor.screenHeight());
        });
    }

    /**
     * An L stays three screens rather than swallowing a column it does not own.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void unevenMonitorsStaySeparate(GameTestHelper helper) {
        // Three monitors in an L: two in the bottom row and one above the left one. No full
        // rectangle covers them, so none should merge.
        BlockPos[] shape = {
                new BlockPos(7, 1, 9),
                new BlockPos(8, 1, 9),
                new BlockPos(7, 2, 9),
        };
        for (BlockPos pos : shape) {
            helper.setBlock(pos, monitor(Direction.NORTH));
        }

        // A fixed wait and not succeedWhen: the test checks that no merge happens, and a state
        // that was not yet merged would otherwise pass at once.
        helper.runAfterDelay(45L, () -> {
            for (BlockPos pos : shape) {
                ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);
                // Each block must be its own origin with a 1x1 screen.
                helper.assertTrue(monitor.isOrigin()
                                && monitor.screenWidth() == 1 && monitor.screenHeight() == 1,
                        "an L of monitors is three single screens");
            }
            helper.succeed();
        });
    }

    /** A monitor linked to a reactor reads it and keeps a history. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void monitorSamplesItsReactor(GameTestHelper helper) {
        FissionTestBuilder.build(helper);

        BlockPos pos = new BlockPos(8, 1, 9);
        helper.setBlock(pos, monitor(Direction.NORTH));

        // The target is set after a short wait, once the monitor's block entity exists.
        helper.runAfterDelay(2L, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);
            monitor.setTarget(global(helper, FissionTestBuilder.CONTROLLER));
        });

        helper.succeedWhen(() -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);
            helper.assertTrue(monitor.getReading().kind() == TargetKind.REACTOR,
                    "the monitor reads a reactor, got " + monitor.getReading().kind());
            // A newly formed reactor sits at its baseline, not at absolute zero.
            helper.assertTrue(monitor.getReading().value(0) >= 20F, "with its temperature");
            // At least two samples means the monitor has sampled more than once since the link was
            // set.
            helper.assertTrue(monitor.historySize() >= 2, "and keeps a history");
        });
    }

    /**
     * The desk presses the reactor's rods: a push button SCRAMs and resets it,
     * and the dial sets its target.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void deskModulesScramAndSetTheRods(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.setBlock(PANEL, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));

        // The wait lets the panel's block entity appear and the reactor form before the desk is
        // used.
        helper.runAfterDelay(5L, () -> {
            ControlDeskBlockEntity desk = (ControlDeskBlockEntity) helper.getBlockEntity(PANEL);
            desk.insert(0, ModuleType.PUSH_BUTTON);
            desk.insert(1, ModuleType.DIAL);
            desk.setTarget(global(helper, FissionTestBuilder.CONTROLLER));

            helper.assertTrue(reactor.isFormed(), "reactor should form");

            // Pressing the push button toggles SCRAM: the first press requests it and the second
            // clears it. The clear only works because the core is cold.
            desk.press(0, false);
            helper.assertTrue(reactor.isScramRequested(), "SCRAM from the desk button");

            desk.press(0, false);
            helper.assertFalse(reactor.isScramRequested(), "and reset, the core being cold");

            // Dial 1, scrolled down from fully in: ask for 95%.
            desk.press(1, true);
            // A tolerance of 1e-4 allows for float rounding in the step.
            helper.assertTrue(Math.abs(reactor.getRodTarget() - 0.95F) < 1.0E-4,
                    "a rod dial stepped down from fully in asks for 95%, got " + reactor.getRodTarget());
            helper.succeed();
        });
    }

    /** The rod ports signal which way the rods must move to reach the rod target. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void rodPortsDriveTowardsTheTarget(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(10L, () -> {
            // The rods start fully inserted and, with no target, no port asks them to move.
            helper.assertTrue(reactor.getControlRodInsertionRatio() == 1F,
                    "the static rods sit fully in");
            helper.assertTrue(signal(RedstonePortMode.ROD_WITHDRAW, reactor) == 0
                            && signal(RedstonePortMode.ROD_INSERT, reactor) == 0,
                    "no target, no signal");

            // Ask for half in: the rods are above it, so withdraw.
            reactor.setRodTarget(0.5F);
            // The signal is full strength (15) or 0: insertion 1.0 above target 0.5 means
            // withdraw, and insert stays off.
            helper.assertTrue(signal(RedstonePortMode.ROD_WITHDRAW, reactor) == 15,
                    "rods above the target: withdraw");
            helper.assertTrue(signal(RedstonePortMode.ROD_INSERT, reactor) == 0, "not insert");

            // At the target there is nothing to say.
            reactor.setRodTarget(1F);
            helper.assertTrue(signal(RedstonePortMode.ROD_WITHDRAW, reactor) == 0, "at the target: hold");

            // A SCRAM owns the rods whatever the target says.
            reactor.setRodTarget(0F);
            // Target 0 would ask for withdraw; with a manual SCRAM the withdraw port must stay at
            // 0.
            reactor.setManualScram(true);
            helper.assertTrue(signal(RedstonePortMode.ROD_WITHDRAW, reactor) == 0,
                    "a SCRAM overrides the target");
            helper.succeed();
        });
    }

    /**
     * With its channels empty, a full rod target asks the rods to be inserted.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void openChannelAsksForInsertion(GameTestHelper helper) {
        // The false argument builds the reactor with empty channels, so the rods read below a
        // target of 1.0 and the insert port gives 15.
        FissionTestBuilder.build(helper, false);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(10L, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");

            reactor.setRodTarget(1F);
            helper.assertTrue(signal(RedstonePortMode.ROD_INSERT, reactor) == 15,
                    "empty channel, full target: insert");
            helper.succeed();
        });
    }

    /** The alarm lights and powers its sides once its metric passes the threshold. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void alarmSoundsPastItsThreshold(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        helper.setBlock(ALARM, AllNuclearBlocks.NUCLEAR_ALARM.get());

        helper.runAfterDelay(5L, () -> {
            NuclearAlarmBlockEntity alarm = (NuclearAlarmBlockEntity) helper.getBlockEntity(ALARM);
            alarm.setTarget(global(helper, FissionTestBuilder.CONTROLLER));

            // A cold core is past a zero threshold.
            alarm.setMetric(AlarmMetric.TEMPERATURE);
            alarm.setSetting(0);
            alarm.check();
            helper.assertTrue(helper.getBlockState(ALARM).getValue(NuclearAlarmBlock.LIT),
                    "20 °C is past a 0 °C threshold");
            // Read one block east of the alarm: a lit alarm must give full power, 15, on its
            // sides.
            helper.assertTrue(helper.getLevel().getBestNeighborSignal(helper.absolutePos(ALARM).east()) == 15,
                    "a sounding alarm powers its sides");

            // A setting of 10 stands for a 400 °C threshold, so the setting is a scaled value and
            // not degrees.
            alarm.setSetting(10);
            alarm.check();
            helper.assertFalse(helper.getBlockState(ALARM).getValue(NuclearAlarmBlock.LIT),
                    "but not a 400 °C one");

            // The coolant tank is empty, so it is below 50%.
            alarm.setMetric(AlarmMetric.COOLANT_LOW);
            // For COOLANT_LOW the setting is a percentage, and the alarm fires when the level is
            // below it.
            alarm.setSetting(50);
            alarm.check();
            helper.assertTrue(helper.getBlockState(ALARM).getValue(NuclearAlarmBlock.LIT),
                    "an empty coolant tank is below 50%");

            // A turbine metric watching a reactor does not sound.
            alarm.setMetric(AlarmMetric.TURBINE_LOAD);
            // A metric that does not match the target kind never lights, even with a threshold of
            // 0.
            alarm.setSetting(0);
            alarm.check();
            helper.assertFalse(helper.getBlockState(ALARM).getValue(NuclearAlarmBlock.LIT),
                    "turbine metrics ignore a reactor");
            helper.succeed();
        });
    }

    /**
     * The alarm has a metric to pick and a threshold to scroll, each its own
     * behaviour. Both are set on the block and both survive a save.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void theAlarmsMetricAndThresholdAreBothSetOnTheBlock(GameTestHelper helper) {
        helper.setBlock(ALARM, AllNuclearBlocks.NUCLEAR_ALARM.get());
        NuclearAlarmBlockEntity alarm = (NuclearAlarmBlockEntity) helper.getBlockEntity(ALARM);

        // The threshold and the metric must be two separate behaviours; a single shared one would
        // fail the identity check.
        ScrollValueBehaviour threshold = alarm.getBehaviour(ScrollValueBehaviour.TYPE);
        ScrollOptionBehaviour<?> metric = alarm.getBehaviour(NuclearAlarmBlockEntity.METRIC);
        helper.assertTrue(threshold != null && metric != null && threshold != metric,
                "the threshold and the metric are two behaviours");

        // Two settings, not one: each value has its own.
        long settings = alarm.getAllBehaviours().stream()
                .filter(behaviour -> behaviour instanceof ValueSettingsBehaviour)
                .count();
        // Exactly two ValueSettingsBehaviour instances; a third one would add a third setting to
        // click on.
        helper.assertTrue(settings == 2, "two settings to click on, got " + settings);

        // Set each one as a player would.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // For the option behaviour, the value is the enum ordinal, so reordering AlarmMetric
        // changes what a saved or clicked value means.
        metric.setValueSettings(player, new ValueSettingsBehaviour.ValueSettings(0, AlarmMetric.COOLANT_LOW.ordinal()), false);
        threshold.setValueSettings(player, new ValueSettingsBehaviour.ValueSettings(0, 42), false);

        helper.assertTrue(alarm.getMetric() == AlarmMetric.COOLANT_LOW && threshold.getValue() == 42,
                "both set from their faces, got " + alarm.getMetric() + " / " + threshold.getValue());

        // And both come back from a save.
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        // Both values are saved, then overwritten, then loaded back, to prove the load restores
        // them and not the last state set.
        CompoundTag saved = alarm.saveWithoutMetadata(registries);
        alarm.setMetric(AlarmMetric.TEMPERATURE);
        alarm.setSetting(0);
        alarm.loadWithComponents(saved, registries);

        helper.assertTrue(alarm.getMetric() == AlarmMetric.COOLANT_LOW && threshold.getValue() == 42,
                "both come back from a save, got " + alarm.getMetric() + " / " + threshold.getValue());
        helper.succeed();
    }

    /**
     * A formed tokamak's controller is a tokamak target, and a monitor sampling
     * it reads a formed tokamak.
     */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void aTokamakCanBeWatched(GameTestHelper helper) {
        // The arguments 4, true, 0 are passed to the tokamak builder; tokamak(helper, 4) must use
        // the same 4 to find the same controller.
        TokamakTestBuilder.build(helper, 4, true, 0);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);

        helper.succeedWhen(() -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak should form");
            BlockPos controller = tokamak.getBlockPos();

            helper.assertTrue(LinkedTarget.kindAt(helper.getLevel(), controller) == TargetKind.TOKAMAK,
                    "its controller is a tokamak target");

            MonitorReading reading = MonitorReading.sample(LinkedTarget.resolve(
                    helper.getLevel(), controller, GlobalPos.of(helper.getLevel().dimension(), controller)));
            // flag(6) of a tokamak reading is what this test takes as "formed".
            helper.assertTrue(reading.kind() == TargetKind.TOKAMAK && reading.flag(6),
                    "a monitor reads the formed tokamak, got " + reading.kind());
        });
    }

    /**
     * The port signal is computed straight from the reactor, so no port block has to be placed.
     */
    private static int signal(RedstonePortMode mode, ReactorBlockEntity reactor) {
        return ReactorRedstonePortBlockEntity.signalFor(mode, reactor);
    }

    private static BlockState monitor(Direction facing) {
        return AllNuclearBlocks.CONTROL_MONITOR.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, facing);
    }

    /**
     * Turns a position relative to the test into an absolute position in the test's dimension,
     * which is what link targets store.
     */
    private static GlobalPos global(GameTestHelper helper, BlockPos relative) {
        return GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(relative));
    }
}
