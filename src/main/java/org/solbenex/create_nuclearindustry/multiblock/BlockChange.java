package org.solbenex.create_nuclearindustry.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A block state change inside a multiblock-relevant area. */
public record BlockChange(BlockPos pos, BlockState state, boolean removed) {

    public static BlockChange placed(BlockPos pos, BlockState state) {
        return new BlockChange(pos, state, false);
    }

    /**
     * The state is the one that was removed, not the air left behind.
     */
    public static BlockChange removed(BlockPos pos, BlockState state) {
        return new BlockChange(pos, state, true);
    }

    /** True when the changed state carries the multiblock parts tag. */
    public boolean isMultiblockPart() {
        return state.is(MultiblockTags.MULTIBLOCK_PARTS);
    }
}
