/*
 * Game tests that set off a small blast and check what it leaves. They cover the crater's bowl,
 * glazed floor, raised rim, wrecked shed and burned trees, the deferral and loading of chunks the
 * crater reaches, a half-dug job written to a tag and read back, one column budget shared by two
 * jobs, the flash burning only what is in the open, prompt dose cut by a depleted-uranium wall,
 * and fallout carried downwind. Tests that change the static PerformanceConfig.blastColumnsPerTick
 * restore it in a finally block. Jobs started thousands of blocks away keep their craters clear of
 * the fixture, and cancelAll stops live jobs so none carry into later tests.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.explosive.BlastJobs;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.explosive.NuclearBlastManager;
import org.solbenex.create_nuclearindustry.explosive.NuclearFlash;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationProfile;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;

/**
 * Game tests for the crater, its chunk loading and saving, the flash, prompt radiation and
 * drifting fallout.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ExplosionTests {

    /**
     * Builds the one detonation profile used by the crater, save, budget, flash and
     * prompt-radiation tests. The crater test's expected positions depend on it: the rim band at
     * 6.4 to 7.2 blocks, trinitite within 5 blocks, and trees at 8 and 10 blocks. Changing any
     * argument may move these.
     */
    public static DetonationProfile small() {
        return new DetonationProfile(10f, 2500.0, 12, 1.0f, 0.0, false,
                2.0, 6.0, 2.0, 8.0, 1.0, 10.0, 5.0, 7.0, 9.5, 18.0, 8.0, 0.0, 0.0);
    }

    // Centre of the empty_41x9x41 fixture, one block above the grass surface laid by ground().
    private static final BlockPos CENTRE = new BlockPos(20, 4, 20);

    /** Lays stone at y1, dirt at y2 and grass at y3 across the fixture to blast. */
    private static void ground(GameTestHelper helper) {
        // Covers x and z from 2 to 38, leaving a two-block border of the 41-wide fixture bare.
        // Every position the crater test checks, up to 10 blocks from the centre at (20, 20),
        // therefore lies on laid ground.
        for (int x = 2; x <= 38; x++) {
            for (int z = 2; z <= 38; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
                helper.setBlock(new BlockPos(x, 2, z), Blocks.DIRT);
                helper.setBlock(new BlockPos(x, 3, z), Blocks.GRASS_BLOCK);
            }
        }
    }

    // ---- The crater's own promises ----------------------------------------------------

    @GameTest(template = "gametest/empty_41x9x41", batch = "explosion_crater", timeoutTicks = 400)
    public static void aCraterHasARaisedRimAGlassFloorAndScorchedSurroundings(GameTestHelper helper) {
        // Ground goes down first, so the door frame at y3 replaces a grass block and the shed and
        // trunks stand on the surface at y4.
        ground(helper);
        // A blast door frame inside the blast, which must still stand afterwards.
        helper.setBlock(new BlockPos(20, 3, 22), CivilDefenseRegistry.BLAST_DOOR_FRAME.get());
        // A plank shed east of the centre, to be partly wrecked.
        for (int x = 28; x <= 29; x++) { for (int y = 4; y <= 6; y++) { for (int z = 19; z <= 21; z++) {
            helper.setBlock(new BlockPos(x, y, z), Blocks.OAK_PLANKS); } } }
        // Two bare trunk-and-leaves trees: one near the crater, one further out.
        for (int z : new int[]{12, 30}) {
            for (int y = 4; y <= 6; y++) helper.setBlock(new BlockPos(20, y, z), Blocks.OAK_LOG);
            helper.setBlock(new BlockPos(20, 7, z), Blocks.OAK_LEAVES.defaultBlockState()
                    .setValue(LeavesBlock.PERSISTENT, true));
        }

        // A one-element array lets the scheduled lambda store the job. It stays null until the
        // delay runs, which the first success check guards against.
        var job = new NuclearBlastManager.BlastJob[1];
        // start takes level coordinates, so the fixture-relative CENTRE goes through absolutePos.
        helper.runAfterDelay(2, () -> job[0] = NuclearBlastManager.start(
                helper.getLevel(), helper.absolutePos(CENTRE), small()));

        // succeedWhen re-runs this check every tick until no assertion throws or the 400-tick
        // timeout expires. The first assertion makes every later check wait until the job has
        // finished.
        helper.succeedWhen(() -> {
            helper.assertTrue(job[0] != null && job[0].finished(), "the crater is still being dug");
            // Two blocks of bowl at the centre, with a glazed floor below.
            helper.assertBlockPresent(Blocks.AIR, new BlockPos(20, 3, 20));
            helper.assertBlockPresent(Blocks.AIR, new BlockPos(20, 2, 20));
            // This only rules out stone. The trinitite count below says what the floor became.
            helper.assertFalse(helper.getBlockState(new BlockPos(20, 1, 20)).is(Blocks.STONE),
                    "the bowl's floor is glazed");
            // Counts trinitite in the 11×11 square within 5 blocks of the centre, over y0 to y2,
            // and needs at least 3 of those 363 cells.
            helper.assertTrue(count(helper, ExplosiveRegistry.TRINITITE.get(), 5, 0, 2) >= 3,
                    "the floor is mostly trinitite");
            helper.assertBlockPresent(CivilDefenseRegistry.BLAST_DOOR_FRAME.get(), new BlockPos(20, 3, 22));

            // Columns in the rim band that stand a block above the old surface.
            var lip = 0;
            // Keeps the columns whose horizontal distance from the centre falls in [6.4, 7.2) and
            // whose y4, one above the old grass, is not air. For example dx=7, dz=0 gives r=7.0
            // and dx=5, dz=5 gives about 7.07, so both are in the band, while dx=7, dz=3 gives
            // about 7.6 and is not.
            for (int dx = -9; dx <= 9; dx++) {
                for (int dz = -9; dz <= 9; dz++) {
                    var r = Math.sqrt(dx * dx + dz * dz);
                    if (r >= 6.4 && r < 7.2 && !helper.getBlockState(new BlockPos(20 + dx, 4, 20 + dz)).isAir())
                        lip++;
                }
            }
            // More than 4 raised columns pass. The whole ring need not be raised.
            helper.assertTrue(lip > 4, "the rim stands above the old ground round the bowl: " + lip);

            // Some of the shed's 18 planks must be gone.
            var planks = 0;
            // This is the same 2×3×3 box the shed was built from, so the count is 18 when no plank
            // was destroyed.
            for (int x = 28; x <= 29; x++) { for (int y = 4; y <= 6; y++) { for (int z = 19; z <= 21; z++) {
                planks += helper.getBlockState(new BlockPos(x, y, z)).is(Blocks.OAK_PLANKS) ? 1 : 0;
            } } }
            helper.assertTrue(planks < 18, "the blast wrecks part of the shed, " + planks + " of 18 planks left");

            // The near tree loses its leaves and is either felled or charred.
            var wrecked = helper.getBlockState(new BlockPos(20, 6, 12));
            // The near tree is 8 blocks from the centre at z=12 and the far one 10 blocks out at
            // z=30. Both must lose their leaves at y7.
            helper.assertTrue(helper.getBlockState(new BlockPos(20, 7, 12)).isAir(),
                    "the wrecked tree's leaves are gone");
            // column() puts the whole column from y1 to y8 into the message, so a failure shows
            // what replaced the log.
            helper.assertTrue(wrecked.isAir() || wrecked.is(ExplosiveRegistry.CHARRED_LOG.get()),
                    "and it is felled or charred: " + column(helper, 20, 12));
            // The far tree keeps its trunk, but the flash burns its leaves and chars the log.
            helper.assertTrue(helper.getBlockState(new BlockPos(20, 7, 30)).isAir(),
                    "the flash burns the far tree's leaves away");
            // The far trunk must be charred rather than felled: air fails this check.
            helper.assertTrue(helper.getBlockState(new BlockPos(20, 6, 30))
                    .is(ExplosiveRegistry.CHARRED_LOG.get()), "and chars its trunk: " + column(helper, 20, 30));
            // Scorched grass turns to coarse dirt.
            helper.assertTrue(helper.getBlockState(new BlockPos(30, 3, 20)).is(Blocks.COARSE_DIRT),
                    "the flash burns the grass bare: " + column(helper, 30, 20));
        });
    }

    /** What a column holds, for an assertion message that names what was found. */
    private static String column(GameTestHelper helper, int x, int z) {
        // Builds pairs such as "1=stone 2=dirt 3=grass_block ". Each uses the path of the block's
        // registry key, without its namespace.
        var text = new StringBuilder();
        for (int y = 1; y <= 8; y++)
            text.append(y).append('=').append(BuiltInRegistries.BLOCK.getKey(
                    helper.getBlockState(new BlockPos(x, y, z)).getBlock()).getPath()).append(' ');
        return text.toString();
    }

    /**
     * Counts blocks of the given type in a square of side 2r+1 around CENTRE's x and z, over y0 to
     * y1 inclusive, in fixture-relative coordinates. Because of the fallback, a radius of 0 scans
     * a 25×25 square rather than a single column.
     */
    private static int count(GameTestHelper helper, Block block, int radius,
                             int y0, int y1) {
        var found = 0;
        // A non-positive radius falls back to 12.
        var r = radius <= 0 ? 12 : radius;
        // The scan checks (2r+1)²×(y1−y0+1) cells, for example 121×3 = 363 for radius 5 over y 0
        // to 2.
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++)
            for (int y = y0; y <= y1; y++)
                if (helper.getBlockState(new BlockPos(CENTRE.getX() + dx, y, CENTRE.getZ() + dz)).is(block)) found++;
        return found;
    }

    // ---- Unloaded chunks ---------------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", batch = "explosion_deferred", timeoutTicks = 300)
    public static void anUnloadedChunkWaitsForItsTurn(GameTestHelper helper) {
        // The level holds the unloaded chunk checked below, and the same instance is passed to
        // start and setChunkForced.
        ServerLevel level = helper.getLevel();
        // A chunk far away that nobody has loaded.
        var far = helper.absolutePos(BlockPos.ZERO).offset(4096, 0, 4096);
        var chunk = new ChunkPos(far);
        // getChunkNow returns only a chunk that is already loaded and does not load one, so this
        // check leaves the chunk unloaded.
        helper.assertTrue(level.getChunkSource().getChunkNow(chunk.x, chunk.z) == null,
                "the far chunk starts unloaded");

        // The job is started directly in level coordinates, 200 blocks above the minimum build
        // height.
        var job = NuclearBlastManager.start(level, far.atY(level.getMinBuildHeight() + 200),
                DetonationProfile.craterOnly(3.0, 400.0, 1.0f));
        job.waitForLoads();
        var forced = new boolean[1];

        // A few ticks in the chunk has been deferred without being loaded; then force-load it.
        helper.runAfterDelay(3, () -> {
            // These checks run three ticks in. By then the job must have recorded the chunk as
            // deferred, and the chunk must still be unloaded.
            helper.assertTrue(job.deferredChunks() >= 1, "the crater notes the chunk it could not reach");
            helper.assertTrue(level.getChunkSource().getChunkNow(chunk.x, chunk.z) == null,
                    "and never loads it");
            // setChunkForced loads the chunk and keeps it loaded. The forced flag then lets the
            // success check require that the job finished only after this point.
            level.setChunkForced(chunk.x, chunk.z, true);
            forced[0] = true;
        });
        helper.succeedWhen(() -> {
            // The lines after this assertion run only on the tick the check passes, so the forced
            // chunk is released once, at success.
            helper.assertTrue(forced[0] && job.finished(), "the crater finishes once the chunk loads");
            // Release the forced chunk.
            level.setChunkForced(chunk.x, chunk.z, false);
        });
    }

    /**
     * The long timeout leaves the job time to load its chunks itself, since no player or forced
     * chunk brings them in.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "explosion_loads", timeoutTicks = 12000)
    public static void theCraterLoadsTheChunksItReaches(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // 6144 differs from the 4096, 8192 and 12288 offsets used by the other tests.
        var far = helper.absolutePos(BlockPos.ZERO).offset(6144, 0, 6144);
        var chunk = new ChunkPos(far);
        helper.assertTrue(level.getChunkSource().getChunkNow(chunk.x, chunk.z) == null,
                "the far chunk starts unloaded");

        var job = NuclearBlastManager.start(level, far.atY(level.getMinBuildHeight() + 200),
                DetonationProfile.craterOnly(3.0, 400.0, 1.0f));
        var held = new boolean[1];
        // The OR keeps any tick on which the job held a chunk. The final check alone could not
        // show this, because by then the job has to hold none.
        helper.onEachTick(() -> held[0] |= job.heldChunks() > 0);
        helper.succeedWhen(() -> {
            helper.assertTrue(held[0], "the crater holds the chunks it is loading");
            helper.assertTrue(job.finished(), "and finishes with nobody near");
            helper.assertTrue(job.heldChunks() == 0, "then lets them go");
        });
    }

    // ---- Saving a crater half dug -----------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", batch = "explosion_saved")
    public static void aCraterHalfDugIsSavedAndLoaded(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The pending count taken first lets the saved job count be compared with it plus one,
        // rather than assuming no other jobs exist.
        var before = NuclearBlastManager.pending(level);
        // Far away from the test structure; one step of 30 columns digs it part way.
        var job = NuclearBlastManager.start(level, nowhere(helper, 8192), small());
        var columns = PerformanceConfig.blastColumnsPerTick;
        // The global per-tick cap is overridden for exactly one manual step. The finally block
        // restores it even if step throws.
        try { PerformanceConfig.blastColumnsPerTick = 30; job.step(); }
        finally { PerformanceConfig.blastColumnsPerTick = columns; }

        // The tag is taken while the job is still live. The cancel on the next line does not
        // affect what was saved.
        var saved = BlastJobs.get(level).save(new CompoundTag(), level.registryAccess());
        NuclearBlastManager.cancelAll(level);
        // Restore from the saved tag after the live jobs are cancelled.
        var loaded = BlastJobs.fromTag(saved, level.registryAccess());
        helper.assertTrue(loaded.jobs().size() == before + 1, "the job is saved");
        // The new job is expected to be the last in the loaded list.
        var back = loaded.jobs().get(loaded.jobs().size() - 1);
        helper.assertTrue(back.centre().equals(job.centre()) && back.profile().equals(job.profile()),
                "with its centre and zones");
        // ring > 0 shows that the single step moved the sweep past its first ring, so a matching
        // ring and index really test the restored progress.
        helper.assertTrue(back.ring() == job.ring() && back.index() == job.index() && back.ring() > 0,
                "and where its sweep got to");
        // Everything here runs on the first tick, so the test succeeds at once.
        helper.succeed();
    }

    // ---- And the budget is shared ------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", batch = "explosion_budget")
    public static void craterJobsShareOneBudget(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Two craters far from the structure, ticked once through the manager.
        var columns = PerformanceConfig.blastColumnsPerTick;
        try {
            PerformanceConfig.blastColumnsPerTick = 20;
            var first = NuclearBlastManager.start(level, nowhere(helper, 8192), small());
            var second = NuclearBlastManager.start(level, nowhere(helper, 12288), small());
            // Calls the manager's tick handler directly with a Post event whose supplier returns
            // true. This runs one manager tick for this level outside the normal tick loop.
            NuclearBlastManager.onLevelTick(new LevelTickEvent.Post(() -> true, level));
            // lastColumns reports each job's share of that single tick. Their sum is what the
            // shared cap of 20 bounds.
            var worked = first.lastColumns() + second.lastColumns();
            // One cap across both jobs, not one each.
            helper.assertTrue(worked <= 20, "two craters work 20 columns between them, not each: " + worked);
            helper.assertTrue(worked > 0, "but they do work");
        } finally {
            PerformanceConfig.blastColumnsPerTick = columns;
            // Cancel both so no crater carries over into the next test.
            NuclearBlastManager.cancelAll(level);
        }
        helper.succeed();
    }

    // ---- The flash burns what sees the fireball ----------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", batch = "explosion_flash")
    public static void theFlashBurnsWhatSeesTheFireball(GameTestHelper helper) {
        // A closed stone box that hides the second pig from the fireball.
        for (int x = 8; x <= 12; x++) for (int y = 1; y <= 5; y++) for (int z = 8; z <= 12; z++)
            if (x == 8 || x == 12 || y == 1 || y == 5 || z == 8 || z == 12)
                helper.setBlock(new BlockPos(x, y, z), Blocks.STONE);

        // One pig in the open, one inside the box.
        var open = helper.spawnWithNoFreeWill(EntityType.PIG, new BlockPos(6, 1, 2));
        // The walled pig stands at (10, 2, 10), inside the box's hollow interior from 9 to 11 on
        // each axis. Its walls sit between the pig and the fireball at (2.5, 2.5, 2.5).
        var walled = helper.spawnWithNoFreeWill(EntityType.PIG, new BlockPos(10, 2, 10));

        helper.runAfterDelay(2, () -> {
            // The assertions run on the same tick, right after strike returns, so they require
            // strike to have set the fire and damage on the pigs before it returned.
            NuclearFlash.strike(helper.getLevel(), helper.absoluteVec(new Vec3(2.5, 2.5, 2.5)), small());
            helper.assertTrue(open.getRemainingFireTicks() > 0, "the pig in the open burns");
            helper.assertTrue(open.getHealth() < open.getMaxHealth(), "and is hurt");
            helper.assertTrue(walled.getRemainingFireTicks() <= 0, "the walled-in pig does not");
            // Both pigs are removed before succeeding, so the mobs do not stay in the level.
            open.discard();
            walled.discard();
            helper.succeed();
        });
    }

    // ---- Dose to play survival against -------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", batch = "explosion_prompt")
    public static void promptRadiationIsCutByShielding(GameTestHelper helper) {
        // A wall of depleted uranium between the shielded player and the centre.
        for (int y = 1; y <= 4; y++) for (int z = 4; z <= 9; z++)
            helper.setBlock(new BlockPos(6, y, z), AllNuclearBlocks.DEPLETED_URANIUM_BLOCK.get());

        var open = helper.makeMockPlayer(GameType.SURVIVAL);
        var shielded = helper.makeMockPlayer(GameType.SURVIVAL);
        // The open player at z=9.5 shares x=2.5 with the centre, so its line of sight never
        // reaches the wall at x=6. The shielded player at (9.5, 6.5) lies on the centre's z, so
        // its line crosses x=6 at z=6.5, inside the wall's z range of 4 to 9.
        open.setPos(helper.absoluteVec(new Vec3(2.5, 1.0, 9.5)));
        shielded.setPos(helper.absoluteVec(new Vec3(9.5, 1.0, 6.5)));
        // Both doses start at zero, so the values read afterwards come only from these two
        // irradiate calls.
        open.setData(AllNuclearRadiation.DOSE, 0.0f);
        shielded.setData(AllNuclearRadiation.DOSE, 0.0f);

        var centre = helper.absoluteVec(new Vec3(2.5, 2.5, 6.5));
        helper.runAfterDelay(1, () -> {
            // Distance is measured from each player's eye position: about 3 blocks for the open
            // player and about 7 for the shielded one.
            NuclearFlash.irradiate(helper.getLevel(), open, centre,
                    open.getEyePosition().distanceTo(centre), small());
            NuclearFlash.irradiate(helper.getLevel(), shielded, centre,
                    shielded.getEyePosition().distanceTo(centre), small());

            float inTheOpen = open.getData(AllNuclearRadiation.DOSE);
            float behind = shielded.getData(AllNuclearRadiation.DOSE);
            // The open dose must exceed 600. The shielded dose must be under a fifth of it, so the
            // check is relative to the first result rather than a fixed number.
            helper.assertTrue(inTheOpen > 600f, "a dose that sickens in the open: " + inTheOpen);
            helper.assertTrue(behind < inTheOpen * 0.2f, "a fraction of it behind depleted uranium: " + behind);
            helper.succeed();
        });
    }
    // ---- Fallout drifts downwind -------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_falloutDriftsDownwind")
    public static void falloutDriftsDownwind(GameTestHelper helper) {
        var level = helper.getLevel();
        var center = helper.absolutePos(new BlockPos(6, 1, 6));
        var origin = new ChunkPos(center);
        var data = ContaminationData.get(level);
        try {
            // The radius of 5 matches the probes at five chunks either side of the origin chunk.
            ContaminationTests.loadAround(level, origin, 5);
            Contamination.fallout(level, center, 64, 10.0f, 0.0, 1.0);

            // The test expects this fallout to drift toward +x: five chunks east must be
            // contaminated and five chunks west must get nothing.
            var down = Contamination.get(level, new ChunkPos(origin.x + 5, origin.z));
            var up = Contamination.get(level, new ChunkPos(origin.x - 5, origin.z));
            helper.assertTrue(down > 0.0f, "fallout lands five chunks downwind");
            helper.assertTrue(up == 0.0f, "and none five chunks upwind, got " + up);
            // Drops the last entry of the contamination event list, the one this fallout call is
            // expected to have added.
            data.events().removeLast();
        } finally { ContaminationTests.clean(helper, 5); }
        helper.succeed();
    }

    /**
     * The returned position lies offset blocks along both x and z and 100 blocks up from the
     * structure's origin. A crater started there lies far outside the fixture.
     */
    private static BlockPos nowhere(GameTestHelper helper, int offset) {
        return helper.absolutePos(BlockPos.ZERO).offset(offset, 100, offset);
    }
}
