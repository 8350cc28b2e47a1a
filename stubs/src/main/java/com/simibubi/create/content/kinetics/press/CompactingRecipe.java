// Stand-in for the host: Create's compacting recipe.
package com.simibubi.create.content.kinetics.press;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.basin.BasinRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;

public class CompactingRecipe extends BasinRecipe {

	public CompactingRecipe(ProcessingRecipeParams params) {
		super(AllRecipeTypes.COMPACTING, params);
	}
}
