// Stand-in for the host: Create's builder of sequenced assembly recipes; it keeps what it is given.
package com.simibubi.create.content.processing.sequenced;

import java.util.function.UnaryOperator;

import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class SequencedAssemblyRecipeBuilder {

	private final ResourceLocation id;
	private final SequencedAssemblyRecipe recipe = new SequencedAssemblyRecipe();

	public SequencedAssemblyRecipeBuilder(ResourceLocation id) {
		this.id = id;
	}

	public <T extends StandardProcessingRecipe<?>> SequencedAssemblyRecipeBuilder addStep(StandardProcessingRecipe.Factory<T> factory,
			UnaryOperator<StandardProcessingRecipe.Builder<T>> builder) {
		StandardProcessingRecipe.Builder<T> recipeBuilder = new StandardProcessingRecipe.Builder<>(factory,
				ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_step_" + recipe.sequence.size()));
		// Create's builder also adds the transitional item as each step's output, while this stub
		// only adds it as a requirement.
		if (recipe.transitionalItem != null)
			recipeBuilder.require(recipe.transitionalItem.getStack().getItem());
		recipe.sequence.add(new SequencedRecipe<>(builder.apply(recipeBuilder).build()));
		return this;
	}

	public SequencedAssemblyRecipeBuilder require(ItemLike ingredient) {
		return require(Ingredient.of(ingredient));
	}

	public SequencedAssemblyRecipeBuilder require(Ingredient ingredient) {
		recipe.ingredient = ingredient;
		return this;
	}

	public SequencedAssemblyRecipeBuilder transitionTo(ItemLike item) {
		recipe.transitionalItem = new ProcessingOutput(new ItemStack(item), 1);
		return this;
	}

	/**
	 * The count is ignored here, while Create's builder stores it on the recipe as its number of
	 * loops.
	 */
	public SequencedAssemblyRecipeBuilder loops(int loops) {
		return this;
	}

	public SequencedAssemblyRecipeBuilder addOutput(ItemLike item, float weight) {
		return addOutput(new ItemStack(item), weight);
	}

	public SequencedAssemblyRecipeBuilder addOutput(ItemStack item, float weight) {
		recipe.resultPool.add(new ProcessingOutput(item, weight));
		return this;
	}

	public ResourceLocation getId() {
		return id;
	}

	public SequencedAssemblyRecipe build() {
		return recipe;
	}
}
