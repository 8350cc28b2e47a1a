/*
 * Starts crater jobs on prepared ground and reads the blocks they leave behind. Each job is begun
 * with NuclearBlastManager.start and a small profile from ExplosionTests, then advanced one server
 * tick at a time until it reports finished. The tests then check for air in the bowl, raised
 * blocks on a ring around it, and untouched ground or blast doors further out. The restart test
 * stops after one tick and rebuilds the per-level BlastJobs queue from its saved tag.
 */
package org.solbenex.create_nuclearindustry.explosive;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorBlock;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.LeafState;
import org.solbenex.create_nuclearindustry.gametest.ExplosionTests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A queued crater job is dug over ticks: an empty bowl at the centre, a rim raised above the old ground, ground far out untouched. */
class CraterTest {

    @Test
    void aCraterJobDigsABowlWithARaisedRim() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(327).offset(20, 4, 20);
        // Clay is ground by the mod's own list; three layers of it under the centre.
        for (int x = -18; x <= 18; x++)
            for (int z = -18; z <= 18; z++)
                for (int y = 1; y <= 3; y++)
                    level.setBlock(centre.offset(x, -y, z), Blocks.CLAY.defaultBlockState(), 3);
        NuclearBlastManager.BlastJob job = NuclearBlastManager.start(level, centre, ExplosionTests.small());
        // The 400-tick limit keeps a sweep that never ends from hanging the run; the assertion
        // that follows then fails instead.
        for (int t = 0; t < 400 && !job.finished(); t++) NuclearTestHost.tick(1);
        assertTrue(job.finished(), "the sweep ends");
        assertTrue(level.getBlockState(centre.below()).isAir(), "the bowl is dug at the centre");
        assertTrue(level.getBlockState(centre.below(2)).isAir());
        int lip = 0;
        for (int dx = -9; dx <= 9; dx++)
            for (int dz = -9; dz <= 9; dz++) {
                // Only blocks at the centre's own height, one above the clay top, are counted, so
                // a non-air block in the ring 6.4 ≤ r < 7.2 was thrown up as rim. For example, dx
                // 7, dz 0 gives r 7.0 and dx 5, dz 5 gives r ≈ 7.07, both inside the ring; dx 7,
                // dz 3 gives r ≈ 7.62, which is outside.
                double r = Math.sqrt(dx * dx + dz * dz);
                if (r >= 6.4 && r < 7.2 && !level.getBlockState(centre.offset(dx, 0, dz)).isAir()) lip++;
            }
        assertTrue(lip > 4, "the rim stands above the old ground: " + lip);
        assertEquals(Blocks.CLAY, level.getBlockState(centre.offset(17, -1, 17)).getBlock(), "ground far out is untouched");
        // The test never removes this job itself, so its absence shows that a finished job is
        // dropped from the queue without help.
        assertFalse(BlastJobs.get(level).jobs().contains(job), "a finished job leaves the queue");
    }

    @Test
    void aHalfDugCraterResumesWhereItStoppedAfterARestart() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(664).offset(20, 4, 20);
        level.setBlock(centre.below(), Blocks.CLAY.defaultBlockState(), 3);
        NuclearBlastManager.BlastJob job = NuclearBlastManager.start(level, centre, ExplosionTests.small());
        // A single tick moves ring or idx past zero while the job is still unfinished, which the
        // first assertion checks before the round trip can mean anything.
        NuclearTestHost.tick(1);
        BlastJobs jobs = BlastJobs.get(level);
        try {
            assertTrue(!job.finished() && job.ring + job.idx > 0, "part dug");
            // save writes the whole queue into a new tag, and fromTag builds a separate BlastJobs
            // from it. The copy is found by its id because it is a different object from job.
            NuclearBlastManager.BlastJob back = BlastJobs.fromTag(jobs.save(new CompoundTag(), level.registryAccess()), level.registryAccess())
                    .jobs().stream().filter(j -> j.id == job.id).findFirst().orElseThrow();
            assertEquals(List.of(job.centre, job.profile, job.ring, job.idx), List.of(back.centre, back.profile, back.ring, back.idx));
        } finally {
            // This job never finishes, so it is released and taken off the live queue here, which
            // stops it digging on later ticks.
            job.release();
            jobs.jobs().remove(job);
        }
    }

    @Test
    void blastDoorLeavesSurviveTheCraterOpenOrShut() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(1125).offset(40, 0, 40);
        for (int x = -18; x <= 18; x++)
            for (int z = -18; z <= 18; z++)
                level.setBlock(centre.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
        BlockState open = CivilDefenseRegistry.STEEL_BLAST_DOOR.get().defaultBlockState().setValue(BlastDoorBlock.LEAF, LeafState.OPEN);
        BlockState shut = CivilDefenseRegistry.STEEL_BLAST_DOOR.get().defaultBlockState();
        // Leaves standing in the crater's wreck and rim zones, shut ones west, open ones east.
        for (int d = 6; d <= 10; d++) {
            level.setBlock(centre.west(d), shut, 3);
            level.setBlock(centre.east(d), open, 3);
        }
        NuclearBlastManager.BlastJob job = NuclearBlastManager.start(level, centre, ExplosionTests.small());
        for (int t = 0; t < 400 && !job.finished(); t++) NuclearTestHost.tick(1);
        assertTrue(job.finished(), "the sweep ends");
        for (int d = 6; d <= 10; d++) {
            // Comparing whole states checks that the LEAF value survived as well as the block.
            assertEquals(shut, level.getBlockState(centre.west(d)), "the shut leaf " + d + " out stands");
            assertEquals(open, level.getBlockState(centre.east(d)), "the open leaf " + d + " out stands too");
        }
    }
}
