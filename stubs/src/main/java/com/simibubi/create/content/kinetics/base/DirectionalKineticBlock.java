// Stand-in for the host: Create's rotating block facing any direction.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class DirectionalKineticBlock extends KineticBlock {

	public static final DirectionProperty FACING = BlockStateProperties.FACING;

	public DirectionalKineticBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
		super.createBlockStateDefinition(builder);
	}

	/**
	 * Unlike Create, which first faces a single neighbouring shaft that points at the block, this
	 * stub uses only the player's look.
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Faces the player; sneaking turns it away.
		Direction facing = context.getNearestLookingDirection().getOpposite();
		if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown())
			facing = facing.getOpposite();
		return defaultBlockState().setValue(FACING, facing);
	}

	@Override
	public Direction.Axis getRotationAxis(BlockState state) {
		return state.getValue(FACING).getAxis();
	}
}
