// Stand-in for the host: Create's belt connector item; it lays Create's belt blocks.
package com.simibubi.create.content.kinetics.belt.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

public class BeltConnectorItem extends Item {

	public BeltConnectorItem(Properties properties) {
		super(properties);
	}

	/** Lays a straight horizontal belt from start to end; the first segment is the controller. */
	public static void createBelts(Level world, BlockPos start, BlockPos end) {
		BlockPos diff = end.subtract(start);
		Direction facing = Direction.getNearest(diff.getX(), 0, diff.getZ());
		int length = Math.abs(diff.getX()) + Math.abs(diff.getZ()) + 1;
		// Every segment gets the same state in this stub; Create's version sets each segment's
		// part and slope, so it can also lay sloped belts.
		BlockState state = AllBlocks.BELT.get().defaultBlockState().setValue(HorizontalKineticBlock.HORIZONTAL_FACING, facing);
		BlockPos pos = start;
		for (int i = 0; i < length; i++) {
			world.setBlock(pos, state, 3);
			if (world.getBlockEntity(pos) instanceof BeltBlockEntity be) {
				be.setController(start);
			}
			pos = pos.relative(facing);
		}
	}
}
