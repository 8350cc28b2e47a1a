/*
 * Defines electrolysis recipes for the mod's own ELECTROLYSIS recipe type: two turn fluids into
 * fluids and one turns lithium carbonate into lithium. Chained together, the first two need 10,000
 * mB of water for 100 mB of heavy water, which then gives 100 mB of deuterium.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.api.data.recipe.StandardProcessingRecipeGen;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.world.level.material.Fluids;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.processing.recipe.ElectrolysisRecipe;

/**
 * Electrolysis recipes.
 *
 *   water (1000 mB)        → heavy water      (10 mB)
 *   heavy water (100 mB)   → deuterium        (100 mB)
 *   lithium carbonate      → lithium
 */
public class NuclearElectrolysisRecipes extends StandardProcessingRecipeGen<ElectrolysisRecipe> {

    /**
     * The heavy water step keeps only one hundredth of its input volume, while the deuterium step
     * converts volume one to one.
     */
    GeneratedRecipe
            HEAVY_WATER = create("heavy_water", b -> b
                    .require(Fluids.WATER, 1000)
                    .output(AllNuclearFluids.HEAVY_WATER.get(), 10)
                    .duration(100)),

            DEUTERIUM = create("deuterium", b -> b
                    .require(AllNuclearFluids.HEAVY_WATER.get(), 100)
                    .output(AllNuclearFluids.DEUTERIUM.get(), 100)
                    .duration(80)),

            LITHIUM = create("lithium", b -> b
                    .require(AllNuclearItems.LITHIUM_CARBONATE.get())
                    .output(AllNuclearItems.LITHIUM.get())
                    .duration(120));


    public NuclearElectrolysisRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "create_nuclearindustry");
    }

    @Override
    protected IRecipeTypeInfo getRecipeType() {
        // Points the generator at the mod's own recipe type instead of one of Create's.
        return AllNuclearRecipeTypes.ELECTROLYSIS;
    }
}
