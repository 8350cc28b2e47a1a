/*
 * Sets off one dirty detonation on the server and checks three results. It checks how many players
 * are sent the effect, which chunks Contamination marks, and the hot spot added to FalloutData.
 * Players and a client level are set up before the burst and torn down in finally. The new fallout
 * source is removed at the end, so the shared list is left as it was.
 */
package org.solbenex.create_nuclearindustry.explosive;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.explosive.client.NuclearExplosionEffects;
import org.solbenex.create_nuclearindustry.radiation.FalloutData;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A dirty detonation is shown to the players within visual range, contaminates the ground within its fallout radius, not beyond, and leaves a hot spot at ground zero. */
class DirtyDetonationTest {

    @Test
    void aDirtyBurstContaminatesWithinItsFalloutAndLeavesAHotSpot() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(337).offset(128, 0, 128);
        ChunkPos origin = new ChunkPos(centre);
        // Ground in each chunk around keeps them loaded, as a player nearby would.
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 4; dz++)
                level.setBlock(new ChunkPos(origin.x + dx, origin.z + dz).getMiddleBlockPosition(centre.getY() - 1),
                        Blocks.STONE.defaultBlockState(), 3);
        FalloutData fallout = FalloutData.get(level);
        // Counts taken before the burst make the later checks relative, so entries already in the
        // level's lists do not matter.
        int sources = fallout.sources().size();
        float load = 25f;
        // The players 200 and 100 blocks away are inside the visual range, and the third is 200
        // blocks past it, so exactly two more effects are expected.
        ServerPlayer near = NuclearTestHost.player(centre.offset(0, 0, 200));
        ServerPlayer nearer = NuclearTestHost.player(centre.offset(0, 0, -100));
        ServerPlayer far = NuclearTestHost.player(centre.offset(ExplosiveConfig.visualRange + 200, 0, 0));
        Minecraft client = Minecraft.getInstance();
        // A ClientLevel is set on the Minecraft instance only for the burst and reset to null in
        // finally.
        client.level = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        int shown = NuclearExplosionEffects.active();
        try {
            NuclearDetonation.detonateDirty(level, centre.getCenter(), load);
        } finally {
            client.level = null;
            near.discard();
            nearer.discard();
            far.discard();
        }
        assertEquals(shown + 2, NuclearExplosionEffects.active(), "the burst is sent to the players within visual range only");
        assertTrue(Contamination.get(level, origin) > 0f, "ground zero is contaminated");
        // The chunk four over on both axes, the corner of the stone-set square, must stay at
        // exactly zero.
        assertEquals(0f, Contamination.get(level, new ChunkPos(origin.x + 4, origin.z + 4)),
                "but not past the fallout radius of " + DirtyWarheadStats.falloutRadius(load));
        assertEquals(sources + 1, fallout.sources().size(), "a hot spot is left");
        // The newest source is last in the list. Its position matches the block the burst was
        // centred on.
        FalloutData.Source spot = fallout.sources().get(fallout.sources().size() - 1);
        assertEquals(centre, spot.pos());
        assertEquals(DirtyWarheadStats.hotSpot(load), spot.strength(), 1e-6);
        // Removing it restores the fallout list for later tests.
        fallout.sources().remove(fallout.sources().size() - 1);
    }
}
