// Stand-in for the host: datagen section of a fluid container model (the bucket of a fluid).
package net.neoforged.neoforge.client.model.generators.loaders;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.client.model.generators.CustomLoaderBuilder;
import net.neoforged.neoforge.client.model.generators.ModelBuilder;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class DynamicFluidContainerModelBuilder<T extends ModelBuilder<T>> extends CustomLoaderBuilder<T> {
	private ResourceLocation fluid;

	protected DynamicFluidContainerModelBuilder(T parent, ExistingFileHelper existingFileHelper) {
		super(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_container"), parent, existingFileHelper);
	}

	public static <T extends ModelBuilder<T>> DynamicFluidContainerModelBuilder<T> begin(T parent,
			ExistingFileHelper existingFileHelper) {
		return new DynamicFluidContainerModelBuilder<>(parent, existingFileHelper);
	}

	public DynamicFluidContainerModelBuilder<T> fluid(Fluid fluid) {
		this.fluid = BuiltInRegistries.FLUID.getKey(fluid);
		return this;
	}

	@Override
	public JsonObject toJson(JsonObject json) {
		json = super.toJson(json);
		// This stub throws IllegalStateException for a missing fluid, where NeoForge's check
		// throws NullPointerException.
		if (fluid == null)
			throw new IllegalStateException("A fluid container model needs a fluid");
		json.addProperty("fluid", fluid.toString());
		return json;
	}
}
