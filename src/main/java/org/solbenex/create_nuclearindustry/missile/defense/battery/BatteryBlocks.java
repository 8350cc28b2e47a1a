/*
 * Tears down the battery's eight-block cube on the server only. Each destroyBlock can fire a
 * block's removal handler. The master's onRemove calls back into remove, and the static flag turns
 * those nested calls into no-ops.
 */
package org.solbenex.create_nuclearindustry.missile.defense.battery;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;

/** Removal of the 2×2×2 battery structure, which extends from the master in +X, +Y, +Z. */
final class BatteryBlocks {

    private BatteryBlocks() {
    }

    /** Destroys every battery block of the structure; {@code dropMaster} drops the loaded
     * rounds and the master block's item. Re-entrant calls made while removing are ignored. */
    static void remove(Level level, BlockPos master, boolean dropMaster) {
        if (removing || level.isClientSide) {
            return;
        }
        removing = true;
        try {
            // Rounds are dropped first, while the master's block entity and tube inventory still
            // exist. Every slot is passed, empty ones included.
            if (dropMaster && level.getBlockEntity(master) instanceof InterceptorBatteryEntity be) {
                for (int i = 0; i < be.tubeInventory().getSlots(); i++) {
                    Containers.dropItemStack(level, master.getX(), master.getY(), master.getZ(), be.tubeInventory().getStackInSlot(i));
                }
            }
            // Walks offsets 0..1 on each axis, the eight positions from the master toward +X, +Y,
            // +Z.
            for (int x = 0; x < 2; x++) {
                for (int y = 0; y < 2; y++) {
                    for (int z = 0; z < 2; z++) {
                        BlockPos p = master.offset(x, y, z);
                        if (level.getBlockState(p).is(DefenseRegistry.BATTERY.get())
                                || level.getBlockState(p).is(DefenseRegistry.BATTERY_PART.get())) {
                            // Other blocks inside the cube are left untouched. Part blocks never
                            // drop an item; only the master drops, and only when dropMaster is
                            // set.
                            level.destroyBlock(p, dropMaster && p.equals(master));
                        }
                    }
                }
            }
        } finally {
            // Reset in finally, so an exception during removal cannot leave later removals
            // ignored.
            removing = false;
        }
    }

    /** True while {@link #remove} runs, so removals it triggers do not re-enter it. */
    private static boolean removing;
}
