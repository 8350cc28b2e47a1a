// Stand-in for the host: Create's rope pulley block entity; it lowers the blocks hanging under it, as far down as the world goes.
package com.simibubi.create.content.contraptions.pulley;

import java.util.LinkedHashMap;
import java.util.Map;

import com.simibubi.create.content.contraptions.piston.LinearActuatorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PulleyBlockEntity extends LinearActuatorBlockEntity {

	public PulleyBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/** The rope reaches down to the bottom of the world. */
	@Override
	protected int getExtensionRange() {
		// No cap here; Create also limits the range by the maximum rope length in its server
		// config.
		return level == null ? 0 : Math.max(0, worldPosition.getY() - 1 - level.getMinBuildHeight());
	}

	/** The column of blocks under the end of the rope. */
	@Override
	protected Map<BlockPos, BlockState> collectCarried(boolean extending) {
		Map<BlockPos, BlockState> carried = new LinkedHashMap<>();
		BlockPos pos = worldPosition.below(Math.round(offset) + 1);
		while (!level.isOutsideBuildHeight(pos) && !level.getBlockState(pos).isAir()) {
			carried.put(pos, level.getBlockState(pos));
			pos = pos.below();
		}
		return carried;
	}
}
