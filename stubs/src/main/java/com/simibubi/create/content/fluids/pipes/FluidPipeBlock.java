// Stand-in for the host: Create's fluid pipe block, a pipe with an open/closed flag for each side.
package com.simibubi.create.content.fluids.pipes;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class FluidPipeBlock extends PipeBlock {

	public FluidPipeBlock(Properties properties) {
		super(4 / 16f, properties);
		BlockState state = defaultBlockState();
		for (Direction direction : Direction.values())
			state = state.setValue(PROPERTY_BY_DIRECTION.get(direction), false);
		registerDefaultState(state);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// Only the six side flags are defined here; Create's pipe is also waterloggable.
		builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN);
		super.createBlockStateDefinition(builder);
	}

	/** Whether the pipe in {@code state} is open towards {@code side}. */
	public static boolean isOpenAt(BlockState state, Direction side) {
		return state.getValue(PROPERTY_BY_DIRECTION.get(side));
	}
}
