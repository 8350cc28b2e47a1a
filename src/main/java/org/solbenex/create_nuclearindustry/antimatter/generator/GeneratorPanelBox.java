package org.solbenex.create_nuclearindustry.antimatter.generator;

import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The spot on the generator's top panel where the scroll value box sits.
 */
final class GeneratorPanelBox extends ValueBoxTransform.Sided {
    GeneratorPanelBox() {
        fromSide(Direction.UP);
    }

    @Override
    protected Vec3 getSouthLocation() {
        // Voxel coordinates in sixteenths of a block: centred across, 11 up, and 15.5 toward the
        // south edge.
        return VecHelper.voxelSpace(8.0, 11.0, 15.5);
    }

    @Override
    public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
        // The base offset is rotated to match the block's horizontal facing.
        return rotateHorizontally(state, super.getLocalOffset(level, pos, state));
    }

    @Override
    protected boolean isSideActive(BlockState state, Direction direction) {
        // Only the top side shows the box.
        return direction == Direction.UP;
    }
}
