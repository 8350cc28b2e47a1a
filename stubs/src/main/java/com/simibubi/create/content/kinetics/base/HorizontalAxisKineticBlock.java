// Stand-in for the host: Create's rotating block lying along a horizontal axis.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Placement and shaft tests follow Create's class; unlike it, this stub has no rotate override
 * that swaps the horizontal axis on a quarter turn.
 */
public abstract class HorizontalAxisKineticBlock extends KineticBlock {

	public static final EnumProperty<Direction.Axis> HORIZONTAL_AXIS = BlockStateProperties.HORIZONTAL_AXIS;

	public HorizontalAxisKineticBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(HORIZONTAL_AXIS);
		super.createBlockStateDefinition(builder);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		Direction.Axis preferredAxis = getPreferredHorizontalAxis(context);
		if (preferredAxis != null)
			return defaultBlockState().setValue(HORIZONTAL_AXIS, preferredAxis);
		return defaultBlockState().setValue(HORIZONTAL_AXIS, context.getHorizontalDirection().getClockWise().getAxis());
	}

	/** The axis of a neighbouring shaft that points at the placed block, or null when none or two disagree. */
	public static Direction.Axis getPreferredHorizontalAxis(BlockPlaceContext context) {
		Direction preferredSide = null;
		for (Direction side : new Direction[] { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST }) {
			BlockPos neighbourPos = context.getClickedPos().relative(side);
			BlockState blockState = context.getLevel().getBlockState(neighbourPos);
			if (blockState.getBlock() instanceof IRotate rotate
					&& rotate.hasShaftTowards(context.getLevel(), neighbourPos, blockState, side.getOpposite())) {
				if (preferredSide != null && preferredSide.getAxis() != side.getAxis()) {
					preferredSide = null;
					break;
				}
				preferredSide = side;
			}
		}
		return preferredSide == null ? null : preferredSide.getAxis();
	}

	@Override
	public Direction.Axis getRotationAxis(BlockState state) {
		return state.getValue(HORIZONTAL_AXIS);
	}

	@Override
	public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
		return face.getAxis() == state.getValue(HORIZONTAL_AXIS);
	}
}
