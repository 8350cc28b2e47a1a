package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.controlroom.AlarmMetric;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.MonitorTheme;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorBoardLayout;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorDisplaySource;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorLogic;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlock;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorSeverity;

/**
 * Annunciator panel: here we build a reactor, hang the panel, and drive its
 * windows through their settings.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class AnnunciatorTests {

    private static final BlockPos PANEL = new BlockPos(8, 1, 9);

    /** Hang a panel on a wall, the way the placement handler leaves it. */
    private static AnnunciatorPanelBlockEntity place(GameTestHelper helper) {
        // Every single-panel test hangs its panel at this one spot, so outputSignal and the PANEL
        // neighbour offsets in the redstone tests all assume this position.
        return hang(helper, PANEL);
    }

    /** Hang a panel at {@code at}, as the placement handler leaves it. */
    private static AnnunciatorPanelBlockEntity hang(GameTestHelper helper, BlockPos at) {
        // The wall has to exist before the panel is set: a mounted panel facing north hangs on the
        // block to its south, and without that block it would fall, as
        // aHungPanelFallsWithItsWallButAnOldOneStands shows.
        helper.setBlock(at.south(), Blocks.STONE);
        BlockState state = ControlRoom2Registry.ANNUNCIATOR_PANEL.get().defaultBlockState()
            .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH)
            .setValue(AnnunciatorPanelBlock.MOUNTED, true);
        // connect takes the absolute position because it looks at the panel's real neighbours in
        // the level, so the frame properties match whatever panels already hang nearby.
        helper.setBlock(at, AnnunciatorPanelBlock.connect(state, helper.getLevel(), helper.absolutePos(at)));
        // The cast holds only while the registered block entity for this block is an
        // AnnunciatorPanelBlockEntity. A failed setBlock would fail here first.
        return (AnnunciatorPanelBlockEntity) helper.getBlockEntity(at);
    }

    private static GlobalPos reactor(GameTestHelper helper) {
        // A GlobalPos carries the dimension as well, so a link names the controller in this test's
        // level and not only its coordinates.
        return GlobalPos.of(helper.getLevel().dimension(),
            helper.absolutePos(FissionTestBuilder.CONTROLLER));
    }

    /** Set one window to alert on the reactor's temperature. */
    private static void watchTemperature(AnnunciatorPanelBlockEntity panel, int index, int setting) {
        CompoundTag config = new CompoundTag();
        // The metric travels by its enum name, the same string form that theSetupIsSanitised shows
        // being rejected when it is unknown.
        config.putString("Metric", AlarmMetric.TEMPERATURE.name());
        // The setting is the window's threshold. For TEMPERATURE, 0 trips a 20 °C core, and in
        // these tests 10 and 50 both stay clear of it.
        config.putInt("Setting", setting);
        // configure returns whether the window index was accepted. This helper ignores that
        // result, so an index out of range goes unnoticed here.
        panel.configure(index, config);
    }

    private static int outputSignal(GameTestHelper helper) {
        // This is the strongest signal arriving at the wall block behind the panel, so it measures
        // what the panel powers and not the panel's own state.
        return wallSignal(helper, PANEL);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void alertAcknowledgeRingbackReset(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        AnnunciatorPanelBlockEntity panel = place(helper);

        // The five-tick delay gives the built reactor and the hung panel time to settle before
        // anything is linked.
        helper.runAfterDelay(5, () -> {
            // Each window gets its own target: a window not linked has nothing
            // to read.
            panel.linkWindow(0, reactor(helper));
            helper.assertTrue(panel.window(0).kind() == TargetKind.REACTOR,
                "window 1 watches a reactor");
            helper.assertTrue(panel.window(1).target() == null,
                "and only window 1 is linked");
            // The reactor stands at 20 °C: a limit of 0 °C is tripped.
            watchTemperature(panel, 0, 0);

            helper.assertTrue(panel.logic().state(0) == AnnunciatorLogic.State.ALERT,
                "a 20 °C core is past a 0 °C threshold: ALERT");
            helper.assertTrue(panel.logic().firstOut() == 0, "it is the first out");
            // The output follows the unacknowledged state, not the lit state: after ACK the window
            // stays lit but the wall reads 0.
            helper.assertTrue(outputSignal(helper) == 15,
                "an unacknowledged alarm powers the wall");
            // The comparator reads two per lit window, and one more while any
            // waits for ACK.
            helper.assertTrue(panel.comparatorSignal() == 3,
                "one window lit and unacknowledged reads 3, got " + panel.comparatorSignal());

            helper.assertTrue(panel.acknowledge(), "acknowledge");
            helper.assertTrue(panel.logic().state(0) == AnnunciatorLogic.State.ACKNOWLEDGED,
                "still hot: steady");
            helper.assertTrue(outputSignal(helper) == 0, "and the output goes off");
            // Reset is refused while the condition still holds, so reset can only follow after the
            // condition has cleared.
            helper.assertFalse(panel.reset(), "reset does nothing while the condition holds");

            // Fall below a 400 °C limit: the condition clears, and being
            // acknowledged the window goes to RINGBACK — not NORMAL yet.
            watchTemperature(panel, 0, 10);
            helper.assertTrue(panel.logic().state(0) == AnnunciatorLogic.State.RINGBACK,
                "below a 400 °C threshold it clears: ringback");
            helper.assertTrue(panel.reset(), "reset");
            // firstOut is -1 when no window holds the first-out mark.
            helper.assertTrue(panel.logic().state(0) == AnnunciatorLogic.State.NORMAL
                && panel.logic().firstOut() == -1, "back to normal");
            helper.assertTrue(panel.comparatorSignal() == 0, "a dark panel reads 0");

            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void theFirstWindowToTripIsMarked(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        AnnunciatorPanelBlockEntity panel = place(helper);

        helper.runAfterDelay(5, () -> {
            // Linking the panel links every window.
            panel.setTarget(reactor(helper));
            for (int i = 0; i < 6; i++) {
                helper.assertTrue(panel.window(i).target() != null,
                    "linking the panel links every window");
                // Every window is set above the 20 °C core first, so none is tripped before the
                // order of tripping below begins.
                watchTemperature(panel, i, 50);
            }
            // Trip window 5, then window 2: the first to trip keeps its mark.
            watchTemperature(panel, 4, 0);
            watchTemperature(panel, 1, 0);

            // The indices are zero-based, so firstOut 4 is window 5 in the messages.
            helper.assertTrue(panel.logic().firstOut() == 4,
                "window 5 tripped first, got " + panel.logic().firstOut());
            helper.assertTrue(panel.logic().state(1) == AnnunciatorLogic.State.ALERT
                    && panel.logic().state(0) == AnnunciatorLogic.State.NORMAL,
                "window 2 alerts too, the rest stay dark");

            // A third window on the coolant level: three lit, all unacknowledged.
            CompoundTag coolant = new CompoundTag();
            coolant.putString("Metric", AlarmMetric.COOLANT_LOW.name());
            coolant.putInt("Setting", 50);
            panel.configure(3, coolant);
            helper.assertTrue(panel.logic().state(3) == AnnunciatorLogic.State.ALERT,
                "an empty coolant tank is below 50%");
            // Worked number: three windows lit count 3 times 2, which is 6, plus 1 because at
            // least one is unacknowledged, giving 7. The extra is 1, not one per window.
            helper.assertTrue(panel.comparatorSignal() == 7,
                "three windows lit, unacknowledged: 7, got " + panel.comparatorSignal());
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void redstoneAcknowledgesAndResets(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        AnnunciatorPanelBlockEntity panel = place(helper);

        helper.runAfterDelay(5, () -> {
            panel.linkWindow(2, reactor(helper));
            watchTemperature(panel, 2, 0);
            helper.assertTrue(panel.logic().state(2) == AnnunciatorLogic.State.ALERT, "alerting");

            // The buttons are the wall faces: the west one is RESET, the east
            // one ACK. A held signal must not make it reset over and over.
            helper.setBlock(PANEL.west(), Blocks.REDSTONE_BLOCK);
            helper.assertTrue(panel.logic().state(2) == AnnunciatorLogic.State.ALERT,
                "the RESET side does not acknowledge");
            helper.setBlock(PANEL.east(), Blocks.REDSTONE_BLOCK);
            helper.assertTrue(panel.logic().state(2) == AnnunciatorLogic.State.ACKNOWLEDGED,
                "a pulse on the ACK side acknowledges");

            watchTemperature(panel, 2, 10);
            helper.assertTrue(panel.logic().state(2) == AnnunciatorLogic.State.RINGBACK,
                "cleared: ringback");
            // The same RESET signal is still there: nothing happens without a
            // new edge.
            helper.assertTrue(panel.logic().state(2) == AnnunciatorLogic.State.RINGBACK,
                "a RESET side held on does nothing without a new edge");

            // A fresh edge on it: drop the RESET signal and raise it again.
            helper.setBlock(PANEL.west(), Blocks.AIR);
            helper.setBlock(PANEL.west(), Blocks.REDSTONE_BLOCK);
            helper.assertTrue(panel.logic().state(2) == AnnunciatorLogic.State.NORMAL,
                "a fresh pulse on the RESET side resets");

            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void aLinkerClickLinksTheWindowUnderIt(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        AnnunciatorPanelBlockEntity panel = place(helper);

        helper.runAfterDelay(5, () -> {
            // The click point decides which window takes the target: this
            // point on the face lies over window 4.
            BlockPos absolute = helper.absolutePos(PANEL);
            // The 0.8125 depth and the x and y offsets place the click on the face. This point
            // stands for window 4, index 3, and any change to the face layout moves it.
            double depth = absolute.getZ() + 0.8125;
            Vec3 northWest = new Vec3(absolute.getX() + 0.25, absolute.getY() + 0.59375, depth);
            panel.setTarget(reactor(helper), northWest);

            for (int i = 0; i < 6; i++) {
                boolean linked = panel.window(i).target() != null;
                helper.assertTrue(linked == (i == 3),
                    "only window 4 is linked, window " + (i + 1) + " is "
                        + panel.window(i).target());
            }

            // No target at the same point unlinks that window.
            panel.setTarget(null, northWest);
            helper.assertTrue(panel.window(3).target() == null, "and unlinked the same way");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void theSetupIsSanitised(GameTestHelper helper) {
        // No reactor is built here: configuring a window is checked without any link.
        AnnunciatorPanelBlockEntity panel = place(helper);

        helper.runAfterDelay(2, () -> {
            // A metric the server does not know is ignored, the integer
            // clamped, and the label — which gets drawn — cleaned of the color
            // bytes and cut to the face.
            CompoundTag config = new CompoundTag();
            config.putString("Metric", "NOT_A_METRIC");
            config.putInt("Setting", 500);
            config.putString("Label", "§cPRIMARY PRESSURE HIGH AND LONG");
            helper.assertTrue(panel.configure(5, config), "window 6 takes it");
            helper.assertTrue(panel.window(5).metric() == AlarmMetric.TEMPERATURE,
                "an unknown metric is ignored");
            // Worked number: a setting of 500 comes out as 100, the highest value a setting may
            // take.
            helper.assertTrue(panel.window(5).setting() == 100, "the threshold is clamped");
            String label = panel.window(5).label();
            // A label is drawn on the face, so the § formatting character is removed and the text
            // is held to 16 characters.
            helper.assertTrue(!label.contains("§") && label.length() <= 16,
                "the label is cleaned and cut, got " + label);
            // An index the server does not know is ignored.
            helper.assertFalse(panel.configure(6, config),
                "there is no window 7");

            // The same for the panel's own setup.
            CompoundTag more = new CompoundTag();
            more.putString("Severity", "PANIC");
            more.putString("Nameplate", "§aREACTOR COOLANT SYSTEM LOOP 1");
            more.putString("Theme", "NEON");
            // Severity goes to the window with that index, while the nameplate and theme belong to
            // the panel. A single tag can carry both.
            helper.assertTrue(panel.configure(0, more), "window 1 takes it");
            helper.assertTrue(panel.window(0).severity() == AnnunciatorSeverity.WARNING,
                "an unknown severity is ignored");
            helper.assertTrue(!panel.nameplate().contains("§") && panel.nameplate().length() <= 16,
                "the nameplate is cleaned and cut, got " + panel.nameplate());
            helper.assertTrue(panel.theme() == MonitorTheme.STANDARD,
                "an unknown style is the standard one");
            CompoundTag status = new CompoundTag();
            status.putString("Severity", "STATUS");
            status.putString("Theme", "MIMIC_BOARD");
            panel.configure(2, status);
            helper.assertTrue(panel.window(2).severity() == AnnunciatorSeverity.STATUS
                    && panel.theme() == MonitorTheme.MIMIC_BOARD,
                "a known severity and style are taken");

            // A preset sets the windows' severities too.
            CompoundTag preset = new CompoundTag();
            preset.putString("Preset", "CONTAINMENT");
            panel.configure(0, preset);
            helper.assertTrue(panel.window(5).severity() == AnnunciatorSeverity.STATUS
                    && panel.window(1).severity() == AnnunciatorSeverity.ALARM,
                "a preset sets the severities too");
            // A negative index is refused just as index 6 is: the valid windows are 0 to 5.
            helper.assertFalse(panel.configure(-1, config), "nor window 0");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void pressurizedMetricsIgnoreABoilingReactor(GameTestHelper helper) {
        FissionTestBuilder.build(helper);

        helper.runAfterDelay(5, () -> {
            // This reactor boils directly, so the pressurized-loop metrics
            // stay quiet on it.
            MonitorReading sample = MonitorReading.sample(
                LinkedTarget.resolve(helper.getLevel(), helper.absolutePos(PANEL), reactor(helper)));
            // The sample is taken from a resolved link seen from the panel position. flag 23 is
            // read here as the reactor's pressurized-loop flag, and it is false for this build.
            helper.assertTrue(sample.kind() == TargetKind.REACTOR
                && !sample.flag(23), "a reactor that boils directly");
            for (AlarmMetric metric : new AlarmMetric[] { AlarmMetric.PRESSURE_LOW,
                    AlarmMetric.SUBCOOLING_LOW, AlarmMetric.PZR_LEVEL,
                    AlarmMetric.LOSS_OF_FLOW, AlarmMetric.PRESSURE_HIGH })
                helper.assertFalse(metric.tripped(sample, 100),
                    metric + " stays quiet on it even at the widest threshold");

            // Containment metrics read a reactor; a steam generator metric
            // does not.
            helper.assertTrue(AlarmMetric.CONTAINMENT_PRESSURE.watches(TargetKind.REACTOR),
                "containment metrics read a reactor too");
            helper.assertFalse(AlarmMetric.CONTAINMENT_PRESSURE.tripped(sample, 10),
                "a reactor with no containment reads 0 bar");
            helper.assertFalse(AlarmMetric.SG_LEVEL_LOW.tripped(sample, 100),
                "a steam generator metric ignores a reactor");
            helper.succeed();
        });
    }

    private static int wallSignal(GameTestHelper helper, BlockPos panel) {
        // south() is the wall because a panel facing north hangs on the block south of it.
        return helper.getLevel().getBestNeighborSignal(helper.absolutePos(panel.south()));
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void panelsHungTogetherShareOneBoard(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        // A 2x2 board: two hung together, a third above one of them, a fourth
        // filling the square.
        BlockPos[] at = { new BlockPos(8, 1, 9), new BlockPos(9, 1, 9),
            new BlockPos(8, 2, 9), new BlockPos(9, 2, 9) };
        AnnunciatorPanelBlockEntity[] panels = new AnnunciatorPanelBlockEntity[at.length];
        // The panels are hung one by one, and each connect sees the panels hung before it.
        for (int i = 0; i < at.length; i++)
            panels[i] = hang(helper, at[i]);

        helper.runAfterDelay(5, () -> {
            for (AnnunciatorPanelBlockEntity panel : panels) {
                helper.assertTrue(panel.boardWidth() == 2 && panel.boardHeight() == 2,
                    "a 2x2 board, got " + panel.boardWidth() + "x" + panel.boardHeight());
            }
            // The origin is the lowest panel of the group and the leftmost
            // column, as seen from the front.
            helper.assertTrue(panels[1].isOrigin() && !panels[0].isOrigin(),
                "the bottom-left panel as seen from the front holds the board");
            // The model: a shared frame drops all the edges inside the board.
            BlockState joined = helper.getBlockState(at[0]);
            // at[0] is the bottom-right panel from the front. It joins to its left and above, and
            // it keeps its own right and lower edges.
            helper.assertTrue(joined.getValue(AnnunciatorPanelBlock.LEFT)
                    && joined.getValue(AnnunciatorPanelBlock.UP)
                    && !joined.getValue(AnnunciatorPanelBlock.RIGHT)
                    && !joined.getValue(AnnunciatorPanelBlock.DOWN),
                "the frame drops between joined panels");

            // The faults reach the board from any panel: the first on a top
            // panel's window 1, then one on the origin's window 4.
            panels[2].linkWindow(0, reactor(helper));
            watchTemperature(panels[2], 0, 0);
            panels[1].linkWindow(3, reactor(helper));
            watchTemperature(panels[1], 3, 0);
            // First out is judged across the whole board, not for each panel.
            helper.assertTrue(panels[2].isFirstOut(0) && !panels[1].isFirstOut(3),
                "the board's first out is the first window to trip on it");

            // The same reading at every panel of the board.
            for (AnnunciatorPanelBlockEntity panel : panels) {
                // Worked number: 2 lit windows count 4, plus 1 for the unacknowledged one, giving
                // 5 at every panel.
                helper.assertTrue(panel.comparatorSignal() == 5,
                    "two windows lit on the board, one unacknowledged: 5 at every panel, got "
                        + panel.comparatorSignal());
                helper.assertTrue(panel.outputOn(), "every panel powers its wall while the board waits");
            }
            // at[0] has no window lit, yet it still powers its wall because the output is shared
            // by the board.
            helper.assertTrue(wallSignal(helper, at[0]) == 15,
                "even one with no window lit");

            // The button belongs to the board: press it at any panel and it
            // acknowledges the whole board.
            helper.assertTrue(panels[0].press(AnnunciatorBoardLayout.Button.ACK), "ACK at any panel");
            helper.assertTrue(panels[2].logic().state(0) == AnnunciatorLogic.State.ACKNOWLEDGED
                    && panels[1].logic().state(3) == AnnunciatorLogic.State.ACKNOWLEDGED,
                "acknowledges the whole board");
            helper.assertTrue(wallSignal(helper, at[0]) == 0 && wallSignal(helper, at[3]) == 0,
                "and the walls go quiet");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void anUnevenGroupSplitsIntoLonePanels(GameTestHelper helper) {
        // Three panels in an L are no rectangle: each is a board of its own.
        AnnunciatorPanelBlockEntity[] panels = {
            hang(helper, new BlockPos(8, 1, 9)), hang(helper, new BlockPos(9, 1, 9)),
            hang(helper, new BlockPos(8, 2, 9)) };
        helper.runAfterDelay(5, () -> {
            for (AnnunciatorPanelBlockEntity panel : panels) {
                // A group that is not a full rectangle does not form a board, so each panel falls
                // back to being a 1x1 board.
                helper.assertTrue(panel.isOrigin() && panel.boardWidth() == 1 && panel.boardHeight() == 1,
                    "an L is no rectangle: every panel is a board of its own");
            }
            helper.succeed();
        });
    }

    /**
     * The timeout is raised above the default because the last check runs at tick 140.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void theLampTestLightsWithoutTouchingTheAlarms(GameTestHelper helper) {
        AnnunciatorPanelBlockEntity panel = place(helper);

        helper.runAfterDelay(5, () -> {
            // TEST lights every window without changing any alarm.
            helper.assertTrue(panel.press(AnnunciatorBoardLayout.Button.TEST), "TEST");
            helper.assertTrue(panel.lampTest(), "lights the board");
            // The lamp test only lights the windows. It adds no active alarm and no comparator
            // count.
            helper.assertTrue(panel.logic().active() == 0 && panel.comparatorSignal() == 0,
                "without changing a window");
        });
        // The pressed test times out after a few seconds.
        helper.runAfterDelay(70, () -> {
            // By tick 70 the test started by the press at tick 5 has already timed out.
            helper.assertFalse(panel.lampTest(), "for a few seconds");
            // Power from below holds it as long as it stays.
            helper.setBlock(PANEL.below(), Blocks.REDSTONE_BLOCK);
        });
        helper.runAfterDelay(140, () -> {
            helper.assertTrue(panel.lampTest(), "power from below holds the test as long as it stays");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void silenceQuietsTheHornUntilANewAlert(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        AnnunciatorPanelBlockEntity panel = place(helper);

        helper.runAfterDelay(5, () -> {
            // A panel with nothing lit cannot silence anything.
            panel.setTarget(reactor(helper));
            for (int i = 0; i < 6; i++)
                watchTemperature(panel, i, 50);
            // SILENCE returns false when nothing is ringing.
            helper.assertFalse(panel.press(AnnunciatorBoardLayout.Button.SILENCE), "nothing to silence");

            // A fresh alert rings, and power from above quiets the horn —
            // the window keeps waiting for ACK.
            watchTemperature(panel, 0, 0);
            // The redstone block is placed after the alert exists, because it is the rising edge
            // that silences.
            helper.setBlock(PANEL.above(), Blocks.REDSTONE_BLOCK);
            helper.assertTrue(panel.silenced(), "power from above silences the horn");
            helper.assertTrue(panel.logic().state(0) == AnnunciatorLogic.State.ALERT && panel.outputOn(),
                "but the window still waits for ACK");

            // A NEW alert unsilences it.
            watchTemperature(panel, 1, 0);
            // Any new trip clears the silence, even though power from above is still present.
            helper.assertFalse(panel.silenced(), "a new alert sounds again");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void aStatusWindowOnlyShowsItsCondition(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        AnnunciatorPanelBlockEntity panel = place(helper);

        helper.runAfterDelay(5, () -> {
            panel.linkWindow(1, reactor(helper));
            // A status card: it lights while the condition holds, never rings,
            // and needs neither ACK nor reset.
            CompoundTag status = new CompoundTag();
            status.putString("Severity", AnnunciatorSeverity.STATUS.name());
            panel.configure(1, status);

            watchTemperature(panel, 1, 0);
            // A STATUS window goes straight to ACKNOWLEDGED. It is never unacknowledged, so it
            // drives no output and takes no first-out mark.
            helper.assertTrue(panel.logic().state(1) == AnnunciatorLogic.State.ACKNOWLEDGED,
                "lit steady while its condition holds");
            helper.assertFalse(panel.logic().unacknowledged() || panel.outputOn(),
                "nothing to acknowledge, no output");
            helper.assertFalse(panel.isFirstOut(1), "never the first out");
            // It still counts 2 for its lit window. With nothing unacknowledged the extra 1 is
            // absent.
            helper.assertTrue(panel.comparatorSignal() == 2, "but it counts as lit");

            // The condition clears and the card darkens on its own.
            watchTemperature(panel, 1, 10);
            helper.assertTrue(panel.logic().state(1) == AnnunciatorLogic.State.NORMAL,
                "dark again once it clears, with no reset");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void aHungPanelFallsWithItsWallButAnOldOneStands(GameTestHelper helper) {
        place(helper);
        // Breaking the wall takes a hung panel with it.
        BlockPos old = new BlockPos(10, 1, 7);
        // This panel is placed without MOUNTED and without connect, so it is a panel standing on
        // its own.
        helper.setBlock(old, ControlRoom2Registry.ANNUNCIATOR_PANEL.get().defaultBlockState()
            .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        helper.runAfterDelay(2, () -> {
            helper.setBlock(PANEL.south(), Blocks.AIR);
            // Placing a wall and breaking it again checks that a panel which is not mounted
            // ignores the change.
            helper.setBlock(old.south(), Blocks.STONE);
            helper.setBlock(old.south(), Blocks.AIR);
        });
        // The two ticks after the wall is broken let the neighbour updates remove the hung panel.
        helper.runAfterDelay(4, () -> {
            helper.assertBlockNotPresent(ControlRoom2Registry.ANNUNCIATOR_PANEL.get(), PANEL);
            // A panel that is not mounted needs no wall: it stands.
            helper.assertBlockPresent(ControlRoom2Registry.ANNUNCIATOR_PANEL.get(), old);
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void aDisplayLinkListsTheBoard(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        AnnunciatorPanelBlockEntity panel = place(helper);

        helper.runAfterDelay(5, () -> {
            List<DisplaySource> sources = DisplaySource.BY_BLOCK_ENTITY.get(ControlRoom2Registry.ANNUNCIATOR_ENTITY.get());
            helper.assertTrue(sources != null && sources.contains(AllNuclearDisplaySources.ANNUNCIATOR.get()),
                "a panel offers its board to a Display Link");

            // A dark board reads normal.
            helper.assertTrue(key(AnnunciatorDisplaySource.lines(panel).get(0)).endsWith(".normal"),
                "a dark board is all normal");

            // A fault shows itself: summary, first out and each lit window.
            panel.linkWindow(0, reactor(helper));
            watchTemperature(panel, 0, 0);
            List<MutableComponent> lines = AnnunciatorDisplaySource.lines(panel);
            // With one lit window there are exactly three lines: the summary, the first out and
            // that window. Each further lit window adds another window line.
            helper.assertTrue(lines.size() == 3, "a summary, the first out and the window, got " + lines.size());
            helper.assertTrue(key(lines.get(0)).endsWith(".summary")
                && key(lines.get(1)).endsWith(".first_out")
                && key(lines.get(2)).endsWith(".window"), "every line is translated");
            helper.succeed();
        });
    }

    private static String key(MutableComponent line) {
        // Text that is not translated gives an empty key, so the endsWith checks fail on it and do
        // not throw.
        return line.getContents() instanceof TranslatableContents contents ? contents.getKey() : "";
    }
}
