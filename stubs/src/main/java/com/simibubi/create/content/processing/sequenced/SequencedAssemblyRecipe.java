// Stand-in for the host: Create's sequenced assembly recipe: an ingredient, repeated steps and a result pool.
package com.simibubi.create.content.processing.sequenced;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public class SequencedAssemblyRecipe implements Recipe<SingleRecipeInput> {

	protected Ingredient ingredient;
	protected List<SequencedRecipe<?>> sequence = new ArrayList<>();
	protected ProcessingOutput transitionalItem;
	public final List<ProcessingOutput> resultPool = new ArrayList<>();

	public SequencedAssemblyRecipe() {
	}

	public Ingredient getIngredient() {
		return ingredient;
	}

	public List<SequencedRecipe<?>> getSequence() {
		return sequence;
	}

	@Override
	public boolean matches(SingleRecipeInput input, Level level) {
		return ingredient != null && ingredient.test(input.getItem(0));
	}

	@Override
	public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
		return getResultItem(registries);
	}

	@Override
	public boolean canCraftInDimensions(int width, int height) {
		return false;
	}

	@Override
	public ItemStack getResultItem(HolderLookup.Provider registries) {
		// An empty result pool gives an empty stack in this stub, unlike Create, which throws an
		// IllegalStateException.
		return resultPool.isEmpty() ? ItemStack.EMPTY : resultPool.get(0).getStack().copy();
	}

	@Override
	public RecipeSerializer<?> getSerializer() {
		return AllRecipeTypes.SEQUENCED_ASSEMBLY.getSerializer();
	}

	@Override
	public RecipeType<?> getType() {
		return AllRecipeTypes.SEQUENCED_ASSEMBLY.getType();
	}

	/** Keeps nothing; recipes are built in memory, so no codec of Minecraft is stood in. */
	public static class Serializer implements RecipeSerializer<SequencedAssemblyRecipe> {
	}
}
