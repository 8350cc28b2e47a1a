package org.solbenex.create_nuclearindustry.fusion.multiblock;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Implemented by blocks that can form part of the tokamak shell; the
 * {@link TokamakShellRole} decides what the block contributes.
 */
public interface TokamakShellBlock {
    /**
     * May return null; roleOf passes that through and the block is then rejected as a shell part.
     */
    TokamakShellRole tokamakRole(BlockState state);
}
