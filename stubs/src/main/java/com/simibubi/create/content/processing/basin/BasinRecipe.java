// Stand-in for the host: Create's basin recipe (mixing, compacting).
package com.simibubi.create.content.processing.basin;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.Level;

public class BasinRecipe extends StandardProcessingRecipe<RecipeInput> {

	protected BasinRecipe(IRecipeTypeInfo type, ProcessingRecipeParams params) {
		super(type, params);
	}

	/** Each ingredient takes one item from the input's stacks. */
	@Override
	public boolean matches(RecipeInput input, Level level) {
		// Create's basin recipe returns false from this method and is matched against the basin's
		// own inventories, where fluids and heat are checked too. This stub counts only the items
		// of the input and ignores fluid ingredients and required heat.
		List<ItemStack> available = new ArrayList<>();
		for (int i = 0; i < input.size(); i++)
			if (!input.getItem(i).isEmpty())
				available.add(input.getItem(i).copy());
		for (Ingredient ingredient : ingredients) {
			boolean found = false;
			for (ItemStack stack : available) {
				if (!stack.isEmpty() && ingredient.test(stack)) {
					stack.shrink(1);
					found = true;
					break;
				}
			}
			if (!found)
				return false;
		}
		return true;
	}
}
