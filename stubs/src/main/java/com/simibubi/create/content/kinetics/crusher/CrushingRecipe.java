// Stand-in for the host: Create's crushing wheel recipe.
package com.simibubi.create.content.kinetics.crusher;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;

import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.Level;

/** Matches its ingredient against the first slot of any recipe input (a single stack, or an item handler's view). */
public class CrushingRecipe extends StandardProcessingRecipe<RecipeInput> {

	public CrushingRecipe(ProcessingRecipeParams params) {
		super(AllRecipeTypes.CRUSHING, params);
	}

	@Override
	public boolean matches(RecipeInput input, Level level) {
		return !ingredients.isEmpty() && ingredients.get(0).test(input.getItem(0));
	}
}
