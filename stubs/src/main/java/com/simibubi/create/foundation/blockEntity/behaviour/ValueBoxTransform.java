// Stand-in for the host: Create's placement of a value box on a block face.
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

public abstract class ValueBoxTransform {

	public abstract Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state);

	/** Turns an offset about the block centre to follow the block's horizontal facing (south unturned). */
	protected Vec3 rotateHorizontally(BlockState state, Vec3 vec) {
		float yRot = 0;
		if (state.hasProperty(BlockStateProperties.FACING))
			yRot = state.getValue(BlockStateProperties.FACING).toYRot();
		if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
			yRot = state.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot();
		return VecHelper.rotateCentered(vec, yRot, Direction.Axis.Y);
	}

	public abstract static class Sided extends ValueBoxTransform {

		protected Direction direction = Direction.UP;

		public Sided fromSide(Direction direction) {
			this.direction = direction;
			return this;
		}

		protected abstract Vec3 getSouthLocation();

		protected boolean isSideActive(BlockState state, Direction direction) {
			return true;
		}

		@Override
		public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
			Vec3 location = getSouthLocation();
			double x = location.x - 0.5, z = location.z - 0.5;
			double y = location.y;
			return switch (direction) {
				case NORTH -> new Vec3(1 - location.x, y, 1 - location.z);
				case EAST -> new Vec3(0.5 + z, y, 0.5 - x);
				case WEST -> new Vec3(0.5 - z, y, 0.5 + x);
				case UP -> new Vec3(location.x, 0.5 + z, 0.5 - (y - 0.5));
				case DOWN -> new Vec3(location.x, 0.5 - z, 0.5 + (y - 0.5));
				default -> location;
			};
		}
	}
}
