/*
 * Game tests check the chunk contamination model: adding, capping and decaying levels, syncing a
 * coarse severity to clients, ground exposure and player dose, fallout events, world-wide clears,
 * and diffusion between chunks. Every test uses the same test structure and writes contamination
 * around the chunk that holds the structure's relative position (6, 1, 6). Each test runs its
 * checks inside try, restores state in finally, and calls succeed only after both. The tests share
 * world state: static Config fields and the level's ContaminationData, which holds fallout events
 * and a clear epoch.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.contamination.ChunkContamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;

/**
 * Game tests for the chunk contamination map.
 * <p>
 * Each test zeroes the chunks it wrote to again before it finishes.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ContaminationTests {
    /**
     * Each test appends its own suffix, so every test gets a batch of its own. The framework
     * therefore does not run two of them together over the shared Config and ContaminationData.
     */
    static final String BATCH = "contamination";

    // --------------------------------------------------------------------- map basics

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "_addReadAndCap")
    public static void addReadAndCap(GameTestHelper helper) {
        LevelChunk chunk = chunkAt(helper, BlockPos.ZERO);
        try {
            // add returns the new level, so a clean chunk given 3 reports exactly 3.
            helper.assertTrue(Contamination.add(chunk, 3) == 3,
                    "a clean chunk should take the added contamination");
            // 3 + 2 should give 5; a tolerance is used because the level is a float.
            helper.assertTrue(Math.abs(Contamination.add(chunk, 2) - 5) < 1e-05,
                    "additions should stack");

            // 100,000 is far above the cap, so the level is clamped to Config.contaminationMax.
            // That value is cast to float for an exact comparison.
            Contamination.add(chunk, 100_000);
            helper.assertTrue(Contamination.read(chunk) == (float) Config.contaminationMax,
                    "contamination should cap at the configured maximum");

            // Removing more than is stored clamps at 0 rather than going negative.
            Contamination.add(chunk, -100_000);
            helper.assertTrue(Contamination.read(chunk) == 0,
                    "removing more than there is should leave it clean");

            // The record may be dropped entirely, or kept at level 0 when it still holds a
            // positive lastEvent.
            ChunkContamination record = chunk.getExistingDataOrNull(AllNuclearRadiation.CHUNK_CONTAMINATION.get());
            helper.assertTrue(record == null
                            || (record.level() == 0 && record.lastEvent() > 0),
                    "a clean chunk should keep a record only to remember the fallout it has seen");
        } finally {
            // clean(helper, 0) zeroes the 3x3 chunks around the chunk of (6, 1, 6). The chunk of
            // BlockPos.ZERO is at most one chunk away from it on each axis, so it is covered.
            clean(helper, 0);
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "_onlySeverityChangesAreSynced")
    public static void onlySeverityChangesAreSynced(GameTestHelper helper) {
        LevelChunk chunk = chunkAt(helper, BlockPos.ZERO);
        try {
            Contamination.set(chunk, 5);
            // Per the assertion, a rate of 5 falls in severity bucket 6.
            helper.assertTrue(Contamination.syncedSeverity(chunk) == 6,
                    "5 rad/s should be severity 6, got " + Contamination.syncedSeverity(chunk));

            // before and the later read are both boxed Byte values, and == compares them. The
            // check expects the stored severity to stay as it was when 5 becomes 6, because both
            // fall in the same bucket.
            Byte before = chunk.getData(AllNuclearRadiation.CONTAMINATION_SEVERITY.get());
            Contamination.set(chunk, 6);
            helper.assertTrue(chunk.getData(AllNuclearRadiation.CONTAMINATION_SEVERITY.get()) == before,
                    "a change within the same severity must not touch the synced attachment");

            Contamination.set(chunk, 0);
            // At level 0 the severity attachment is removed rather than set to zero.
            helper.assertFalse(chunk.hasData(AllNuclearRadiation.CONTAMINATION_SEVERITY.get()),
                    "a clean chunk should sync nothing");
        } finally {
            clean(helper, 0);
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "_decaysLazily")
    public static void decaysLazily(GameTestHelper helper) {
        LevelChunk chunk = chunkAt(helper, BlockPos.ZERO);
        try {
            // The record is written by hand so that its timestamp lies exactly one half-life in
            // the past. It carries the current clear epoch, so catch-up does not treat it as
            // predating a clear.
            long now = helper.getLevel().getGameTime();
            int epoch = ContaminationData.get(helper.getLevel()).clearEpoch();
            chunk.setData(AllNuclearRadiation.CHUNK_CONTAMINATION.get(),
                    new ChunkContamination(4, now - Config.contaminationHalfLifeTicks, epoch, 0));

            // Decay is applied on read: 4 × 0.5^1 = 2.
            float value = Contamination.read(chunk);
            helper.assertTrue(Math.abs(value - 2) < 0.01f,
                    "a half-life later 4 should read 2, got " + value);
            // A decayed rate of 2 falls one bucket lower than 5, which was severity 6.
            helper.assertTrue(Contamination.syncedSeverity(chunk) == 5,
                    "the severity should follow the decay");
        } finally {
            clean(helper, 0);
        }
        helper.succeed();
    }

    // --------------------------------------------------------------------- exposure

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "_groundIrradiatesAndARoofShields")
    public static void groundIrradiatesAndARoofShields(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The column sits at the structure's centre, six blocks in on x and z.
        BlockPos column = helper.absolutePos(new BlockPos(6, 1, 6));
        try {
            // Setting the 3x3 chunks around the column to 4 makes the ground uniform in every
            // direction.
            contaminate(helper, 1, 4);
            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
            // The body point is centred on the block, 0.9 above the surface the player stands on.
            Vec3 body = new Vec3(column.getX() + 0.5, surface + 0.9, column.getZ() + 0.5);

            // The last argument is the ground height used for the exposure calculation.
            double open = Contamination.exposure(level, body, surface);
            helper.assertTrue(Math.abs(open - 4) < 0.01,
                    "standing on uniform 4 rad/s ground should give 4, got " + open);

            // Raising both the body and the ground height by 8 should halve the exposure, from 4
            // to 2.
            double high = Contamination.exposure(level, body.add(0, 8, 0), surface + 8);
            helper.assertTrue(Math.abs(high - 2) < 0.01,
                    "8 blocks up should halve it, got " + high);

            // a roof of three casings above the body.
            for (int y = 3; y <= 5; y++) {
                // The casings fill surface+3 to surface+5, so they sit above the body point at
                // surface+0.9.
                level.setBlockAndUpdate(new BlockPos(column.getX(), surface + y, column.getZ()),
                        AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState());
            }
            double covered = Contamination.exposure(level, body, surface);
            // Below 0.25 means less than a sixteenth of the unshielded 4.
            helper.assertTrue(covered < 0.25,
                    "three casings overhead should stop most of it, got " + covered);
        } finally {
            // clean(helper, 1) zeroes the 5x5 chunks around the centre, which covers the 3x3
            // written above.
            clean(helper, 1);
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "_playersOnContaminatedGroundTakeDose")
    public static void playersOnContaminatedGroundTakeDose(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos column = helper.absolutePos(new BlockPos(6, 1, 6));
        try {
            contaminate(helper, 1, 2);
            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());

            // A mock survival player is used, so the dose logic applies to it.
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            player.setPos(column.getX() + 0.5, surface, column.getZ() + 0.5);
            // The test expects one update on 2 rad/s ground to add a dose of about 2.
            RadiationHandler.update(player);

            float dose = player.getData(AllNuclearRadiation.DOSE);
            helper.assertTrue(Math.abs(dose - 2) < 0.05f,
                    "a second on 2 rad/s ground should give ~2, got " + dose);

            // and it is gated: a world with contamination off never irradiates anyone.
            boolean enabled = Config.contaminationEnabled;
            // Config.contaminationEnabled is a static shared by the whole server. The old value is
            // restored in the inner finally, even when the assertion throws.
            Config.contaminationEnabled = false;
            try {
                // groundRate should return 0.0 whenever contamination is switched off.
                helper.assertTrue(RadiationHandler.groundRate(player, player.position()) == 0.0,
                        "disabled contamination should not irradiate");
            } finally {
                Config.contaminationEnabled = enabled;
            }
        } finally {
            clean(helper, 1);
        }
        helper.succeed();
    }

    // --------------------------------------------------------------------- fallout

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "_falloutReachesLoadedChunksNowAndOthersOnLoad")
    public static void falloutReachesLoadedChunksNowAndOthersOnLoad(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos center = helper.absolutePos(new BlockPos(6, 1, 6));
        LevelChunk here = chunkAt(helper, new BlockPos(6, 1, 6));
        // next is the neighbouring chunk one step east (+x).
        LevelChunk next = level.getChunk(here.getPos().x + 1, here.getPos().z);
        ContaminationData data = ContaminationData.get(level);
        try {
            // fallout records a new event in ContaminationData, which getLast then reads back.
            Contamination.fallout(level, center, 64, 10);
            ContaminationData.FalloutEvent event = data.events().getLast();

            // A chunk's expected share is the event evaluated at the chunk's middle block.
            float expected = event.at(here.getPos().getMiddleBlockX(), here.getPos().getMiddleBlockZ());
            helper.assertTrue(Math.abs(Contamination.read(here) - expected) < 0.01,
                    "a loaded chunk should get its share at once");

            // an unloaded one instead meets it the next time it loads, and only then.
            next.removeData(AllNuclearRadiation.CHUNK_CONTAMINATION.get());
            // catchUp applies the events that this chunk's record has not yet seen.
            Contamination.catchUp(level, next);
            float caught = Contamination.read(next);
            float share = event.at(next.getPos().getMiddleBlockX(), next.getPos().getMiddleBlockZ());
            helper.assertTrue(Math.abs(caught - share) < 0.01,
                    "an unloaded chunk should catch up on load: " + caught + " vs " + share);

            // A second catchUp must change nothing, because the record now remembers the event.
            Contamination.catchUp(level, next);
            helper.assertTrue(Math.abs(Contamination.read(next) - caught) < 0.0001,
                    "fallout must be applied only once");

            // Removing the event keeps later catchUp calls, in this or other tests, from applying
            // it again.
            data.events().remove(event);
        } finally {
            // The fallout can reach well beyond one chunk, so clean(helper, 4) zeroes 11x11
            // chunks.
            clean(helper, 4);
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "_clearAllReachesUnloadedChunksByEpoch")
    public static void clearAllReachesUnloadedChunksByEpoch(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LevelChunk here = chunkAt(helper, BlockPos.ZERO);
        LevelChunk next = level.getChunk(here.getPos().x + 1, here.getPos().z);
        try {
            Contamination.set(here, 5);
            Contamination.set(next, 5);

            // The epoch is read before clearAll; the rest of the test relies on clearAll changing
            // it.
            int oldEpoch = ContaminationData.get(level).clearEpoch();
            Contamination.clearAll(level);

            helper.assertTrue(Contamination.read(here) == 0, "a loaded chunk should be cleared at once");

            // a chunk last touched before the clear still says 5, but the epoch catches it.
            next.setData(AllNuclearRadiation.CHUNK_CONTAMINATION.get(),
                    new ChunkContamination(5, level.getGameTime(), oldEpoch, 0));
            // The record's epoch is older than the current one, so catchUp resets it to 0 despite
            // its recent timestamp.
            Contamination.catchUp(level, next);
            helper.assertTrue(Contamination.read(next) == 0, "a chunk from before the clear should load clean");
        } finally {
            clean(helper, 1);
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "_expandSpreadsAndKeepsTheTotal")
    public static void expandSpreadsAndKeepsTheTotal(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LevelChunk here = chunkAt(helper, BlockPos.ZERO);
        ChunkPos center = here.getPos();
        try {
            // The 5x5 area is loaded first, so that expand and get can reach every chunk within
            // radius 2.
            loadAround(level, center, 2);
            Contamination.set(here, 8);

            // one diffusion step alone moves a quarter to the four neighbours.
            Contamination.expand(level, center, 2, 1, 0.25f);
            // 8 − 8 × 0.25 = 6 stays in the centre; the 2 given away is split among four
            // neighbours, 0.5 each.
            helper.assertTrue(Math.abs(Contamination.read(here) - 6) < 0.0001,
                    "the centre should give away a quarter, got " + Contamination.read(here));
            float neighbour = Contamination.get(level, new ChunkPos(center.x + 1, center.z));
            helper.assertTrue(Math.abs(neighbour - 0.5f) < 0.0001,
                    "each neighbour should get 0.5, got " + neighbour);

            // Five more steps spread the contamination further. The sum over the 5x5 window should
            // still be about 8.
            Contamination.expand(level, center, 2, 5, 0.25f);
            float total = 0;
            // The sum runs over the full radius-2 window that was passed to expand.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    total += Contamination.get(level, new ChunkPos(center.x + dx, center.z + dz));
                }
            }
            helper.assertTrue(Math.abs(total - 8) < 0.05,
                    "spreading should keep the total, got " + total);
            // After six steps in total, a chunk two steps out must hold a nonzero amount.
            helper.assertTrue(Contamination.get(level, new ChunkPos(center.x + 2, center.z)) > 0,
                    "it should reach two chunks out");
        } finally {
            // clean(helper, 2) zeroes 7x7 chunks around the chunk of (6, 1, 6). That area contains
            // the 5x5 around the chunk of BlockPos.ZERO, which lies at most one chunk away.
            clean(helper, 2);
        }
        helper.succeed();
    }

    // --------------------------------------------------------------------- helpers

    static LevelChunk chunkAt(GameTestHelper helper, BlockPos relative) {
        // absolutePos turns a position relative to the test structure into a world position before
        // the chunk is looked up.
        return helper.getLevel().getChunkAt(helper.absolutePos(relative));
    }

    /**
     * getChunk loads each chunk in the (2·radius + 1)² square, so later reads and spreads find
     * them in memory.
     */
    static void loadAround(ServerLevel level, ChunkPos center, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                level.getChunk(center.x + dx, center.z + dz);
            }
        }
    }

    /**
     * The square is always centred on the chunk of relative (6, 1, 6). For example, radius 1 sets
     * 3x3 chunks to value.
     */
    static void contaminate(GameTestHelper helper, int radius, float value) {
        ChunkPos center = chunkAt(helper, new BlockPos(6, 1, 6)).getPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                Contamination.set(helper.getLevel().getChunk(center.x + dx, center.z + dz), value);
            }
        }
    }

    /**
     * One extra ring is cleared beyond the given radius. For example, clean(helper, 1) zeroes 5x5
     * chunks.
     */
    static void clean(GameTestHelper helper, int radius) {
        contaminate(helper, radius + 1, 0);
    }
}
