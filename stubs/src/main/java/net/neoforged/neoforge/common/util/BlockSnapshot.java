// Stand-in for the host: NeoForge's record of a block state at a position before a change.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;
    private final int flags;

    private BlockSnapshot(LevelAccessor level, BlockPos pos, BlockState state, int flags) {
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
        this.flags = flags;
    }

    public static BlockSnapshot create(LevelAccessor level, BlockPos pos, int flags) {
        return new BlockSnapshot(level, pos, level.getBlockState(pos), flags);
    }

    public static BlockSnapshot create(LevelAccessor level, BlockPos pos) {
        return create(level, pos, 3);
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    public BlockState getCurrentState() {
        return level.getBlockState(pos);
    }

    public int getFlags() {
        return flags;
    }
}
