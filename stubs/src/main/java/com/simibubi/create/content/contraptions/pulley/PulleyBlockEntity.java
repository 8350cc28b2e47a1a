// Stand-in for the host: Create's rope pulley block entity.
package com.simibubi.create.content.contraptions.pulley;

import com.simibubi.create.content.contraptions.piston.LinearActuatorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PulleyBlockEntity extends LinearActuatorBlockEntity {

	public PulleyBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	protected int getExtensionRange() {
		return 0;
	}
}
