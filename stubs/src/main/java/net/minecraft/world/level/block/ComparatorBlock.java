// Stand-in for the host: Minecraft's ComparatorBlock (a comparator: passes on, out of its front, what it reads behind it).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class ComparatorBlock extends HorizontalDirectionalBlock {
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

	public ComparatorBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(defaultBlockState().setValue(POWERED, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, POWERED);
	}

	@Override
	protected boolean isSignalSource(BlockState state) {
		return true;
	}

	/** Read behind it (on its facing side): the block's analogue output if it has one, else the signal there; given
	 *  to the block it faces away from. */
	@Override
	protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		// Computed live on each call, ignoring POWERED; Minecraft's comparator has a
		// compare/subtract mode, reads side inputs, and outputs a value stored in its block entity
		// after a delay.
		Direction back = state.getValue(FACING);
		if (direction != back || !(level instanceof Level world))
			return 0;
		BlockPos behind = pos.relative(back);
		BlockState read = world.getBlockState(behind);
		return read.hasAnalogOutputSignal() ? read.getAnalogOutputSignal(world, behind) : world.getSignal(behind, back);
	}
}
