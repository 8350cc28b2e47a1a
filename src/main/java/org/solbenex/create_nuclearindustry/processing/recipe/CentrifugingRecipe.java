/*
 * Ties the shared nuclear recipe logic (item and fluid matching, costs, up to two item and two
 * fluid results, and a duration) to the centrifuging recipe type.
 */
package org.solbenex.create_nuclearindustry.processing.recipe;

import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;

import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;

/** Centrifuging recipe on the shared nuclear processing recipe. */
public class CentrifugingRecipe extends NuclearProcessingRecipe {

    public CentrifugingRecipe(ProcessingRecipeParams params) {
        super(AllNuclearRecipeTypes.CENTRIFUGING, params);
    }
}
