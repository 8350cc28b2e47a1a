/*
 * Game tests that count how often world-scanning block entities do their costly work: pool flood
 * fills, containment and shelter surveys, repository reads, melter recipe lookups and client
 * syncs. Each test builds a small structure in an empty template and waits for the block entity to
 * settle. It records one of the counters the block entity exposes, then forces a routine timer,
 * changes a block or simply idles, and asserts how far the counter moved. Small helpers look block
 * entities up at fixed template-relative positions and return null on a mismatch. One-element int
 * arrays carry baselines from one sequence step to the next.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterCertification;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterFiltrationUnitBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelPoolSurvey;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelRackBlock;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelRackBlockEntity;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryInspectorBlockEntity;
import org.solbenex.create_nuclearindustry.waste.vitrification.VitrificationMelterBlockEntity;

/**
 * Proves that the world-scanning passes run when something around them changes and
 * not on a schedule: the pool measurement is shared by the whole water body, a
 * measured room nobody has touched costs nothing, and a running melter looks its
 * recipe up when its inputs change instead of every tick.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class SurveyPerformanceTests {

    /** Racks that stand in the same pool measure it once between them. */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_spentfuel_pool")
    public static void racksInOnePoolShareOneFloodFill(GameTestHelper helper) {
        // A bare pool with no platform: two by two, watertight.
        BlockPos origin = new BlockPos(5, 2, 5);
        // Three water layers sit above the rack layer, so every pool column holds depth + 1 = 4
        // water-filled cells.
        int depth = 3;
        // x and z run from -1 to 2, a 4 by 4 footprint. The stone floor at y = -1 covers all of
        // it. The outer ring becomes wall and the inner 2 by 2 cells at 0 and 1 are the pool.
        for (int x = -1; x <= 2; x++) {
            for (int z = -1; z <= 2; z++) {
                helper.setBlock(origin.offset(x, -1, z), Blocks.STONE);
                for (int y = 0; y <= depth; y++) {
                    // The wall rises from y = 0 to depth, level with the top water layer, so the
                    // pool has no opening at its sides.
                    boolean wall = x == -1 || x == 2 || z == -1 || z == 2;
                    if (wall) helper.setBlock(origin.offset(x, y, z), Blocks.STONE);
                }
            }
        }
        // Four racks, one per corner, submerged. Only one of them may measure.
        List<BlockPos> racks = new ArrayList<>();
        // Racks fill the four inner cells, so every pool column starts with a rack. Each is
        // waterlogged, and the volume check below, 4 * (depth + 1) = 16, counts the rack cells as
        // water along with the three water blocks above each.
        for (int x = 0; x <= 1; x++) {
            for (int z = 0; z <= 1; z++) {
                BlockPos rackPos = origin.offset(x, 0, z);
                racks.add(rackPos);
                helper.setBlock(rackPos, SpentFuelRegistry.SPENT_FUEL_RACK.get().defaultBlockState()
                        .setValue(SpentFuelRackBlock.WATERLOGGED, true));
                for (int y = 1; y <= depth; y++) {
                    helper.setBlock(rackPos.above(y), Blocks.WATER);
                }
            }
        }
        // The check runs one tick after placement, once the placed racks' block entities can be
        // fetched from the level.
        helper.runAfterDelay(1L, () -> {
            // fills() is a static counter, so only the difference from this baseline is
            // meaningful.
            int before = SpentFuelPoolSurvey.fills();
            List<SpentFuelRackBlockEntity> bes = new ArrayList<>();
            for (BlockPos rackPos : racks) {
                // Block entities are fetched by absolute position; positions in this test are
                // relative to the template.
                if (helper.getLevel().getBlockEntity(helper.absolutePos(rackPos))
                        instanceof SpentFuelRackBlockEntity be) {
                    bes.add(be);
                }
            }
            // This guard comes before bes.get(0) and the loop, so a missing block entity fails
            // with a message instead of an index error.
            helper.assertTrue(bes.size() == 4, "four racks, got " + bes.size());
            // One rack measures; the others answer from its measurement.
            bes.get(0).scanPool();
            for (int i = 1; i < bes.size(); i++) bes.get(i).lookUpPool();
            // Expected cost trace: the one scanPool adds 1, the three lookUpPool calls add 0, so
            // cost == 1.
            int cost = SpentFuelPoolSurvey.fills() - before;
            helper.assertTrue(cost == 1, "four racks in one pool should cost one flood fill, cost " + cost);
            for (SpentFuelRackBlockEntity be : bes) {
                SpentFuelRackBlockEntity.Pool pool = be.getPool();
                // Every rack, including the three that only looked up, must report the shared
                // result: sealed, 16 cells of water and all 4 racks.
                helper.assertTrue(pool.sealed() && pool.volume() == 4 * (depth + 1)
                                && pool.racks() == 4,
                        "every rack sees the whole pool and its four racks, got " + pool);
            }
            // A deliberate scan still measures again at once.
            bes.get(0).scanPool();
            // Measured against the same baseline, the second scanPool brings the total to 2, which
            // shows the sharing does not suppress an explicit scan.
            helper.assertTrue(SpentFuelPoolSurvey.fills() - before == 2,
                    "an explicit scan still measures the water again");
            // The racks are replaced with air before the test reports success.
            for (BlockPos rackPos : racks) helper.setBlock(rackPos, Blocks.AIR);
            helper.succeed();
        });
    }

    /**
     * A sealed, measured room is not measured again until a block in the room
     * changes: a routine timeout over the unchanged room leads to no survey.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_containment", timeoutTicks = 300)
    public static void sealedContainmentIsNotMeasuredAgainWithoutChanges(GameTestHelper helper) {
        // ContainmentTestBuilder builds the room that the monitor at
        // ContainmentTestBuilder.MONITOR goes on to measure.
        ContainmentTestBuilder.concreteRoom(helper);
        // Lambdas can only capture effectively final locals, so the baseline lives in an array
        // slot that later steps can write and read.
        int[] surveys = new int[1];
        helper.startSequence()
                .thenWaitUntil(() -> {
                    ContainmentMonitorBlockEntity monitor =
                            ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    helper.assertTrue(monitor != null && monitor.sealed() && !monitor.isSurveying(),
                            "the room seals");
                })
                .thenExecute(() -> {
                    ContainmentMonitorBlockEntity monitor =
                            ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    helper.assertTrue(monitor != null, "the monitor is there");
                    // The baseline is taken before the timer is forced, so any survey the expiry
                    // starts shows up as a difference.
                    surveys[0] = monitor.getSurveysStarted();
                    // A routine timeout over an unchanged room is not a measurement.
                    monitor.expireRoutineTimer();
                })
                .thenIdle(5)
                .thenExecute(() -> {
                    ContainmentMonitorBlockEntity monitor =
                            ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    // With the monitor missing the message reports -1 instead of dereferencing
                    // null.
                    helper.assertTrue(monitor != null
                                    && monitor.getSurveysStarted() == surveys[0] && !monitor.isSurveying(),
                            "an untouched sealed room is not measured again, surveys "
                                    + surveys[0] + " -> " + (monitor == null ? -1 : monitor.getSurveysStarted()));
                    // Something changes inside the room: the next routine timeout
                    // measures it again - and still finds it sealed.
                    helper.setBlock(new BlockPos(4, 2, 4), Blocks.TORCH);
                    // Placing a block inside the room does not start a survey by itself; the count
                    // must still equal the baseline.
                    helper.assertTrue(monitor.getSurveysStarted() == surveys[0],
                            "a torch is no wall: nothing is measured at once");
                    // This expiry now follows a change inside the room, so unlike the first one it
                    // must start a survey.
                    monitor.expireRoutineTimer();
                })
                .thenIdle(2)
                .thenExecute(() -> {
                    ContainmentMonitorBlockEntity monitor =
                            ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    // Exactly one survey more than the baseline: the expiry before the idle
                    // started it and nothing else did.
                    helper.assertTrue(monitor != null && monitor.getSurveysStarted() == surveys[0] + 1,
                            "after a change inside, the routine measurement runs");
                })
                .thenWaitUntil(() -> {
                    ContainmentMonitorBlockEntity monitor =
                            ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    // The survey counted above may still be running, so this waits for it to
                    // finish and report the room sealed.
                    helper.assertTrue(monitor != null && monitor.sealed() && !monitor.isSurveying(),
                            "and finds the room still sealed");
                })
                .thenSucceed();
    }

    /**
     * A quiet monitor refreshes its clients rarely: 200 idle ticks lead to about two
     * forced updates, and at least one still goes out.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_containment", timeoutTicks = 400)
    public static void idleContainmentUpdatesClientsRarely(GameTestHelper helper) {
        // The same room as the survey test; the monitor has to seal before the quiet period is
        // measured.
        ContainmentTestBuilder.concreteRoom(helper);
        int[] syncs = new int[1];
        helper.startSequence()
                .thenWaitUntil(() -> {
                    ContainmentMonitorBlockEntity monitor =
                            ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    helper.assertTrue(monitor != null && monitor.sealed() && !monitor.isSurveying(),
                            "the room seals");
                })
                .thenIdle(20)
                .thenExecute(() -> {
                    ContainmentMonitorBlockEntity monitor =
                            ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    helper.assertTrue(monitor != null, "the monitor is there");
                    // The baseline is taken twenty ticks after the room seals, so syncs from the
                    // sealing itself are not counted.
                    syncs[0] = monitor.getSyncsSent();
                })
                .thenIdle(200)
                .thenExecute(() -> {
                    ContainmentMonitorBlockEntity monitor =
                            ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    helper.assertTrue(monitor != null, "the monitor is there");
                    int sent = monitor.getSyncsSent() - syncs[0];
                    // Two forced updates in 200 ticks means about one every 100 ticks. The window
                    // can catch one or three depending on where it starts, so 1 to 3 passes, while
                    // one per 10 ticks (20) fails.
                    helper.assertTrue(sent >= 1 && sent <= 3,
                            "200 quiet ticks should send 2 forced updates (not 20), sent " + sent);
                })
                .thenSucceed();
    }

    /**
     * The first measurement already finds open air, then the re-measurements
     * space themselves further apart up to a cap.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_containment_open", timeoutTicks = 400)
    public static void openContainmentMonitorBacksOff(GameTestHelper helper) {
        // A lone monitor on stone in open air.
        helper.setBlock(ContainmentTestBuilder.MONITOR.below(), Blocks.STONE);
        // With only stone below and no walls around it, the monitor's first survey can only find
        // open air.
        helper.setBlock(ContainmentTestBuilder.MONITOR,
                PwrRegistry.CONTAINMENT_MONITOR.get());
        // Holds the unsealed interval read after each of the three forced re-measurements.
        int[] intervals = new int[3];
        int[] surveys = new int[1];
        // Each round: expireOpen stores the survey count and expires the timer, openAndIdleAfter
        // waits for a finished unsealed survey past that count, then the interval is read.
        helper.startSequence()
                .thenWaitUntil(() -> {
                    ContainmentMonitorBlockEntity monitor =
                            ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
                    helper.assertTrue(monitor != null && monitor.getSurveysStarted() >= 1
                                    && !monitor.isSurveying() && !monitor.sealed(),
                            "the first measurement finds open air");
                })
                // Unchanged open air: each routine timeout measures again - at a
                // wait that doubles each time.
                .thenExecute(() -> expireOpen(helper, surveys))
                .thenWaitUntil(() -> openAndIdleAfter(helper, surveys))
                .thenExecute(() -> {
                    intervals[0] = openInterval(helper);
                    expireOpen(helper, surveys);
                })
                .thenWaitUntil(() -> openAndIdleAfter(helper, surveys))
                .thenExecute(() -> {
                    intervals[1] = openInterval(helper);
                    expireOpen(helper, surveys);
                })
                .thenWaitUntil(() -> openAndIdleAfter(helper, surveys))
                .thenExecute(() -> {
                    intervals[2] = openInterval(helper);
                    // Trace with base 600: the first read is 2 * 600 = 1200, the second 4 * 600 =
                    // 2400, and the third would double to 4800 but must stay capped at 2400.
                    int base = 600;
                    helper.assertTrue(intervals[0] == 2 * base && intervals[1] == 4 * base && intervals[2] == 2400,
                            "the wait doubles up to the cap, got "
                                    + intervals[0] + ", " + intervals[1] + ", " + intervals[2]);
                })
                .thenSucceed();
    }

    /**
     * The count is stored before the timer expires; openAndIdleAfter then needs a strictly larger
     * count to see the new survey.
     */
    private static void expireOpen(GameTestHelper helper, int[] surveys) {
        ContainmentMonitorBlockEntity monitor =
                ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
        helper.assertTrue(monitor != null, "the monitor is there");
        // Writes the shared baseline in surveys[0] that openAndIdleAfter compares against.
        surveys[0] = monitor.getSurveysStarted();
        monitor.expireRoutineTimer();
    }

    /**
     * Used inside thenWaitUntil, so it is retried each tick. It passes only once a new survey has
     * started, finished and left the room unsealed.
     */
    private static void openAndIdleAfter(GameTestHelper helper, int[] surveys) {
        ContainmentMonitorBlockEntity monitor =
                ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
        helper.assertTrue(monitor != null && monitor.getSurveysStarted() > surveys[0]
                        && !monitor.isSurveying() && !monitor.sealed(),
                "measured again, open and done measuring");
    }

    /**
     * A null monitor fails the assertion, which throws, so the interval is read only from an
     * existing monitor.
     */
    private static int openInterval(GameTestHelper helper) {
        ContainmentMonitorBlockEntity monitor =
                ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
        helper.assertTrue(monitor != null, "the monitor is there");
        return monitor.getUnsealedInterval();
    }

    /** Where the filtration unit stands in the shelter tests. */
    private static final BlockPos UNIT = new BlockPos(6, 2, 6);

    /**
     * Returns null when no filtration unit block entity stands at UNIT; callers assert on that.
     */
    private static ShelterFiltrationUnitBlockEntity unit(GameTestHelper helper) {
        return helper.getLevel().getBlockEntity(helper.absolutePos(UNIT))
                instanceof ShelterFiltrationUnitBlockEntity be ? be : null;
    }

    /**
     * The unit is placed with its AXIS property set to Y.
     */
    private static void placeUnit(GameTestHelper helper) {
        helper.setBlock(UNIT, CivilDefenseRegistry.SHELTER_FILTRATION_UNIT.get().defaultBlockState()
                .setValue(RotatedPillarKineticBlock.AXIS,
                        Direction.Axis.Y));
    }

    /** A certified, measured shelter is not measured again until a block inside it changes. */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_shelter", timeoutTicks = 200)
    public static void closedShelterIsNotSurveyedAgainWithoutChanges(GameTestHelper helper) {
        // A stone-brick box from 3 to 9 on x and z and 1 to 5 on y. Its interior is 5 by 3 by 5
        // cells of air. UNIT at (6, 2, 6) is one of those interior cells, so the unit must be
        // placed after this loop or the air fill would erase it.
        for (int x = 3; x <= 9; x++) {
            for (int y = 1; y <= 5; y++) {
                for (int z = 3; z <= 9; z++) {
                    boolean shell = x == 3 || x == 9 || y == 1 || y == 5 || z == 3 || z == 9;
                    helper.setBlock(new BlockPos(x, y, z), shell ? Blocks.STONE_BRICKS : Blocks.AIR);
                }
            }
        }
        placeUnit(helper);
        int[] surveys = new int[1];
        helper.startSequence()
                .thenWaitUntil(() -> {
                    ShelterFiltrationUnitBlockEntity unit = unit(helper);
                    // The wait ends only when the first survey has certified the room.
                    helper.assertTrue(unit != null
                                    && unit.getStatus() == ShelterCertification.Status.CERTIFIED,
                            "the room is certified");
                })
                .thenExecute(() -> {
                    ShelterFiltrationUnitBlockEntity unit = unit(helper);
                    helper.assertTrue(unit != null, "the unit is there");
                    surveys[0] = unit.getSurveysStarted();
                    // Forces the survey timer over the untouched room; three idle ticks follow
                    // before the count is checked.
                    unit.expireSurveyTimer();
                })
                .thenIdle(3)
                .thenExecute(() -> {
                    ShelterFiltrationUnitBlockEntity unit = unit(helper);
                    // The forced timer over an unchanged room must leave the survey count at its
                    // baseline.
                    helper.assertTrue(unit != null && unit.getSurveysStarted() == surveys[0],
                            "an untouched certified room is not surveyed again");
                    // (4, 2, 4) is an interior cell, one in from the shell on x and z. The torch
                    // is placed and the timer forced in the same step.
                    helper.setBlock(new BlockPos(4, 2, 4), Blocks.TORCH);
                    unit.expireSurveyTimer();
                })
                .thenIdle(3)
                .thenExecute(() -> {
                    ShelterFiltrationUnitBlockEntity unit = unit(helper);
                    // Exactly one new survey. The torch leaves the shell intact, so the room must
                    // stay certified.
                    helper.assertTrue(unit != null && unit.getSurveysStarted() == surveys[0] + 1,
                            "after a change inside it is surveyed again");
                    helper.assertTrue(unit.getStatus() == ShelterCertification.Status.CERTIFIED,
                            "and is still certified");
                })
                .thenSucceed();
    }

    /** A unit whose room is open keeps re-measuring, less and less often. */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_shelter_open", timeoutTicks = 200)
    public static void openShelterBacksOff(GameTestHelper helper) {
        // With only a stone block under it and no walls, the unit's first survey cannot find an
        // enclosed room.
        helper.setBlock(UNIT.below(), Blocks.STONE);
        placeUnit(helper);
        int[] intervals = new int[3];
        helper.startSequence()
                .thenWaitUntil(() -> {
                    ShelterFiltrationUnitBlockEntity unit = unit(helper);
                    // Either OPEN or TOO_BIG is accepted, since both mean no certifiable room was
                    // found.
                    helper.assertTrue(unit != null && unit.getSurveysStarted() >= 1
                                    && (unit.getStatus() == ShelterCertification.Status.OPEN
                                    || unit.getStatus() == ShelterCertification.Status.TOO_BIG),
                            "the first survey finds no room, got "
                                    + (unit == null ? null : unit.getStatus()));
                })
                .thenExecute(() -> expireShelter(helper))
                .thenIdle(12)
                .thenExecute(() -> {
                    // Unlike the containment test, this waits a fixed 12 ticks instead of for a
                    // rising survey count before reading the interval.
                    intervals[0] = shelterInterval(helper);
                    expireShelter(helper);
                })
                .thenIdle(12)
                .thenExecute(() -> {
                    intervals[1] = shelterInterval(helper);
                    expireShelter(helper);
                })
                .thenIdle(12)
                .thenExecute(() -> {
                    intervals[2] = shelterInterval(helper);
                    // Read at assertion time, so the expected values follow the current config.
                    int rescan = CivilDefenseConfig.shelterRescanTicks;
                    // Trace: the wait goes to 2 * rescan, then 4 * rescan. The third forced survey
                    // would double to 8 * rescan but must stay capped at 4 * rescan.
                    helper.assertTrue(intervals[0] == 2 * rescan && intervals[1] == 4 * rescan
                                    && intervals[2] == 4 * rescan,
                            "the wait doubles up to four rescan intervals, got "
                                    + intervals[0] + ", " + intervals[1] + ", " + intervals[2]);
                })
                .thenSucceed();
    }

    /**
     * Unlike expireOpen, no baseline is stored; the shelter test checks only the interval.
     */
    private static void expireShelter(GameTestHelper helper) {
        ShelterFiltrationUnitBlockEntity unit = unit(helper);
        helper.assertTrue(unit != null, "the unit is there");
        unit.expireSurveyTimer();
    }

    /**
     * The assertion throws first if the unit is missing, so getOpenInterval is never called on
     * null.
     */
    private static int shelterInterval(GameTestHelper helper) {
        ShelterFiltrationUnitBlockEntity unit = unit(helper);
        helper.assertTrue(unit != null, "the unit is there");
        return unit.getOpenInterval();
    }

    /** The inspector surveys as soon as it is placed, keeps quiet afterwards, and only
     *  reads the sections that actually hold a package when it surveys. */
    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_perf_repository", timeoutTicks = 300)
    public static void repositoryInspectorSurveysSeldomAndSkipsEmptySections(GameTestHelper helper) {
        // The drum position is two blocks along x from the inspector.
        BlockPos inspectorAt = new BlockPos(6, 2, 6);
        BlockPos packageAt = new BlockPos(8, 2, 6);
        helper.setBlock(inspectorAt, WasteRegistry.REPOSITORY_INSPECTOR.get().defaultBlockState());
        // Two ticks after placement there must be exactly one scan, and it must have read no
        // blocks because no nearby section holds a package.
        helper.runAfterDelay(2L, () -> {
            RepositoryInspectorBlockEntity inspector = inspector(helper, inspectorAt);
            helper.assertTrue(inspector != null && inspector.getScans() == 1,
                    "it surveys as soon as it is placed");
            // If the inspector were null the assertion above would already have thrown.
            helper.assertTrue(inspector.getBlocksRead() == 0,
                    "no section around holds a package, so no block is read, read "
                            + inspector.getBlocksRead());
        });
        // At tick 150 the scan count must still be 1: no survey has run since placement.
        helper.runAfterDelay(150L, () -> {
            RepositoryInspectorBlockEntity inspector = inspector(helper, inspectorAt);
            helper.assertTrue(inspector != null && inspector.getScans() == 1,
                    "no other survey within 200 ticks, got " + (inspector == null ? -1 : inspector.getScans()));
            // A package shows up nearby: an explicit survey finds it.
            helper.setBlock(packageAt, WasteRegistry.CEMENTED_WASTE_DRUM.get().defaultBlockState());
            // scan() is called directly, so the drum placed just before it is found without
            // waiting for any timer.
            inspector.scan();
            helper.assertTrue(inspector.packages() == 1, "the drum is found, got " + inspector.packages());
            // 17 * 17 * 17 = 4913. The read count must be above zero, since the drum's section is
            // read, and below this volume, so not every block around was read.
            int volume = 17 * 17 * 17;
            helper.assertTrue(inspector.getBlocksRead() > 0 && inspector.getBlocksRead() < volume,
                    "only the sections holding a package are read, "
                            + inspector.getBlocksRead() + " of " + volume);
            // The drum is removed before success is reported.
            helper.setBlock(packageAt, Blocks.AIR);
            helper.succeed();
        });
    }

    /**
     * Same lookup pattern as unit: null when the block entity at the relative position is not an
     * inspector.
     */
    private static RepositoryInspectorBlockEntity inspector(GameTestHelper helper, BlockPos relative) {
        return helper.getLevel().getBlockEntity(helper.absolutePos(relative))
                instanceof RepositoryInspectorBlockEntity be ? be : null;
    }

    /**
     * The melter stands directly on top of the burner.
     */
    private static final BlockPos BURNER = new BlockPos(6, 1, 6);
    private static final BlockPos MELTER = BURNER.above();

    /** A running melt looks its recipe up and updates its clients only when
     *  something changes, not every tick. */
    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_perf_melter", timeoutTicks = 200)
    public static void melterLooksItsRecipeUpOnlyWhenSomethingChanges(GameTestHelper helper) {
        // The Create blaze burner is fetched by its registry id.
        Block burner = BuiltInRegistries.BLOCK
                .get(ResourceLocation.fromNamespaceAndPath("create", "blaze_burner"));
        // The burner is placed in the SMOULDERING heat level.
        helper.setBlock(BURNER, burner.defaultBlockState()
                .setValue(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.SMOULDERING));
        helper.setBlock(MELTER, WasteRegistry.VITRIFICATION_MELTER.get().defaultBlockState());

        // Fuel the burner under the melter so it lights.
        BlockPos burnerAbs = helper.absolutePos(BURNER);
        // The burner's state is read back from the level so tryInsert works on the state actually
        // placed.
        BlockState burnerState = helper.getLevel().getBlockState(burnerAbs);
        BlazeBurnerBlock.tryInsert(burnerState, helper.getLevel(), burnerAbs,
                new ItemStack(Items.COAL), false, false, false);

        // Slot 0 holds the recipe lookup baseline and slot 1 the sync baseline.
        int[] start = new int[2];
        helper.runAfterDelay(2L, () -> {
            VitrificationMelterBlockEntity melter = melter(helper);
            helper.assertTrue(melter != null, "the melter is there");
            // Load the batch straight through the melter's automation handler.
            IItemHandler handler = melter.getAutomationHandler();
            ItemStack[] batch = {
                    new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 4),
                    new ItemStack(Items.SAND, 2),
                    new ItemStack(AllNuclearItems.BORAX_SALT.get(), 1)
            };
            for (ItemStack stack : batch) {
                ItemStack rest = stack;
                // Each stack tries slots 0 to 2 in order, passing on what a slot refused, and
                // stops once nothing is left. Example: if slot 0 takes all 4 waste, the loop ends
                // after one call.
                for (int slot = 0; slot < 3 && !rest.isEmpty(); slot++) {
                    rest = handler.insertItem(slot, rest, false);
                }
                // Any leftover after three slots fails the test, naming the stack that did not
                // fit.
                helper.assertTrue(rest.isEmpty(), "the melter should take " + stack);
            }
        });
        // Once it melts, forty ticks of the same melt standing still.
        helper.runAfterDelay(5L, () -> {
            // By tick 5 the lit burner must have started the melt; both baselines are taken only
            // then.
            VitrificationMelterBlockEntity melter = melter(helper);
            helper.assertTrue(melter != null && melter.isMelting(),
                    "it melts on a lit burner");
            start[0] = melter.getRecipeLookups();
            start[1] = melter.getSyncsSent();
        });
        // Tick 45 is forty ticks after the baselines. At most one recipe lookup, allowing for one
        // heat change, and at most one sync may happen in that window.
        helper.runAfterDelay(45L, () -> {
            VitrificationMelterBlockEntity melter = melter(helper);
            helper.assertTrue(melter != null && melter.isMelting(), "still melting");
            int lookups = melter.getRecipeLookups() - start[0];
            int syncs = melter.getSyncsSent() - start[1];
            helper.assertTrue(lookups <= 1,
                    "40 ticks of the same melt need no recipe lookup but for a heat change (was one a tick), did "
                            + lookups);
            helper.assertTrue(syncs <= 1,
                    "nor updates to clients (was one every 10 ticks), sent " + syncs);
            // Slots 0 through 3 are emptied and the melter is removed before success is reported.
            for (int slot = 0; slot <= 3; slot++) {
                melter.getInventory().setStackInSlot(slot, ItemStack.EMPTY);
            }
            helper.setBlock(MELTER, Blocks.AIR);
            helper.succeed();
        });
    }

    /**
     * Returns null when no melter block entity stands at MELTER.
     */
    private static VitrificationMelterBlockEntity melter(GameTestHelper helper) {
        return helper.getLevel().getBlockEntity(helper.absolutePos(MELTER))
                instanceof VitrificationMelterBlockEntity be ? be : null;
    }
}
