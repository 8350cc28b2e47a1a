package org.solbenex.create_nuclearindustry.explosive;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.radiation.FalloutData;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A dirty detonation contaminates the ground within its fallout radius, not beyond, and leaves a hot spot at ground zero. */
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
        int sources = fallout.sources().size();
        float load = 25f;
        NuclearDetonation.detonateDirty(level, centre.getCenter(), load);
        assertTrue(Contamination.get(level, origin) > 0f, "ground zero is contaminated");
        assertEquals(0f, Contamination.get(level, new ChunkPos(origin.x + 4, origin.z + 4)),
                "but not past the fallout radius of " + DirtyWarheadStats.falloutRadius(load));
        assertEquals(sources + 1, fallout.sources().size(), "a hot spot is left");
        FalloutData.Source spot = fallout.sources().get(fallout.sources().size() - 1);
        assertEquals(centre, spot.pos());
        assertEquals(DirtyWarheadStats.hotSpot(load), spot.strength(), 1e-6);
        fallout.sources().remove(fallout.sources().size() - 1);
    }
}
