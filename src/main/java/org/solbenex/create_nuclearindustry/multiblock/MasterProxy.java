package org.solbenex.create_nuclearindustry.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Where a part's state is kept: its own block entity, or another part's.
 */
public interface MasterProxy {

    /** The position whose storage {@code pos} should read and write. */
    BlockPos masterPos(BlockState state, BlockPos pos);
}
