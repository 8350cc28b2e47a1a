// Stand-in for the host: Minecraft's FluidState (a fluid with an amount, source or flowing).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
	private final Fluid fluid;
	private final int amount;
	private final boolean source;

	/**
	 * Amount and source are fixed fields here; Minecraft asks the fluid, which reads the state's
	 * properties.
	 */
	public FluidState(Fluid fluid, int amount, boolean source) {
		this.fluid = fluid;
		this.amount = amount;
		this.source = source;
	}

	public Fluid getType() {
		return fluid;
	}

	public boolean isEmpty() {
		return fluid.isEmpty();
	}

	public boolean isSource() {
		return source && !isEmpty();
	}

	public int getAmount() {
		return isEmpty() ? 0 : amount;
	}

	public boolean is(TagKey<Fluid> tag) {
		return fluid.is(tag);
	}

	public BlockState createLegacyBlock() {
		return fluid.createLegacyBlock(this);
	}

}
