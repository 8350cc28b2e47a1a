// Stand-in for the host: Minecraft's LiquidBlock (the block form of a fluid).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
	public final FlowingFluid fluid;

	public LiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
		super(properties);
		this.fluid = fluid;
	}

	/**
	 * Always the source state; Minecraft reads it from the block's LEVEL.
	 */
	@Override
	protected FluidState getFluidState(BlockState state) {
		return fluid.getSource(false);
	}
}
