/*
 * Generates Create pressing recipes that press one uranium dioxide, matched through
 * MinEnrichmentIngredient for the LOW or HIGH tier, into one uranium fuel pellet tagged with the
 * same tier. The recipes are added in the constructor, and getRecipeType makes the inherited
 * generator write them as pressing recipes.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.api.data.recipe.StandardProcessingRecipeGen;
import com.simibubi.create.content.kinetics.press.PressingRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.recipe.MinEnrichmentIngredient;

public class NuclearPressingRecipes extends StandardProcessingRecipeGen<PressingRecipe> {

    public NuclearPressingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "create_nuclearindustry");

        // Only LOW and HIGH are listed, so other tiers get no pellet recipe. Each recipe id is
        // prefixed with its tier's id, which keeps the two recipes apart.
        for (EnrichmentTier z : new EnrichmentTier[] { EnrichmentTier.LOW, EnrichmentTier.HIGH }) {
            create(z.id() + "_uranium_fuel_pellet", b -> b
                .require(MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM_DIOXIDE.get(), z))
                .output(RecipeHelpers.enriched(AllNuclearItems.URANIUM_FUEL_PELLET.get(), z)));
        }
    }

    @Override
    protected IRecipeTypeInfo getRecipeType() {
        return AllRecipeTypes.PRESSING;
    }
}
