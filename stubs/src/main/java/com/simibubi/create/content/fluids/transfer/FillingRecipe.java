// Stand-in for the host: Create's spout filling recipe.
package com.simibubi.create.content.fluids.transfer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;

import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public class FillingRecipe extends StandardProcessingRecipe<SingleRecipeInput> {

	public FillingRecipe(ProcessingRecipeParams params) {
		super(AllRecipeTypes.FILLING, params);
	}

	@Override
	public boolean matches(SingleRecipeInput input, Level level) {
		return !ingredients.isEmpty() && ingredients.get(0).test(input.getItem(0));
	}
}
