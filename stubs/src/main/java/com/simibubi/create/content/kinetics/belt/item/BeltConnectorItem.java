// Stand-in for the host: Create's belt connector item; placing belts needs Create's belt block, which is looked up by id.
package com.simibubi.create.content.kinetics.belt.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import com.simibubi.create.Create;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

public class BeltConnectorItem extends Item {

	public BeltConnectorItem(Properties properties) {
		super(properties);
	}

	/** Lays a straight horizontal belt from start to end; the first segment is the controller. */
	public static void createBelts(Level world, BlockPos start, BlockPos end) {
		Block belt = BuiltInRegistries.BLOCK.get(Create.asResource("belt"));
		if (belt == null || belt == Blocks.AIR)
			return;
		BlockPos diff = end.subtract(start);
		Direction facing = Direction.getNearest(diff.getX(), 0, diff.getZ());
		int length = Math.abs(diff.getX()) + Math.abs(diff.getZ()) + 1;
		BlockPos pos = start;
		for (int i = 0; i < length; i++) {
			BlockState state = belt.defaultBlockState();
			if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
				state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
			world.setBlock(pos, state, 3);
			if (world.getBlockEntity(pos) instanceof BeltBlockEntity be) {
				be.setController(start);
			}
			pos = pos.relative(facing);
		}
	}
}
