// Stand-in for the host: Create's elevator pulley block entity.
package com.simibubi.create.content.contraptions.elevator;

import com.simibubi.create.content.contraptions.piston.LinearActuatorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ElevatorPulleyBlockEntity extends LinearActuatorBlockEntity {

	public ElevatorPulleyBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	protected int getExtensionRange() {
		// Always 0 here, so it never moves, unlike Create's.
		return 0;
	}
}
