// Stand-in for the host: Minecraft's TrapDoorBlock (a trapdoor).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class TrapDoorBlock extends HorizontalDirectionalBlock {
	public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
	public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

	public TrapDoorBlock(BlockSetType type, BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(defaultBlockState().setValue(OPEN, false).setValue(POWERED, false).setValue(WATERLOGGED, false));
	}

	/** A 3-pixel slab at the bottom when shut; stood up against the facing side when open. */
	@Override
	protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level,
			net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
		if (!state.getValue(OPEN)) return box(0.0, 0.0, 0.0, 16.0, 3.0, 16.0);
		return DoorBlock.panel(state.getValue(FACING));
	}

	/**
	 * There is no HALF property and no click handling: a shut trapdoor always lies at the bottom,
	 * while in Minecraft it can sit at the top and wooden ones open on a click.
	 */
	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, OPEN, POWERED, WATERLOGGED);
	}
}
