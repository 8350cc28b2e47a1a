package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.FalloutData;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.RadiationStats;

/**
 * Checks that radiation work is reused between updates and that sources and emitters are looked up
 * by where they are.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PerformanceRadiationTests {

    private static final BlockPos PLAYER = new BlockPos(6, 2, 6);

    /** The radiation update interval, in ticks. */
    private static final int UPDATE_INTERVAL = 20;

    /**
     * This is a mock survival player placed at the bottom centre of the given block, turned from
     * template-relative to level coordinates.
     */
    private static Player playerAt(GameTestHelper helper, BlockPos relative) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setPos(helper.absoluteVec(Vec3.atBottomCenterOf(relative)));
        return player;
    }

    /**
     * The rays off a source are kept for the whole update interval. A player standing by it pays for
     * the rays once; the next update reuses them and gives the same dose rate.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_radiation_cadence", timeoutTicks = 100)
    public static void aStandingPlayersRaysLastFromOneUpdateToTheNext(GameTestHelper helper) {
        Player player = playerAt(helper, PLAYER);
        RadiationEmitter emitter = PerformanceBenchmarks.emitter(helper.getLevel(),
            helper.absoluteVec(new Vec3(2.5, 2.5, 2.5)));
        // Arrays, because the delayed lambdas must write results that a later lambda reads.
        RadiationStats[] first = new RadiationStats[1];
        float[] rates = new float[2];

        // The fallout already in the level is put aside: every instance of a test shares a level, and
        // a source left there by another test would add its own load. It is put back in the end.
        var fallout = FalloutData.get(helper.getLevel());
        // Holds the sources taken out for the test. They are added back in the finally block
        // below.
        List<FalloutData.Source> setAside = new ArrayList<>();

        // The first update waits one tick. Clearing the sources and registering the emitter happen
        // here, in the same tick as the first read, so no other test's work can land in between.
        helper.runAfterDelay(1, () -> {
            setAside.addAll(fallout.sources());
            fallout.sources().clear();
            RadiationEmitters.register(emitter);
            RadiationHandler.update(player);
            first[0] = RadiationStats.last();
            rates[0] = player.getData(AllNuclearRadiation.RATE);
        });
        // One read, UPDATE_INTERVAL ticks later.
        helper.runAfterDelay(1 + UPDATE_INTERVAL, () -> {
            RadiationStats second;
            try {
                RadiationHandler.update(player);
                second = RadiationStats.last();
                rates[1] = player.getData(AllNuclearRadiation.RATE);
            } finally {
                RadiationEmitters.unregister(emitter);
                fallout.sources().addAll(setAside);
            }

            // These checks run only after the finally block has unregistered the emitter and put
            // the fallout back, so a failed assertion still leaves the shared level as it was.
            helper.assertTrue(first[0] != null && first[0].raysCast >= 1,
                "the first update casts the emitter's ray: " + first[0]);
            // "raysCast == 0" only holds if the cached rays outlive UPDATE_INTERVAL ticks. If the
            // cache lifetime is cut below the interval, this check fails.
            helper.assertTrue(second.raysCast == 0 && second.raysReused >= 1,
                "the next update, " + UPDATE_INTERVAL + " ticks later, casts no ray: " + second);
            // The dose is the same it was.
            helper.assertTrue(rates[0] > 0 && Math.abs(rates[0] - rates[1]) <= 1e-4f * rates[0],
                "and the dose rate is the same, " + rates[0] + " -> " + rates[1]);
            helper.succeed();
        });
    }

    /**
     * A fixed spot reuses its rays too. The cache never serves a reading that disagrees with a fresh
     * cast: a wall built in front of the spot is counted at once.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_radiation_spot", timeoutTicks = 100)
    public static void aMonitoredSpotReusesItsRays(GameTestHelper helper) {
        var level = helper.getLevel();
        Vec3 body = Vec3.atCenterOf(helper.absolutePos(PLAYER)).add(0, 0.5, 0); // Half a block above the spot's centre
        RadiationEmitter emitter = PerformanceBenchmarks.emitter(level,
            helper.absoluteVec(new Vec3(1.5, 3.0, 6.5)));
        double[] rates = new double[4];
        RadiationStats[] stats = new RadiationStats[4];

        helper.runAfterDelay(1, () -> {
            RadiationEmitters.register(emitter);
            rates[0] = RadiationHandler.cachedAmbientRate(level, body);
            stats[0] = RadiationStats.last();
        });
        // One read, an interval later: no ray is cast again.
        helper.runAfterDelay(1 + UPDATE_INTERVAL, () -> {
            try {
                rates[1] = RadiationHandler.cachedAmbientRate(level, body);
                stats[1] = RadiationStats.last();

                // The uncached figure is the same one a cached reading agrees with.
                rates[2] = RadiationHandler.ambientRate(level, body);
                stats[2] = RadiationStats.last();

                // A wall goes up between the emitter and the spot.
                for (int y = 1; y <= 5; y++) helper.setBlock(new BlockPos(4, y, 6), Blocks.STONE);
                // The wall at x = 4 stands between the emitter at x = 1.5 and the spot at x = 6.5.
                // It covers y 1 to 5, which spans the emitter height (3.0) and the body height (2
                // + 0.5 + 0.5 = 3.0), so the straight ray has to cross stone.
                rates[3] = RadiationHandler.cachedAmbientRate(level, body);
                stats[3] = RadiationStats.last();
            } finally {
                RadiationEmitters.unregister(emitter);
            }

            helper.assertTrue(stats[0] != null && stats[0].raysCast >= 1 && rates[0] > 0,
                "the first reading casts the emitter's ray: " + stats[0]);
            helper.assertTrue(stats[1].raysCast == 0 && stats[1].raysReused >= 1 && rates[1] == rates[0],
                UPDATE_INTERVAL + " ticks later the same reading casts nothing: " + stats[1]);
            // The cached and uncached readings are compared within 1e-9, not for exact equality,
            // so the two paths may sum in a different order.
            helper.assertTrue(stats[2].raysCast >= 1 && Math.abs(rates[2] - rates[1]) < 1e-9,
                "the uncached reading casts its rays and agrees, " + rates[2] + " / " + rates[1]);
            // The cache is not served stale: the wall cuts what the spot reads right away.
            helper.assertTrue(stats[3].raysCast >= 1 && rates[3] < rates[1],
                "a wall built in between is counted at once, " + rates[1] + " -> " + rates[3] + ": " + stats[3]);
            helper.succeed();
        });
    }

    /**
     * Fallout is looked up by where it is: of many sources far away and one next to the player, only
     * the one nearby is looked at.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_radiation_fallout")
    public static void falloutIsLookedUpByChunk(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            var level = helper.getLevel();
            Player player = playerAt(helper, PLAYER);

            FalloutData fallout = FalloutData.get(level);
            // The sources already in the level are remembered, so everything this test adds is taken
            // out again in the end.
            List<FalloutData.Source> before = new ArrayList<>(fallout.sources());
            double clean, hot, cleanedUp;
            try {
                clean = RadiationHandler.exposureRate(player);
                // Other tests in the batch may have left fallout near the player. The count is
                // taken as a baseline so the check below measures only what this test adds.
                int alreadyNear = RadiationStats.last().falloutSources; // Left nearby by other tests

                // Three hundred sources, a chunk apart, far from the player.
                BlockPos far = helper.absolutePos(PLAYER).offset(5000, 0, 5000);
                for (int i = 0; i < 300; i++) {
                    // The sources form a grid of 20 columns by 15 rows, 16 blocks (one chunk)
                    // apart. It starts 5000 blocks off on x and z, so the nearest one is thousands
                    // of blocks from the player.
                    FalloutData.contaminate(level, far.offset((i % 20) * 16, 0, (i / 20) * 16), 40.0, 1200);
                }
                // One source almost on top of the player.
                FalloutData.contaminate(level, helper.absolutePos(PLAYER.east(3)), 40.0, 1200);

                hot = RadiationHandler.exposureRate(player);
                RadiationStats near = RadiationStats.last();
                // Exactly one more than the baseline means the 300 far sources were never visited,
                // not merely that they were visited and contributed nothing.
                helper.assertTrue(near.falloutSources == alreadyNear + 1,
                    "of 301 sources only the one nearby is looked at, looked at "
                        + near.falloutSources + " (" + alreadyNear + " before)");

                // Removing the source straight from the list, and not through FalloutData, must
                // still take it out of the next reading.
                fallout.sources().removeIf(s -> s.pos().equals(helper.absolutePos(PLAYER.east(3))));
                cleanedUp = RadiationHandler.exposureRate(player);
            } finally {
                // retainAll keeps only sources that were present before, which removes all 301
                // added here even if an assertion threw. This relies on Source equality matching
                // the entries kept in the list.
                fallout.sources().retainAll(before); // Leave nothing behind, whatever happened above
            }

            helper.assertTrue(hot > clean + 1.0,
                "the source nearby irradiates, " + clean + " -> " + hot);
            // Taking the source out of the list takes its effect out with it at once.
            helper.assertTrue(Math.abs(cleanedUp - clean) < 1.0e-9,
                "and taking it out of the list stops it, " + clean + " -> " + cleanedUp);
            helper.succeed();
        });
    }

    /**
     * Sources fade every tick, but the data is only marked dirty when a source is added or dropped.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void fadingFalloutIsSavedOnlyWhenASourceComesOrGoes(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            FalloutData data = new FalloutData();
            BlockPos pos = helper.absolutePos(PLAYER);
            data.add(pos, 10.0, 200, 1000L);
            helper.assertTrue(data.isDirty(), "a new source is saved");

            data.setDirty(false);
            data.tick(1020L); // Fading, not yet gone
            data.tick(1100L);
            // Both ticks fall before the end time of 1200, so no source is dropped and nothing is
            // marked dirty.
            helper.assertTrue(!data.isDirty(), "fading changes nothing that is saved");

            // The faded strength is computed from the time, not stored.
            FalloutData.Source source = data.sources().get(0);
            // Strength 10 over 200 ticks starting at 1000: at 1100, 100 of 200 ticks have passed,
            // leaving 10 × 0.5 = 5. At 1200 the source has reached its end and reads 0.
            helper.assertTrue(Math.abs(source.currentStrength(1100L) - 5.0) < 1.0e-9,
                "halfway it gives off half, " + source.currentStrength(1100L));
            helper.assertTrue(source.currentStrength(1200L) == 0.0, "and nothing once it has run out");

            data.tick(1200L); // Gone
            helper.assertTrue(data.sources().isEmpty() && data.isDirty(),
                "a source that ran out is dropped and that is saved");
            helper.succeed();
        });
    }

    /**
     * Sources saved with only the ticks they had left still load, and come back saved with their end
     * time.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void falloutSavedTheOldWayLoads(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            var registries = helper.getLevel().registryAccess();

            CompoundTag old = new CompoundTag();
            ListTag list = new ListTag();
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", helper.absolutePos(PLAYER).asLong());
            entry.putDouble("strength", 40.0);
            entry.putInt("duration", 1200);
            entry.putInt("remaining", 300);
            list.add(entry);
            old.put("sources", list);

            FalloutData loaded = FalloutData.loadForTest(old, registries, 5000L);
            helper.assertTrue(loaded.sources().size() == 1, "the source loads");
            FalloutData.Source source = loaded.sources().get(0);
            // Loaded at game time 5000 with 300 ticks remaining, the end time becomes 5000 + 300 =
            // 5300.
            helper.assertTrue(source.expires() == 5300L && source.remaining(5000L) == 300L,
                "with the 300 ticks it had left, ending at " + source.expires());
            // 300 of 1200 ticks are left, a quarter, so 40 × 0.25 = 10.
            helper.assertTrue(Math.abs(source.currentStrength(5000L) - 10.0) < 1.0e-9,
                "at a quarter of its strength");
            helper.assertTrue(loaded.isDirty(), "and is saved again in the new format");

            // The save keeps the ticks left too, for builds that only read those.
            CompoundTag saved = loaded.save(new CompoundTag(), registries);
            // 10 is the NBT tag type id for compound tags, so the list is read as a list of
            // compounds.
            CompoundTag savedEntry = saved.getList("sources", 10).getCompound(0);
            helper.assertTrue(savedEntry.getInt("remaining") == 300,
                "the ticks left are saved too, for older builds: " + savedEntry);

            // The reload happens at 9999, well past 5300, yet the end time is still 5300. This
            // shows the new format stores the end time instead of recomputing it from the ticks
            // left.
            FalloutData again = FalloutData.loadForTest(saved, registries, 9999L);
            helper.assertTrue(again.sources().size() == 1
                    && again.sources().get(0).expires() == 5300L,
                "the new format keeps the end time");
            helper.succeed();
        });
    }

    /**
     * Edits made to the source list in place, through an iterator or a sub-list, are seen by the
     * lookup by place.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void falloutListEditsInPlaceAreSeen(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            // Its own instance: the loaded one is shared by the whole level and the other tests.
            FalloutData data = new FalloutData();
            BlockPos here = helper.absolutePos(PLAYER);
            BlockPos far = here.offset(4000, 0, 4000);
            for (int i = 0; i < 20; i++) {
                // The 20 sources form a grid of 4 by 5, at most 3 blocks on x and 4 on z from
                // "here". All of them fall inside the 8-block radius used by countNear.
                data.add(here.offset(i % 4, 0, i / 4), 1.0, 1000, 0L);
            }

            helper.assertTrue(countNear(data, here) == 20, "the sources are found near where they are");

            // The whole list is reversed in place.
            boolean reversed;
            try {
                // Reversing goes through set() on the list. Any exception means the list cannot be
                // edited in place, and that is reported as a failed assertion instead of an error.
                Collections.reverse(data.sources());
                reversed = true;
            } catch (RuntimeException e) {
                reversed = false;
            }
            helper.assertTrue(reversed, "the list can be reversed in place");

            // A source replaced through an iterator is the one in the list afterwards.
            ListIterator<FalloutData.Source> iterator = data.sources().listIterator();
            // After the reverse, the first element is the last source added.
            FalloutData.Source moved = iterator.next();
            iterator.set(new FalloutData.Source(far, moved.strength(), moved.duration(), moved.expires()));
            helper.assertTrue(countNear(data, here) == 19 && countNear(data, far) == 1,
                "a source replaced through an iterator is found where it is now: "
                    + countNear(data, here) + " here, " + countNear(data, far) + " far");

            // And one through a sub-list.
            data.sources().subList(0, 10).clear();
            helper.assertTrue(countNear(data, here) + countNear(data, far) == 10,
                "and cleared through a sub-list it is gone");
            helper.succeed();
        });
    }

    private static int countNear(FalloutData data, BlockPos at) {
        // A one-element array, because the lambda cannot assign a local variable.
        int[] count = {0};
        data.forEachNear(Vec3.atCenterOf(at), 8.0, source -> count[0]++);
        return count[0];
    }

    /**
     * A fixed spot is scanned once an interval. Two readings of the same spot in one tick do the work
     * once: the second is answered from the first. A block placed near the spot redoes the work at
     * once, as does letting the update interval run out.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_radiation_spot_reading")
    public static void aMonitoredSpotIsReadOnceAnInterval(GameTestHelper helper) {
        var level = helper.getLevel();
        Vec3 body = Vec3.atCenterOf(helper.absolutePos(PLAYER)).add(0, 0.5, 0); // Half a block above the spot's centre
        RadiationEmitter emitter = PerformanceBenchmarks.emitter(level,
            helper.absoluteVec(new Vec3(1.5, 3.0, 6.5)));

        double[] rates = new double[5];
        RadiationStats[] stats = new RadiationStats[5];

        helper.runAfterDelay(1, () -> {
            RadiationEmitters.register(emitter);
            // Two readings of the same spot, in the same tick.
            rates[0] = RadiationHandler.cachedAmbientRate(level, body);
            stats[0] = RadiationStats.last();
            rates[1] = RadiationHandler.cachedAmbientRate(level, body);
            stats[1] = RadiationStats.last();
        });
        // Half the interval, 10 ticks later, so the reading is still inside the first interval.
        // The L makes the delay a long.
        helper.runAfterDelay(1 + UPDATE_INTERVAL / 2L, () -> {
            // Within the interval nothing changed: no ray is cast.
            rates[2] = RadiationHandler.cachedAmbientRate(level, body);
            stats[2] = RadiationStats.last();
            // A block placed beside the spot makes it scan again at once.
            helper.setBlock(new BlockPos(4, 1, 6), Blocks.STONE);
            rates[3] = RadiationHandler.cachedAmbientRate(level, body);
            stats[3] = RadiationStats.last();
        });
        // This runs one and a half intervals after the first reading, past the point where the
        // first interval ends.
        helper.runAfterDelay(1 + UPDATE_INTERVAL + UPDATE_INTERVAL / 2L, () -> {
            try {
                rates[4] = RadiationHandler.cachedAmbientRate(level, body);
                stats[4] = RadiationStats.last();
            } finally {
                RadiationEmitters.unregister(emitter);
            }

            helper.assertTrue(scanned(stats[0]) > 0 && stats[0].raysCast >= 1 && rates[0] > 0,
                "the first reading scans and casts: " + stats[0]);
            // The second reading in the same tick reuses the whole reading. Even the ray cache is
            // not consulted, so raysReused is 0 as well.
            helper.assertTrue(stats[1].spotReadingsReused == 1
                    && scanned(stats[1]) == 0 && stats[1].raysCast == 0 && stats[1].raysReused == 0
                    && rates[1] == rates[0],
                "a second reading in the same tick does no work: " + stats[1]);
            helper.assertTrue(stats[2].raysCast == 0 && rates[2] == rates[0],
                "nor does one within the update interval cast: " + stats[2]);
            helper.assertTrue(stats[3].spotReadingsReused == 0 && scanned(stats[3]) > 0,
                "a block placed beside the spot makes it read again: " + stats[3]);
            helper.assertTrue(stats[4].spotReadingsReused == 0 && scanned(stats[4]) > 0,
                "and so does the update interval running out: " + stats[4]);
            helper.succeed();
        });
    }

    /**
     * A section counts as looked at whether it was read block by block or skipped.
     */
    private static int scanned(RadiationStats stats) {
        return stats.sectionsScanned + stats.sectionsSkipped;
    }

    /**
     * An emitter that counts how often it is asked for its origin.
     */
    private static final class CountingEmitter implements RadiationEmitter {
        private final Level level;
        private Vec3 origin;
        int asked;

        CountingEmitter(Level level, Vec3 origin) {
            this.level = level;
            this.origin = origin;
        }

        @Override
        public Level getLevel() {
            return level;
        }

        @Override
        public boolean isRemoved() {
            // The emitter is never removed, so the registry keeps it until it is unregistered.
            return false;
        }

        @Override
        public Vec3 radiationOrigin() {
            // Every call is counted. The test expects queries to answer from the stored position
            // and never come here.
            asked++;
            return origin;
        }

        @Override
        public double radiationStrength() {
            return 1.0;
        }
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_radiation_emitters")
    public static void emitterQueriesDoNotAskEmittersWhereTheyAre(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            Level level = helper.getLevel();
            Vec3 at = helper.absoluteVec(new Vec3(6.5, 2.5, 6.5));
            List<CountingEmitter> emitters = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                // The emitters sit 1, 2.5, 4 and so on, up to 17.5 blocks east of the query point,
                // so their list order is also nearest-first order.
                emitters.add(new CountingEmitter(level, at.add(1 + i * 1.5, 0, 0)));
            }
            int refiledStill;
            List<RadiationEmitter> found;
            int asked;
            int refiledMoved;
            try {
                emitters.forEach(RadiationEmitters::register);
                // Nothing has moved since registration, so nothing is re-filed.
                refiledStill = RadiationEmitters.reindex(level);
                // Registering and reindexing may ask for origins. The counter is reset so that
                // only the two queries are measured.
                emitters.forEach(emitter -> emitter.asked = 0);

                // Two queries; neither should ask an emitter for its origin.
                found = new ArrayList<>(RadiationEmitters.near(level, at, 32.0, 5));
                // The limit of 16 is more than the 12 emitters registered.
                RadiationEmitters.near(level, at, 32.0, 16);

                asked = emitters.stream().mapToInt(emitter -> emitter.asked).sum();

                // One emitter leaves its chunk and another moves within its chunk; only the first is
                // re-filed.
                emitters.get(11).origin = at.add(-1.2, 0, 0).add(-64, 0, 0);
                // Emitter 10 moves 0.1 block, which the test expects to stay inside its chunk, so
                // it must not be re-filed.
                emitters.get(10).origin = emitters.get(10).origin.add(0.1, 0, 0);
                refiledMoved = RadiationEmitters.reindex(level);
            } finally {
                // Unregistering happens before the assertions, so a failure cannot leave emitters
                // registered in the shared level.
                emitters.forEach(RadiationEmitters::unregister);
            }

            helper.assertTrue(asked == 0,
                "two queries asked emitters for their origin " + asked + " times");
            // Only the first and fifth results are compared, by identity. Together they show that
            // the closest five came back in order.
            helper.assertTrue(found.size() == 5
                    && found.get(0) == emitters.get(0) && found.get(4) == emitters.get(4),
                "the five nearest are found, nearest first");
            helper.assertTrue(refiledStill == 0,
                "emitters that stayed put are not re-filed, re-filed " + refiledStill);
            helper.assertTrue(refiledMoved == 1,
                "only the one that left its chunk is, re-filed " + refiledMoved);
            helper.succeed();
        });
    }

    /**
     * A section whose palette settles what it holds is skipped without reading a block, even when it
     * holds ore.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_radiation_ore")
    public static void oreSectionsAreSkippedByTheirPalette(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            Player player = playerAt(helper, PLAYER);

            // A floor of uranium ore under the player; the old blocks are put back afterwards.
            List<BlockPos> floor = new ArrayList<>();
            List<BlockState> was = new ArrayList<>();
            for (int x = 4; x <= 8; x++) {
                for (int z = 4; z <= 8; z++) {
                    floor.add(new BlockPos(x, 1, z));
                    // The old states are kept in the same index order as the floor positions, so
                    // the finally block can restore each one to its place.
                    was.add(helper.getBlockState(new BlockPos(x, 1, z)));
                }
            }
            RadiationStats stats;
            try {
                floor.forEach(p -> helper.setBlock(p, AllNuclearBlocks.URANIUM_ORE.get()));
                RadiationHandler.exposureRate(player);
                stats = RadiationStats.last();
            } finally {
                for (int i = 0; i < floor.size(); i++) helper.setBlock(floor.get(i), was.get(i));
            }

            // A lookup count of zero with some sections skipped means the ore sections were
            // settled from their palette alone.
            helper.assertTrue(stats.blockLookups == 0 && stats.sectionsScanned == 0
                    && stats.sectionsSkipped > 0,
                "a floor of uranium ore reads no block: " + stats);
            helper.succeed();
        });
    }
}
