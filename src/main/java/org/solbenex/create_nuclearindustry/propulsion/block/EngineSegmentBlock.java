package org.solbenex.create_nuclearindustry.propulsion.block;

import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A structural part of a rocket engine: the thermal engine exchanger and the antimatter engine's
 * magnetic coil. Plain rotated pillars; nothing here ticks.
 */
public class EngineSegmentBlock extends RotatedPillarBlock {
	/**
	 * Rotated pillar behaviour keeps the segment aligned to the axis it was placed along.
	 */
	public EngineSegmentBlock(final BlockBehaviour.Properties properties) {
		super(properties);
	}
}
