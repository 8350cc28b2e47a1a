// Stand-in for the host: Create's processing recipe (items and fluids in, rollable results out).
package com.simibubi.create.content.processing.recipe;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

public abstract class ProcessingRecipe<I extends RecipeInput, P extends ProcessingRecipeParams> implements Recipe<I> {

	protected NonNullList<Ingredient> ingredients;
	protected NonNullList<ProcessingOutput> results;
	protected NonNullList<SizedFluidIngredient> fluidIngredients;
	protected NonNullList<FluidStack> fluidResults;
	protected int processingDuration;
	protected HeatCondition requiredHeat;

	private final IRecipeTypeInfo typeInfo;

	public ProcessingRecipe(IRecipeTypeInfo typeInfo, P params) {
		this.typeInfo = typeInfo;
		this.ingredients = params.ingredients;
		this.results = params.results;
		this.fluidIngredients = params.fluidIngredients;
		this.fluidResults = params.fluidResults;
		this.processingDuration = params.processingDuration;
		this.requiredHeat = params.requiredHeat;
	}

	/**
	 * These limits are fixed at 0 here and nothing in this stub reads them. In Create, each recipe
	 * type gives its own limits, and the constructor warns when a recipe goes over them.
	 */
	protected int getMaxInputCount() {
		return 0;
	}

	protected int getMaxOutputCount() {
		return 0;
	}

	protected boolean canRequireHeat() {
		return false;
	}

	protected boolean canSpecifyDuration() {
		return false;
	}

	protected int getMaxFluidInputCount() {
		return 0;
	}

	protected int getMaxFluidOutputCount() {
		return 0;
	}

	@Override
	public NonNullList<Ingredient> getIngredients() {
		return ingredients;
	}

	public NonNullList<SizedFluidIngredient> getFluidIngredients() {
		return fluidIngredients;
	}

	public List<ProcessingOutput> getRollableResults() {
		return results;
	}

	public NonNullList<FluidStack> getFluidResults() {
		return fluidResults;
	}

	public List<ItemStack> getRollableResultsAsItemStacks() {
		List<ItemStack> stacks = new ArrayList<>();
		for (ProcessingOutput output : results)
			stacks.add(output.getStack());
		return stacks;
	}

	public List<ItemStack> rollResults(RandomSource random) {
		return rollResults(random, getRollableResults());
	}

	public List<ItemStack> rollResults(RandomSource random, List<ProcessingOutput> rollableResults) {
		List<ItemStack> results = new ArrayList<>();
		for (ProcessingOutput output : rollableResults) {
			ItemStack stack = output.rollOutput(random);
			if (!stack.isEmpty())
				results.add(stack);
		}
		return results;
	}

	public int getProcessingDuration() {
		return processingDuration;
	}

	public HeatCondition getRequiredHeat() {
		return requiredHeat;
	}

	@Override
	public ItemStack assemble(I input, HolderLookup.Provider registries) {
		return getResultItem(registries);
	}

	@Override
	public boolean canCraftInDimensions(int width, int height) {
		return true;
	}

	@Override
	public ItemStack getResultItem(HolderLookup.Provider registries) {
		return getRollableResults().isEmpty() ? ItemStack.EMPTY : getRollableResults().get(0).getStack().copy();
	}

	@Override
	public RecipeSerializer<?> getSerializer() {
		return typeInfo.getSerializer();
	}

	@Override
	public RecipeType<?> getType() {
		return typeInfo.getType();
	}
}
