// Stand-in for the host: Minecraft's BaseFireBlock (fire).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseFireBlock extends Block {
	protected BaseFireBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/** The fire block state to put at pos. */
	public static BlockState getState(BlockGetter level, BlockPos pos) {
		// Ignores level and pos; Minecraft gives soul fire above soul-fire base blocks.
		return Blocks.FIRE.defaultBlockState();
	}
}
