/*
 * Strikes a flash at one point and checks that line of sight decides who burns: a pig in the open
 * is set alight and hurt, and one inside a hollow stone box is not. NuclearFlash.strike is called
 * directly with a small profile from ExplosionTests.
 */
package org.solbenex.create_nuclearindustry.explosive;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.gametest.ExplosionTests;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The flash burns what sees the fireball and spares what stone hides from it. */
class NuclearFlashTest {

    @Test
    void theFlashBurnsTheExposedAndSparesTheWalledIn() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(336);
        // The condition keeps only the faces of the 5 × 5 × 5 cube from 8 to 12, leaving a closed
        // 3 × 3 × 3 room inside.
        for (int x = 8; x <= 12; x++)
            for (int y = 1; y <= 5; y++)
                for (int z = 8; z <= 12; z++)
                    if (x == 8 || x == 12 || y == 1 || y == 5 || z == 8 || z == 12)
                        level.setBlock(o.offset(x, y, z), Blocks.STONE.defaultBlockState(), 3);
        Pig open = EntityType.PIG.create(level);
        Pig walled = EntityType.PIG.create(level);
        // The open pig at (6.5, 1, 2.5) has a clear view of the strike at (2.5, 2.5, 2.5). The
        // walled pig at (10.5, 2, 10.5) is in the room's middle.
        open.moveTo(o.getX() + 6.5, o.getY() + 1, o.getZ() + 2.5);
        walled.moveTo(o.getX() + 10.5, o.getY() + 2, o.getZ() + 10.5);
        level.addFreshEntity(open);
        level.addFreshEntity(walled);
        try {
            NuclearFlash.strike(level, Vec3.atLowerCornerOf(o).add(2.5, 2.5, 2.5), ExplosionTests.small());
            assertTrue(open.getRemainingFireTicks() > 0, "the pig in the open burns");
            assertTrue(open.getHealth() < open.getMaxHealth(), "and is hurt");
            assertTrue(walled.getRemainingFireTicks() <= 0, "the walled-in pig does not");
        } finally {
            open.discard();
            walled.discard();
        }
    }
}
