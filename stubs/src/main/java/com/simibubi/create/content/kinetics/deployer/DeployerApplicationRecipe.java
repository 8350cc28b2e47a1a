// Stand-in for the host: Create's deployer recipe (an item applied to another).
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;

import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.Level;

public class DeployerApplicationRecipe extends StandardProcessingRecipe<RecipeInput> {

	public DeployerApplicationRecipe(ProcessingRecipeParams params) {
		super(AllRecipeTypes.DEPLOYING, params);
	}

	/** Slot 0 holds the target item, slot 1 the held item. */
	@Override
	public boolean matches(RecipeInput input, Level level) {
		if (ingredients.size() < 2 || input.size() < 2)
			return false;
		return ingredients.get(0).test(input.getItem(0)) && ingredients.get(1).test(input.getItem(1));
	}
}
