// Stand-in for the host: Create's interface of blocks that react to the wrench.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public interface IWrenchable {

	default InteractionResult onWrenched(BlockState state, UseOnContext context) {
		Level level = context.getLevel();
		BlockState rotated = getRotatedBlockState(state, context.getClickedFace());
		level.setBlock(context.getClickedPos(), updateAfterWrenched(rotated, context), 3);
		return InteractionResult.SUCCESS;
	}

	/** Picks the block up: the block is removed. */
	default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
		Level level = context.getLevel();
		// Nothing is dropped or handed over here; Create puts the block's drops into the wrenching
		// player's inventory unless in creative mode, and plays a sound.
		if (!level.isClientSide)
			level.removeBlock(context.getClickedPos(), false);
		return InteractionResult.SUCCESS;
	}

	default BlockState updateAfterWrenched(BlockState newState, UseOnContext context) {
		return newState;
	}

	/** Turns the block's facing or axis one step around the wrenched face. */
	default BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
		if (originalState.hasProperty(BlockStateProperties.FACING)) {
			Direction facing = originalState.getValue(BlockStateProperties.FACING);
			return originalState.setValue(BlockStateProperties.FACING, facing.getAxis() == targetedFace.getAxis()
					? facing : facing.getClockWise(targetedFace.getAxis()));
		}
		if (originalState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
			Direction facing = originalState.getValue(BlockStateProperties.HORIZONTAL_FACING);
			return originalState.setValue(BlockStateProperties.HORIZONTAL_FACING, facing.getClockWise());
		}
		if (originalState.hasProperty(BlockStateProperties.AXIS)) {
			Direction.Axis axis = originalState.getValue(BlockStateProperties.AXIS);
			Direction.Axis[] axes = Direction.Axis.values();
			return originalState.setValue(BlockStateProperties.AXIS, axes[(axis.ordinal() + 1) % axes.length]);
		}
		return originalState;
	}
}
