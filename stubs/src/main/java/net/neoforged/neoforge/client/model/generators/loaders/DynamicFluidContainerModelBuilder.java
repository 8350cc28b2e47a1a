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
	private Boolean flipGas;
	private Boolean applyTint;
	private Boolean coverIsMask;
	private Boolean applyFluidLuminosity;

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
		if (fluid == null)
			throw new IllegalStateException("A fluid container model needs a fluid");
		json.addProperty("fluid", fluid.toString());
		if (flipGas != null)
			json.addProperty("flip_gas", flipGas);
		if (applyTint != null)
			json.addProperty("apply_tint", applyTint);
		if (coverIsMask != null)
			json.addProperty("cover_is_mask", coverIsMask);
		if (applyFluidLuminosity != null)
			json.addProperty("apply_fluid_luminosity", applyFluidLuminosity);
		return json;
	}
}
