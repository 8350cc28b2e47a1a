// Stand-in for the host: Create's item draining recipe.
package com.simibubi.create.content.fluids.transfer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;

import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

public class EmptyingRecipe extends StandardProcessingRecipe<SingleRecipeInput> {

	public EmptyingRecipe(ProcessingRecipeParams params) {
		super(AllRecipeTypes.EMPTYING, params);
	}

	@Override
	public boolean matches(SingleRecipeInput input, Level level) {
		return !ingredients.isEmpty() && ingredients.get(0).test(input.getItem(0));
	}

	/**
	 * Gives FluidStack.EMPTY when there is no fluid result, unlike Create, which throws.
	 */
	public FluidStack getResultingFluid() {
		return fluidResults.isEmpty() ? FluidStack.EMPTY : fluidResults.get(0);
	}
}
