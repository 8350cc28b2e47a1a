// Stand-in for the host: Create's parameters a processing recipe is built from.
package com.simibubi.create.content.processing.recipe;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

public class ProcessingRecipeParams {

	public ResourceLocation id;
	public NonNullList<Ingredient> ingredients = NonNullList.create();
	public NonNullList<ProcessingOutput> results = NonNullList.create();
	public NonNullList<SizedFluidIngredient> fluidIngredients = NonNullList.create();
	public NonNullList<FluidStack> fluidResults = NonNullList.create();
	public int processingDuration = 0;
	public HeatCondition requiredHeat = HeatCondition.NONE;

	public ProcessingRecipeParams(ResourceLocation id) {
		this.id = id;
	}
}
