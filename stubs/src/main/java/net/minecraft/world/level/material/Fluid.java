// Stand-in for the host: Minecraft's Fluid (a fluid kind with its states).
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
	private FluidState defaultFluidState;

	protected Fluid() {
	}

	protected void registerDefaultState(FluidState state) {
		this.defaultFluidState = state;
	}

	public final FluidState defaultFluidState() {
		if (defaultFluidState == null) defaultFluidState = new FluidState(this, 8, true);
		return defaultFluidState;
	}

	/**
	 * Air by default here; in Minecraft this method is abstract, so each fluid names its bucket.
	 */
	public Item getBucket() {
		return Items.AIR;
	}

	public boolean is(TagKey<Fluid> tag) {
		var id = BuiltInRegistries.FLUID.getKey(this);
		return id != null && BuiltInRegistries.FLUID.isInTag(id, tag);
	}

	/**
	 * Air by default here; in Minecraft this method is abstract.
	 */
	protected BlockState createLegacyBlock(FluidState state) {
		return Blocks.AIR.defaultBlockState();
	}

	protected boolean isEmpty() {
		return false;
	}

	/** Ticks between a scheduled fluid tick and its run; water's 5 for every fluid here. */
	public int getTickDelay(net.minecraft.world.level.LevelReader level) {
		return 5;
	}

	private net.neoforged.neoforge.fluids.FluidType fluidType;

	/** NeoForge: the fluid type (name, density and so on); a plain one named after the fluid unless overridden. */
	public net.neoforged.neoforge.fluids.FluidType getFluidType() {
		if (fluidType == null) {
			var id = BuiltInRegistries.FLUID.getKey(this);
			String name = id == null ? "fluid.unregistered" : "fluid." + id.getNamespace() + "." + id.getPath();
			fluidType = new net.neoforged.neoforge.fluids.FluidType(net.neoforged.neoforge.fluids.FluidType.Properties.create().descriptionId(name));
		}
		return fluidType;
	}

	public Holder.Reference<Fluid> builtInRegistryHolder() {
		var registry = BuiltInRegistries.FLUID;
		return registry.getResourceKey(this).flatMap(registry::getHolder)
				.orElseThrow(() -> new IllegalStateException("Fluid is not registered: " + getClass().getName()));
	}

}
