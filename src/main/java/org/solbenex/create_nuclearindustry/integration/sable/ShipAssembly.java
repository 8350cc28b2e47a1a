package org.solbenex.create_nuclearindustry.integration.sable;

import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;

/**
 * Marks a Sable ship being assembled or disassembled, and records where the
 * link targets among the moved blocks go, so links to them can follow
 * ({@link BlockMoves}).
 */
public final class ShipAssembly {

    /**
     * A depth count rather than a flag, so nested moves stay marked until the outer one ends.
     */
    private static int depth;

    private ShipAssembly() {
    }

    /** Whether a ship assembly or disassembly is underway. */
    public static boolean isMoving() {
        return depth > 0;
    }

    /**
     * Mark the start of a move of these blocks to their new positions through
     * this transform.
     *
     * @param transform how a starting position maps to where that block is going
     */
    public static void begin(ServerLevel level, UnaryOperator<BlockPos> transform,
                             Iterable<BlockPos> blocks) {
        ++depth;
        // Record the moves now, while the transform is still known.
        for (BlockPos from : blocks) {
            // The blocks are still at their starting positions here, so their block entities can
            // be checked.
            BlockEntity entity = level.getBlockEntity(from);
            if (entity != null && LinkedTarget.isLinkTarget(entity)) {
                BlockMoves.record(level, from, transform.apply(from));
            }
        }
    }

    /** Pair every {@link #begin} with an {@code end}, even when the move throws. */
    public static void end() {
        // Never below zero, so an extra end cannot hide the next begin.
        depth = Math.max(0, depth - 1);
    }
}
