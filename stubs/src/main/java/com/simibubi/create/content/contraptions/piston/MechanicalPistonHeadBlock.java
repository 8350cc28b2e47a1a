// Stand-in for the host: Create's mechanical piston head block.
package com.simibubi.create.content.contraptions.piston;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class MechanicalPistonHeadBlock extends Block {

	public MechanicalPistonHeadBlock(Properties properties) {
		super(properties);
		registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		// Only a facing is added in this stub, while Create's head also keeps a normal or sticky
		// type.
		builder.add(BlockStateProperties.FACING);
	}
}
