// Stand-in for the host: Create's basin block entity.
package com.simibubi.create.content.processing.basin;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import net.minecraft.world.level.block.state.BlockState;

public class BasinBlockEntity {

	/** The heat under a basin: the blaze burner's level, or none for any other block. */
	public static BlazeBurnerBlock.HeatLevel getHeatLevelOf(BlockState state) {
		// Every block without the burner property gives NONE here, while Create's basin also
		// counts a lit passive heater such as fire as SMOULDERING.
		return BlazeBurnerBlock.getHeatLevelOf(state);
	}
}
