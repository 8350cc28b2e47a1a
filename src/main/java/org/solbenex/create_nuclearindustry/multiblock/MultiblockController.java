package org.solbenex.create_nuclearindustry.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;

/**
 * What a block entity must expose for its multiblock state to be tracked by
 * {@link MultiblockChangeHandler} and {@link MultiblockRegistry}.
 */
public interface MultiblockController {

    /** The level the controller lives in, or {@code null}. */
    @Nullable Level getLevel();

    /** The controller's position. */
    BlockPos getBlockPos();

    /** Whether the controller has been removed. */
    boolean isRemoved();

    /**
     * The box this controller cares about. A change outside it can never
     * affect the structure and is ignored.
     */
    BoundingBox interestBounds();

    /** Whether the given block change should trigger a re-scan. */
    boolean shouldReactToBlockChange(BlockChange change);

    /**
     * Mark the controller for a re-scan. {@code player} is the block-change
     * actor, or {@code null} for changes without one.
     */
    void requestStructureRevalidation(@Nullable Player player);
}
