/*
 * Launches a conventional flight 300 blocks short of a stone pad and 40 blocks up, then saves and
 * reloads the tracker after five ticks. The reloaded copy is checked against the live flight at
 * that same moment. The test then ticks until the live flight leaves the tracker. On the way it
 * records whether the aim's chunk was ever forced and where the flight was last seen. The descent
 * is judged on landing near the aim, releasing the chunk afterwards and clearing the aim block.
 */
package org.solbenex.create_nuclearindustry.missile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A flight survives a save with its receipt, forces its impact chunk as it closes in, and its warhead blasts the ground it hits. */
class WarheadImpactTest {

    @Test
    void aConventionalWarheadComesDownOnItsAimAndBlastsTheGround() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos aim = NuclearTestHost.area(623).offset(100, 0, 8);
        // A 9 by 9 pad, three blocks deep, gives the warhead solid ground to remove; the final
        // check needs the aim block to start as stone and end as air.
        for (int x = -4; x <= 4; x++)
            for (int z = -4; z <= 4; z++)
                for (int y = -2; y <= 0; y++) level.setBlock(aim.offset(x, y, z), Blocks.STONE.defaultBlockState(), 3);
        Vec3 start = Vec3.atCenterOf(aim.offset(-300, 40, 0));
        FlightTracker tracker = FlightTracker.get(level);
        // The target is the bottom centre of the block above the aim, so the flight comes down
        // onto the top face of the pad.
        Flight flight = tracker.launch(level, MissileDesign.LEGACY_PAD, start, Vec3.ZERO, Vec3.atBottomCenterOf(aim.above()), aim,
                Warhead.conventional(4f), null);
        NuclearTestHost.tick(5);

        // The save and load round trip uses the level's registry access; the reloaded tracker is a
        // separate object, and the live tracker keeps flying the original flight.
        FlightTracker reloaded = FlightTracker.load(tracker.save(new CompoundTag(), level.registryAccess()), level.registryAccess());
        Flight saved = reloaded.get(flight.id());
        assertNotNull(saved, "the flight is saved");
        assertTrue(reloaded.hasLaunched(flight.id()), "with its launch receipt");
        assertEquals(flight.position(), saved.position());
        assertEquals(Warhead.Kind.CONVENTIONAL, saved.warhead().kind());

        long chunk = new ChunkPos(aim).toLong();
        boolean forced = false;
        Vec3 last = flight.position();
        // The 2000-tick cap ends the loop even if the flight never lands; the null check stops it
        // on the first tick after the flight has been removed.
        for (int t = 0; t < 2000 && tracker.get(flight.id()) != null; t++) {
            // This is read before the tick, so after the loop last holds the position from the
            // final tick on which the flight still existed.
            last = flight.position();
            NuclearTestHost.tick(1);
            // The result is OR-ed in because the chunk only has to be forced on some tick of the
            // descent, not on the last one.
            forced |= level.getForcedChunks().contains(chunk);
        }
        assertNull(tracker.get(flight.id()), "it comes down");
        assertTrue(forced, "its impact chunk was kept loaded on the way in");
        assertFalse(level.getForcedChunks().contains(chunk), "and let go after");
        assertTrue(last.distanceTo(Vec3.atCenterOf(aim)) < 30, "on its aim, last seen at " + last);
        assertTrue(level.getBlockState(aim).isAir(), "the warhead blasts the ground it hits");
    }
}
