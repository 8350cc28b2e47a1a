// Stand-in for the host: Minecraft's FlowingFluid (a fluid with a source and a flowing form).
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
	public abstract Fluid getSource();

	/**
	 * Ignores falling, which Minecraft sets on the returned state.
	 */
	public FluidState getSource(boolean falling) {
		return getSource().defaultFluidState();
	}
}
