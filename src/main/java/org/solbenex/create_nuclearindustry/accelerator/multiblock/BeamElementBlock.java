package org.solbenex.create_nuclearindustry.accelerator.multiblock;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Opt-in contract for blocks that participate in the particle accelerator. The line walk
 * ({@link BeamlineWalker}) moves one block at a time and asks each block for its role.
 *
 * <p>{@link #beamAxis} returns the axis the beam must cross the cell on — {@code null} accepts
 * any axis. {@link #beamExit} matters only for {@link BeamElementRole#BEND}: the direction the
 * beam leaves the cell through.
 */
public interface BeamElementBlock {

    BeamElementRole beamRole(BlockState state);

    @Nullable
    default Direction.Axis beamAxis(BlockState state) {
        return null;
    }

    /**
     * This value is read only for BEND cells; a BEND that does not override it turns NORTH, which
     * the walk rejects when the beam is already on that axis.
     */
    default Direction beamExit(BlockState state) {
        return Direction.NORTH;
    }
}
