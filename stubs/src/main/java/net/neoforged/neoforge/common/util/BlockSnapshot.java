// Stand-in for the host: NeoForge's record of a block state at a position before a change.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final LevelAccessor level;
    private final BlockPos pos;

    /**
     * The state and flags are dropped here, as is the dimension in create; NeoForge's snapshot
     * keeps them.
     */
    private BlockSnapshot(LevelAccessor level, BlockPos pos, BlockState state, int flags) {
        this.level = level;
        this.pos = pos.immutable();
    }

    public static BlockSnapshot create(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim, LevelAccessor level, BlockPos pos, int flag) {
        return new BlockSnapshot(level, pos, level.getBlockState(pos), flag);
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getCurrentState() {
        return level.getBlockState(pos);
    }
}
