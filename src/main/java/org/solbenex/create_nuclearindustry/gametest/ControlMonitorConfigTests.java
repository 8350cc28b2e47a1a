/*
 * Game tests for the control monitor's setup: who may change it, how it is cleaned against what
 * the screen watches, and how it is kept, synced, saved and paged. Most tests build a fission
 * reactor with FissionTestBuilder, place monitors, and link one to the reactor controller. They
 * then change the setup through setConfig, through configure with a written config, or through
 * ConfigureDevicePayload.apply as a player would. Work is scheduled with runAfterDelay or
 * succeedWhen because blocks need ticks to settle, so each step reads the block entity again by
 * position. Two helpers build a facing block state and an absolute GlobalPos.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.controlroom.ConfigureDevicePayload;
import org.solbenex.create_nuclearindustry.controlroom.ControlMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.MonitorConfig;
import org.solbenex.create_nuclearindustry.controlroom.MonitorLayout;
import org.solbenex.create_nuclearindustry.controlroom.MonitorPaging;
import org.solbenex.create_nuclearindustry.controlroom.MonitorRow;
import org.solbenex.create_nuclearindustry.controlroom.MonitorTheme;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;

/** The screen's setup: who may set it up, and how it is kept, saved and paged. */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ControlMonitorConfigTests {

    /**
     * Position relative to the test template. Most tests put their single monitor here, one block
     * off the ground, beside the reactor that FissionTestBuilder places.
     */
    private static final BlockPos MONITOR = new BlockPos(8, 1, 9);

    /**
     * Checks two things. A setup sent by a player is refused when the player is out of reach. Once
     * it is accepted, the setup is cut down to what a reactor screen can show.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aWrenchedScreenKeepsItsSetup(GameTestHelper helper) {
        // The reactor must exist before the link is made, or targetKind would not come out as
        // REACTOR.
        FissionTestBuilder.build(helper);
        helper.setBlock(MONITOR, monitor(Direction.NORTH));

        // Links after two ticks, so the placed block entity exists. The checks come two ticks
        // later, so the link has had time to resolve its target kind.
        helper.runAfterDelay(2, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            helper.assertTrue(monitor != null, "the monitor is placed");
            monitor.setTarget(global(helper, FissionTestBuilder.CONTROLLER));
        });

        helper.runAfterDelay(4, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            // Every filtering check below depends on this kind. Turbine and tokamak entries are
            // judged foreign only because the target is a reactor.
            helper.assertTrue(monitor != null && monitor.targetKind() == TargetKind.REACTOR,
                    "the screen watches a reactor");

            // The setup mixes valid and foreign parts on purpose. The title carries a formatting
            // code and a line break. The rows include a turbine row, the hidden set includes a
            // tokamak row, and series A and C are turbine readings. Only the reactor entries are
            // expected to survive.
            MonitorConfig sent = new MonitorConfig("§cMain reactor\nloop number one and two",
                    MonitorLayout.BOTH,
                    List.of(MonitorRow.TURBINE_SPEED, MonitorRow.REACTOR_FUEL),
                    Set.of(MonitorRow.TOKAMAK_ASH, MonitorRow.REACTOR_XENON),
                    GaugeReading.TURBINE_SPEED, GaugeReading.REACTOR_XENON, GaugeReading.TURBINE_LOAD,
                    MonitorTheme.MIMIC_BOARD);
            BlockPos at = helper.absolutePos(MONITOR);

            // A survival mock player is the sender that apply checks for reach.
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            // Forty blocks along x puts the player far outside interaction range, so apply must
            // return false.
            player.setPos(at.getX() + 40, at.getY(), at.getZ());
            helper.assertFalse(ConfigureDevicePayload.apply(player,
                            new ConfigureDevicePayload(at, 0, sent.write())),
                    "a player out of reach cannot set the screen up");
            // A refused payload must not touch the setup, which is still the default at this
            // point.
            helper.assertTrue(monitor.getConfig().isDefault(), "so nothing changed");

            // This puts the player within reach: about 0.5 block along x and 1.5 blocks toward
            // negative z from the block corner.
            player.setPos(at.getX() + 0.5, at.getY(), at.getZ() - 1.5);
            // A new payload with the same written bytes, so only the player's position differs
            // from the refused call.
            helper.assertTrue(ConfigureDevicePayload.apply(player,
                            new ConfigureDevicePayload(at, 0, sent.write())),
                    "within reach it applies");

            MonitorConfig kept = monitor.getConfig();
            // The cleaned title may be at most 24 characters, with no formatting sign and no line
            // break, and its leading text must be kept. Stripped of its code, the sent title runs
            // to about 36 characters with the line break, so it must also be cut. It still has to
            // start with "Main reactor".
            helper.assertTrue(kept.title().length() <= 24
                            && !kept.title().contains("§") && !kept.title().contains("\n")
                            && kept.title().startsWith("Main reactor"),
                    "the title is cleaned, got " + kept.title());
            helper.assertTrue(kept.layout() == MonitorLayout.BOTH, "the layout is taken");
            // TURBINE_SPEED is dropped, so REACTOR_FUEL moves to the front. Other reactor rows may
            // follow it; the test only fixes the first row and the kind of every row.
            helper.assertTrue(kept.rows().stream().allMatch(row -> row.kind() == TargetKind.REACTOR)
                            && !kept.rows().isEmpty()
                            && kept.rows().get(0) == MonitorRow.REACTOR_FUEL,
                    "only reactor rows, the chosen one first: " + kept.rows());
            // TOKAMAK_ASH is removed from the hidden set, leaving only the reactor row that was
            // sent.
            helper.assertTrue(kept.hidden().equals(Set.of(MonitorRow.REACTOR_XENON)),
                    "only reactor rows hidden: " + kept.hidden());

            // Each series is checked on its own. A foreign reading becomes null, meaning no line,
            // instead of the whole setup being rejected.
            helper.assertTrue(kept.seriesA() == null,
                    "a turbine reading is not plotted for a reactor");
            // Series B was a reactor reading, so it survives unchanged next to the two cleared
            // turbine series.
            helper.assertTrue(kept.seriesB() == GaugeReading.REACTOR_XENON, "a reactor one is");
            helper.assertTrue(kept.seriesC() == null, "nor is a turbine third line");
            helper.assertTrue(kept.theme() == MonitorTheme.MIMIC_BOARD, "the style is taken");
            helper.succeed();
        });
    }

    /**
     * Checks that a setup given to a lone monitor is handed to whichever block becomes the origin
     * when a neighbour joins. No reactor is built, because nothing is linked.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void theSetupMovesToTheOriginWhenScreensJoin(GameTestHelper helper) {
        // Two monitors side by side will form one 2-wide screen once joined.
        BlockPos second = new BlockPos(9, 1, 9);
        // Built from DEFAULT through the with-methods, so the equals checks below compare whole
        // configs, not single fields.
        MonitorConfig setup = MonitorConfig.DEFAULT
                .withTitle("Turbine hall")
                .withLayout(MonitorLayout.LIST)
                .withTheme(MonitorTheme.PROCESS_COMPUTER);

        helper.setBlock(MONITOR, monitor(Direction.NORTH));
        // The setup is placed on the first monitor while it is still the origin. The second block
        // is placed only afterwards, so the setup has to move across when the screen regroups.
        helper.runAfterDelay(3, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            helper.assertTrue(monitor != null && monitor.isOrigin(),
                    "a single monitor is its own screen");
            monitor.setConfig(setup);

            // Joining a second one.
            helper.setBlock(second, monitor(Direction.NORTH));
        });

        // Retried every tick until all assertions pass or the test times out, since joining can
        // take several ticks.
        helper.succeedWhen(() -> {
            ControlMonitorBlockEntity origin = (ControlMonitorBlockEntity) helper.getBlockEntity(second);
            ControlMonitorBlockEntity old = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            helper.assertTrue(origin != null && old != null, "both monitors are placed");
            // The test expects the block at x 9 to become the origin of the 2-wide screen, not the
            // block that was there first.
            helper.assertTrue(origin.isOrigin() && origin.screenWidth() == 2,
                    "the two join into one screen");
            helper.assertTrue(!old.isOrigin(), "the first monitor is no longer the origin");
            helper.assertTrue(origin.getConfig().equals(setup),
                    "the new origin took the setup, got " + origin.getConfig());
            // The old block, no longer the origin, must still report the setup, which it reads
            // from the new origin.
            helper.assertTrue(old.getConfig().equals(setup), "and the old monitor reads it from there");
            // A LIST layout with no graph and no target gives one page.
            helper.assertTrue(origin.pageCount() == 1,
                    "a list-only screen has one page");
        });
    }

    /**
     * Checks that choosing new A and B series clears the sample history and that later samples
     * plot those readings.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void chosenSeriesFillTheHistory(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        helper.setBlock(MONITOR, monitor(Direction.NORTH));

        helper.runAfterDelay(2, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            helper.assertTrue(monitor != null, "the monitor is placed");
            monitor.setTarget(global(helper, FissionTestBuilder.CONTROLLER));
            // Linking takes one sample right away, so the size is 1 before any ticking.
            helper.assertTrue(monitor.historySize() == 1, "linking takes a first sample");

            // Re-plotting clears the history.
            monitor.configure(0, MonitorConfig.DEFAULT
                    .withSeries(GaugeReading.REACTOR_RODS, GaugeReading.REACTOR_FUEL).write());
            helper.assertTrue(monitor.historySize() == 0, "new series start the graph again");
        });

        // A couple of samples must fill the graph.
        helper.succeedWhen(() -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            helper.assertTrue(monitor != null && monitor.historySize() >= 2, "the graph fills");
            // Index of the newest sample, which is the one compared with the current reading.
            int last = monitor.historySize() - 1;
            float rods = GaugeReading.REACTOR_RODS.fraction(monitor.getReading());
            float fuel = GaugeReading.REACTOR_FUEL.fraction(monitor.getReading());
            // Exact float equality holds only if the newest sample was taken from the same reading
            // that getReading returns now.
            helper.assertTrue(monitor.historyA(last) == rods,
                    "line A plots the rods, " + rods + ", got " + monitor.historyA(last));
            helper.assertTrue(monitor.historyB(last) == fuel,
                    "line B plots the fuel, " + fuel + ", got " + monitor.historyB(last));
            // Makes sure line A is really the chosen rods line, not the default first series,
            // which would also plot something.
            helper.assertTrue(monitor.historyA(last) != monitor.getReading().seriesA(),
                    "not the usual temperature line (" + monitor.getReading().seriesA() + ")");
        });
    }

    /**
     * Checks that adding only a third line keeps the existing history. Samples taken before line C
     * was chosen hold NaN in line C.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aThirdLineFillsItsOwnHistory(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        helper.setBlock(MONITOR, monitor(Direction.NORTH));

        // Holds the history size from one delayed step to the next.
        int[] before = new int[1];

        // Linked at tick 2. By tick 45 the history already holds at least two samples without a
        // third line.
        helper.runAfterDelay(2, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            helper.assertTrue(monitor != null, "the monitor is placed");
            monitor.setTarget(global(helper, FissionTestBuilder.CONTROLLER));
        });

        // By now there are samples; with no third line, line C holds NaN.
        helper.runAfterDelay(45, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            helper.assertTrue(monitor != null && monitor.historySize() >= 2, "the graph has samples");
            // NaN marks a sample that has no value for that line.
            helper.assertTrue(Float.isNaN(monitor.historyC(monitor.historySize() - 1)),
                    "with no third line, it plots nothing");

            // Stored in the one-element array so the succeedWhen lambda can compare against it.
            // Local variables read in lambdas must be effectively final.
            before[0] = monitor.historySize();
            // Only series C changes here, unlike the A and B change in the previous test, which
            // cleared the history.
            monitor.configure(0, MonitorConfig.DEFAULT.withSeriesC(GaugeReading.REACTOR_RODS).write());
            // Adding a line keeps the graph.
            helper.assertTrue(monitor.historySize() == before[0],
                    "a third line keeps the graph");
            // Every existing sample, old and newest alike, must still hold NaN in line C right
            // after the change.
            for (int i = 0; i < monitor.historySize(); i++) {
                helper.assertTrue(Float.isNaN(monitor.historyC(i)),
                        "and has nothing before it was chosen, sample " + i);
            }
        });

        helper.succeedWhen(() -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            // Waits for at least one sample taken after line C was chosen.
            helper.assertTrue(monitor != null && monitor.historySize() > before[0], "the graph goes on");
            int last = monitor.historySize() - 1;
            // Line C plots the rods as a fraction of their range.
            float rods = GaugeReading.REACTOR_RODS.fraction(monitor.getReading());
            // The newest sample plots the rods as a fraction of their range, computed from the
            // current reading as in the earlier series test.
            helper.assertTrue(monitor.historyC(last) == rods,
                    "line C plots the rods, " + rods + ", got " + monitor.historyC(last));
            // Line A is untouched by adding C and still plots the reading's own seriesA value.
            helper.assertTrue(monitor.historyA(last) == monitor.getReading().seriesA(),
                    "line A still plots its usual reading");
            // Index 0 was taken before line C existed, so it stays NaN.
            helper.assertTrue(Float.isNaN(monitor.historyC(0)),
                    "the old samples stay empty");
        });
    }

    /**
     * Checks that the HistoryC array appears in the sync tag and the save only once a third line
     * is chosen.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aScreenWithoutAThirdLineSendsNone(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        helper.setBlock(MONITOR, monitor(Direction.NORTH));

        helper.runAfterDelay(2, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            helper.assertTrue(monitor != null, "the monitor is placed");
            monitor.setTarget(global(helper, FissionTestBuilder.CONTROLLER));
        });

        helper.runAfterDelay(25, () -> {
            // Both tag methods need the registry access to write their data.
            RegistryAccess registries = helper.getLevel().registryAccess();
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            helper.assertTrue(monitor != null && monitor.historySize() >= 1, "the graph has samples");

            // Without a third line, neither the update tag nor the save carries HistoryC.
            CompoundTag plain = monitor.getUpdateTag(registries);
            // HistoryA is checked too, so the missing HistoryC is not just an empty tag.
            helper.assertTrue(plain.contains("HistoryA") && !plain.contains("HistoryC"),
                    "no third line, no third history");
            helper.assertTrue(!monitor.saveWithFullMetadata(registries).contains("HistoryC"),
                    "nor in the save");

            // Adding a third line after samples exist must make the next update tag carry
            // HistoryC.
            monitor.setConfig(monitor.getConfig().withSeriesC(GaugeReading.REACTOR_FUEL));
            CompoundTag withC = monitor.getUpdateTag(registries);
            // Both are read as int arrays. Equal lengths show that C is sent for every sample,
            // including those taken before it was chosen.
            helper.assertTrue(withC.getIntArray("HistoryC").length
                            == withC.getIntArray("HistoryA").length,
                    "with one, the whole third history goes too");
            helper.succeed();
        });
    }

    /**
     * Checks a save and load round trip for the theme, the third line and the whole sample
     * history.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void theStyleAndThirdLineSurviveASave(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        helper.setBlock(MONITOR, monitor(Direction.NORTH));

        helper.runAfterDelay(2, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            helper.assertTrue(monitor != null, "the monitor is placed");
            monitor.setTarget(global(helper, FissionTestBuilder.CONTROLLER));
            // The theme and series C are set at link time, so every sample after it carries a C
            // value.
            monitor.setConfig(monitor.getConfig()
                    .withTheme(MonitorTheme.PROCESS_COMPUTER)
                    .withSeriesC(GaugeReading.REACTOR_FUEL));
        });

        // At least three samples, so the whole graph has to come back.
        helper.runAfterDelay(65, () -> {
            RegistryAccess registries = helper.getLevel().registryAccess();
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            // After 65 ticks at least three samples must exist, so a partial restore would show in
            // the size check.
            helper.assertTrue(monitor != null && monitor.historySize() >= 3, "the graph has samples");

            CompoundTag saved = monitor.saveWithFullMetadata(registries);
            // A fresh block entity at the same position and state, never placed in the level. It
            // only receives the saved tag.
            ControlMonitorBlockEntity loaded = new ControlMonitorBlockEntity(
                    AllNuclearEntities.CONTROL_MONITOR.get(),
                    monitor.getBlockPos(), monitor.getBlockState());
            // Loads the full save, metadata included, into the fresh entity.
            loaded.loadWithComponents(saved, registries);

            helper.assertTrue(loaded.getConfig().equals(monitor.getConfig()),
                    "the setup comes back, got " + loaded.getConfig());
            helper.assertTrue(loaded.getConfig().theme() == MonitorTheme.PROCESS_COMPUTER,
                    "with its style");
            helper.assertTrue(loaded.historySize() == monitor.historySize(),
                    "and the whole graph");
            for (int i = 0; i < monitor.historySize(); i++) {
                // Compared by bits because NaN never equals itself with ==. floatToIntBits maps
                // every NaN to one value, so empty samples still match.
                helper.assertTrue(Float.floatToIntBits(loaded.historyC(i))
                                == Float.floatToIntBits(monitor.historyC(i)),
                        "third line sample " + i + " matches");
            }
            helper.succeed();
        });
    }

    /**
     * Checks paging on a 3-by-2 screen with the mimic board theme. The server's page count must
     * match MonitorPaging's, and next must wrap.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aMimicBoardPagesThroughItsInstruments(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        // A 3-wide, 2-tall screen.
        for (int x = 7; x <= 9; x++) {
            // Six monitors on the plane z 9, at x 7 to 9 and y 1 to 2.
            for (int y = 1; y <= 2; y++) {
                helper.setBlock(new BlockPos(x, y, 9), monitor(Direction.NORTH));
            }
        }
        // A one-element array holds the origin found in the first delayed step for use in the
        // second.
        BlockPos[] origin = new BlockPos[1];

        // After four ticks the blocks have joined. Only the bottom row is searched for the origin.
        helper.runAfterDelay(4, () -> {
            for (int x = 7; x <= 9; x++) {
                ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(
                        new BlockPos(x, 1, 9));
                // If no bottom block reports itself as the origin, the assertion below fails the
                // test.
                if (monitor != null && monitor.isOrigin()) origin[0] = new BlockPos(x, 1, 9);
            }
            helper.assertTrue(origin[0] != null, "the six monitors make one screen");
            ControlMonitorBlockEntity screen = (ControlMonitorBlockEntity) helper.getBlockEntity(origin[0]);
            helper.assertTrue(screen.screenWidth() == 3 && screen.screenHeight() == 2,
                    "three by two");
            // Only the origin is linked; the other five blocks show its screen.
            screen.setTarget(global(helper, FissionTestBuilder.CONTROLLER));
        });

        helper.runAfterDelay(8, () -> {
            ControlMonitorBlockEntity screen = (ControlMonitorBlockEntity) helper.getBlockEntity(origin[0]);
            helper.assertTrue(screen != null && screen.getReading().kind() == TargetKind.REACTOR,
                    "the screen reads a reactor");

            // A reactor's standard list fits a board beside its trend chart.
            screen.setConfig(MonitorConfig.DEFAULT.withLayout(MonitorLayout.BOTH));
            // Under the default theme, a BOTH layout fits the reactor's list and graph on one
            // page.
            helper.assertTrue(screen.pageCount() == 1,
                    "the standard list fits a reactor beside its graph");

            screen.setConfig(screen.getConfig().withTheme(MonitorTheme.MIMIC_BOARD));
            // The number of rows that will show, worked out from the current reading and setup.
            int rows = MonitorRow.visible(screen.getReading(), screen.getConfig()).size();
            int pages = screen.pageCount();
            // The server's count must equal MonitorPaging.pageCount for this theme and layout on a
            // 3-by-2 screen with this many rows.
            helper.assertTrue(pages == MonitorPaging.pageCount(MonitorTheme.MIMIC_BOARD, MonitorLayout.BOTH, 3, 2, rows),
                    "the server pages as the board draws, got " + pages);
            // Eight instruments a page: a reactor's readings must spread over more.
            helper.assertTrue(rows > 8 && pages > 1,
                    rows + " readings do not fit eight instruments a page, got " + pages + " pages");
            // Clicking next steps page by page and wraps back to the first.
            for (int i = 0; i < pages; i++) screen.nextPage();
            // Calling nextPage once for each page returns to page 0, so the last page wraps to the
            // first.
            helper.assertTrue(screen.getPage() == 0,
                    "clicking through every page comes back to the first");

            // A graph-only board has one page.
            screen.setConfig(screen.getConfig().withLayout(MonitorLayout.CHART));
            // With the CHART layout there is no list to page through.
            helper.assertTrue(screen.pageCount() == 1, "a graph-only board has one page");
            helper.succeed();
        });
    }

    /**
     * Checks paging on one block: the usual page count, then a chosen order with hidden rows, then
     * the extra graph page.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aSingleBlockPagesThroughItsRows(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        helper.setBlock(MONITOR, monitor(Direction.NORTH));

        helper.runAfterDelay(2, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            helper.assertTrue(monitor != null, "the monitor is placed");
            monitor.setTarget(global(helper, FissionTestBuilder.CONTROLLER));
        });

        helper.runAfterDelay(4, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(MONITOR);
            helper.assertTrue(monitor != null && monitor.getReading().kind() == TargetKind.REACTOR,
                    "the screen reads a reactor");
            // An unset block keeps its usual pages, more of them when flag 23 is set.
            boolean pressurized = monitor.getReading().flag(23);
            // With no setup the count is 6, or 10 when the reading's flag 23 is set.
            helper.assertTrue(monitor.pageCount() == (pressurized ? 10 : 6),
                    "an unset block keeps its usual pages, got " + monitor.pageCount());

            // Show only power and fuel, fuel first.
            EnumSet<MonitorRow> hidden = EnumSet.copyOf(MonitorRow.forKind(TargetKind.REACTOR));
            // All reactor rows start hidden. Removing power and fuel from the set leaves only
            // those two visible.
            hidden.remove(MonitorRow.REACTOR_POWER);
            hidden.remove(MonitorRow.REACTOR_FUEL);
            // The row list sets fuel first. Power is not in the list but still shows, after fuel.
            monitor.setConfig(MonitorConfig.DEFAULT
                    .withRows(List.of(MonitorRow.REACTOR_FUEL), hidden));
            // One block shows one reading a page here, so two visible readings give two pages.
            helper.assertTrue(monitor.pageCount() == 2,
                    "two readings shown, two pages, got " + monitor.pageCount());
            // visible returns entries; the first is cast to Line to read which row it shows.
            helper.assertTrue(((MonitorRow.Line) MonitorRow.visible(monitor.getReading(), monitor.getConfig())
                            .get(0)).row() == MonitorRow.REACTOR_FUEL,
                    "in the chosen order");

            // The graph adds a page after the rows.
            monitor.setConfig(monitor.getConfig().withLayout(MonitorLayout.BOTH));
            // BOTH adds one graph page after the two row pages, for 3 in all.
            helper.assertTrue(monitor.pageCount() == 3,
                    "and the graph after them, got " + monitor.pageCount());

            // A graph-only block has nothing to page through.
            monitor.setConfig(monitor.getConfig().withLayout(MonitorLayout.CHART));
            // A graph-only block has no rows to page, so the count drops to 1.
            helper.assertTrue(monitor.pageCount() == 1, "a graph-only block has one page");
            helper.succeed();
        });
    }

    /**
     * Every monitor here faces north. Only the FACING property is changed from the default state.
     */
    private static BlockState monitor(Direction facing) {
        return AllNuclearBlocks.CONTROL_MONITOR.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, facing);
    }

    /**
     * Pairs the test level's dimension with the absolute position. Template-relative positions
     * alone would point at the wrong place in the world.
     */
    private static GlobalPos global(GameTestHelper helper, BlockPos relative) {
        return GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(relative));
    }
}
