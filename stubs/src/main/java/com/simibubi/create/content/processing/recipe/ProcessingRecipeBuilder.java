// Stand-in for the host: Create's builder of processing recipes; it keeps what it is given.
package com.simibubi.create.content.processing.recipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

public abstract class ProcessingRecipeBuilder<R extends StandardProcessingRecipe<?>, S extends ProcessingRecipeBuilder<R, S>> {

	protected final StandardProcessingRecipe.Factory<R> factory;
	protected final ProcessingRecipeParams params;

	protected ProcessingRecipeBuilder(StandardProcessingRecipe.Factory<R> factory, ResourceLocation recipeId) {
		this.factory = factory;
		this.params = new ProcessingRecipeParams(recipeId);
	}

	protected abstract S self();

	public S duration(int ticks) {
		params.processingDuration = ticks;
		return self();
	}

	public S requiresHeat(HeatCondition condition) {
		params.requiredHeat = condition;
		return self();
	}

	public S require(TagKey<Item> tag) {
		return require(Ingredient.of(tag));
	}

	public S require(ItemLike item) {
		return require(Ingredient.of(item));
	}

	public S require(Ingredient ingredient) {
		params.ingredients.add(ingredient);
		return self();
	}

	public S require(ICustomIngredient ingredient) {
		return require(ingredient.toVanilla());
	}

	public S require(Fluid fluid, int amount) {
		return require(SizedFluidIngredient.of(new FluidStack(fluid, amount)));
	}

	public S require(SizedFluidIngredient ingredient) {
		params.fluidIngredients.add(ingredient);
		return self();
	}

	public S output(ItemLike item) {
		return output(item, 1);
	}

	public S output(float chance, ItemLike item) {
		return output(chance, item, 1);
	}

	public S output(ItemLike item, int amount) {
		return output(1, item, amount);
	}

	public S output(float chance, ItemLike item, int amount) {
		return output(chance, new ItemStack(item, amount));
	}

	public S output(ItemStack output) {
		return output(1, output);
	}

	public S output(float chance, ItemStack output) {
		return output(new ProcessingOutput(output, chance));
	}

	public S output(ProcessingOutput output) {
		params.results.add(output);
		return self();
	}

	public S output(Fluid fluid, int amount) {
		return output(new FluidStack(fluid, amount));
	}

	public S output(FluidStack fluidStack) {
		params.fluidResults.add(fluidStack);
		return self();
	}

	public ResourceLocation getId() {
		return params.id;
	}

	public R build() {
		return factory.create(params);
	}
}
