// Stand-in for the host: Create's piston extension pole block.
package com.simibubi.create.content.contraptions.piston;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class PistonExtensionPoleBlock extends Block {

	public PistonExtensionPoleBlock(Properties properties) {
		super(properties);
		registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(BlockStateProperties.FACING);
	}

	public static class PlacementHelper {

		private static final PlacementHelper INSTANCE = new PlacementHelper();

		public static PlacementHelper get() {
			return INSTANCE;
		}

		/** A pole matches when it lies along the given axis. */
		public boolean matchesAxis(BlockState state, Direction.Axis axis) {
			if (!(state.getBlock() instanceof PistonExtensionPoleBlock))
				return false;
			return state.hasProperty(BlockStateProperties.FACING) && state.getValue(BlockStateProperties.FACING).getAxis() == axis;
		}
	}
}
