/*
 * Game tests that carve a bomb crater and check that two systems notice the removed blocks. The
 * radiation test builds a stone wall between an emitter and a mock player. It reads the player's
 * rate before and after the crater and expects the rate to rise. The containment test seals a
 * concrete room, breaches it, and waits for its monitor to start a new survey that finds it open.
 * Both tests share dig, which runs a blast job to completion inside one tick, so the crater is
 * finished before the next scheduled action runs.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.explosive.NuclearBlastManager;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.FalloutData;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.RadiationStats;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;

/**
 * A bomb's crater digging a hole through finished work, as seen by the
 * radiation reaching a player and by a containment monitor.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class CraterAnnouncementTests {

    /**
     * Cap on step() calls, so a job that never reports completion ends as a failed dig instead of
     * looping forever.
     */
    private static final int MAX_STEPS = 200;

    /** Dig step by step until the crater is done, or give up after {@link #MAX_STEPS}. */
    private static boolean dig(GameTestHelper helper, BlockPos relativeCenter) {
        // The centre is converted to world coordinates before the job is created; the numeric
        // arguments are passed as they stand. A null job means none was created, and dig reports
        // false.
        NuclearBlastManager.BlastJob job = NuclearBlastManager.create(helper.getLevel(),
                helper.absolutePos(relativeCenter), 2, 8, 0.0F);
        if (job == null) return false;
        for (int i = 0; i < MAX_STEPS; i++) {
            // A true from step() is taken as the crater being finished. All steps run in the
            // calling tick, so the caller can check blocks right after dig returns.
            if (job.step()) return true;
        }
        return false;
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = "crater_announce_radiation", timeoutTicks = 100)
    public static void aCraterThroughAWallRecastsTheRaysAcrossIt(GameTestHelper helper) {
        // A stone wall between a source and a player.
        for (int y = 1; y <= 5; y++)
            for (int z = 3; z <= 9; z++) {
                // Fills x=6, y 1..5, z 3..9. The emitter at x=2.5 and the player at x=10 both sit
                // at z≈6, so the straight line between them crosses this wall.
                helper.setBlock(new BlockPos(6, y, z), Blocks.STONE);
            }

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Bottom centre of (10,2,6) is relative (10.5, 2, 6.5), turned into world space the same
        // way as the emitter position.
        player.setPos(helper.absoluteVec(Vec3.atBottomCenterOf(new BlockPos(10, 2, 6))));

        RadiationEmitter emitter =
                PerformanceBenchmarks.emitter(helper.getLevel(), helper.absoluteVec(new Vec3(2.5, 2.5, 6.5)));
        FalloutData fallout = FalloutData.get(helper.getLevel());
        List<FalloutData.Source> setAside = new ArrayList<>();
        // One-element and two-element arrays let the delayed lambdas write results, since captured
        // locals must be effectively final. Index 0 holds the reading with the wall and index 1
        // the reading after the crater.
        float[] rates = new float[2];
        RadiationStats[] stats = new RadiationStats[2];
        boolean[] dug = new boolean[1];

        // The wall stands: the first update casts its ray through it.
        helper.runAfterDelay(1, () -> {
            // The current sources are copied before the shared list is cleared, so the finally
            // block can put them back.
            setAside.addAll(fallout.sources());
            fallout.sources().clear();
            RadiationEmitters.register(emitter);
            RadiationHandler.update(player);
            // last() is read straight after the update, so it describes the update that just ran.
            stats[0] = RadiationStats.last();
            rates[0] = player.getData(AllNuclearRadiation.RATE);
        });

        // The crater goes through the wall.
        helper.runAfterDelay(2, () -> dug[0] = dig(helper, new BlockPos(6, 10, 6)));

        helper.runAfterDelay(3, () -> {
            try {
                RadiationHandler.update(player);
                stats[1] = RadiationStats.last();
                rates[1] = player.getData(AllNuclearRadiation.RATE);
            } finally {
                // Cleanup runs in finally, so even a throwing update unregisters the emitter and
                // restores the fallout list. The assertions come after cleanup, so a failed
                // assertion cannot skip it.
                RadiationEmitters.unregister(emitter);
                fallout.sources().addAll(setAside);
            }
            helper.assertTrue(dug[0], "the crater is dug");
            // A crater centred at (6,10,6) must reach down to y=3 in the wall's middle column,
            // opening the line of sight.
            helper.assertBlockPresent(Blocks.AIR, new BlockPos(6, 3, 6));
            helper.assertTrue(stats[0] != null && stats[0].raysCast >= 1 && rates[0] > 0.0F,
                    "the first update casts the ray through the wall: " + stats[0]);
            helper.assertTrue(stats[1] != null && stats[1].raysCast >= 1,
                    "the update after the crater casts its ray again: " + stats[1]);
            // Strictly greater: the earlier check already required a positive rate through the
            // wall, so removing the wall has to raise it.
            helper.assertTrue(rates[1] > rates[0],
                    "and the wall is gone from it, " + rates[0] + " -> " + rates[1]);
            helper.succeed();
        });
    }

    /**
     * 300 ticks must cover sealing, the triggered survey and its result.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "crater_announce_containment", timeoutTicks = 300)
    public static void aCraterThroughAContainmentMakesItMeasureAgain(GameTestHelper helper) {
        ContainmentTestBuilder.concreteRoom(helper);
        int[] surveys = new int[1];
        // Game tick at the moment of digging, the reference for the 600-tick bound below.
        long[] dugAt = new long[1];

        // Steps run in order. Each thenWaitUntil re-runs its assertions every tick until they pass
        // or the test times out.
        helper.startSequence()
                .thenWaitUntil(() -> {
                    ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper,
                            ContainmentTestBuilder.MONITOR);
                    helper.assertTrue(monitor != null && monitor.sealed() && !monitor.isSurveying(),
                            "the room seals");
                })
                .thenExecute(() -> {
                    ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper,
                            ContainmentTestBuilder.MONITOR);
                    helper.assertTrue(monitor != null, "the monitor is there");
                    // Baseline count; any survey started after the dig pushes the count above it.
                    surveys[0] = monitor.getSurveysStarted();
                    dugAt[0] = helper.getTick();

                    // The crater opens the sealed room; the monitor still reads it as sealed.
                    helper.assertTrue(dig(helper, new BlockPos(8, 10, 6)), "the crater is dug");
                    helper.assertBlockPresent(Blocks.AIR, new BlockPos(8, 3, 6));
                    // Checked in the same tick as the dig, so the monitor's reaction must come on
                    // a later tick, which the next steps wait for.
                    helper.assertTrue(monitor.sealed(),
                            "nothing told the monitor yet but the crater itself");
                })
                .thenWaitUntil(() -> {
                    ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper,
                            ContainmentTestBuilder.MONITOR);
                    helper.assertTrue(monitor != null && monitor.getSurveysStarted() > surveys[0],
                            "the breached building is measured again");
                    // Well before a routine survey would come round.
                    helper.assertTrue(helper.getTick() - dugAt[0] < 600L,
                            "before its routine survey");
                })
                .thenWaitUntil(() -> {
                    ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper,
                            ContainmentTestBuilder.MONITOR);
                    // Waits until the survey has finished, so sealed() reflects its result rather
                    // than the stale value.
                    helper.assertTrue(monitor != null && !monitor.isSurveying() && !monitor.sealed(),
                            "and found open");
                })
                .thenExecute(() -> ContainmentTestBuilder.clearArena(helper))
                .thenSucceed();
    }
}
