/*
 * Defines fan-washing recipes that turn crushed uranium, crushed spodumene and borax salt into
 * concentrates, beryllium and boron, some of them with chance-based outputs. Each recipe is built
 * in a field initialiser through the inherited create call, and getRecipeType ties them all to
 * Create's splashing type.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.api.data.recipe.BaseRecipeProvider;
import com.simibubi.create.api.data.recipe.StandardProcessingRecipeGen;
import com.simibubi.create.content.kinetics.fan.processing.SplashingRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;

import org.solbenex.create_nuclearindustry.AllNuclearItems;

/**
 Splashing (fan washing) recipes for crushed ores and salts.
 */
public class NuclearWashingRecipes extends StandardProcessingRecipeGen<SplashingRecipe> {

    /**
     * The guaranteed output plus a 0.3 chance of a second one gives an average of 1.3 concentrate
     * per crushed ore.
     */
    BaseRecipeProvider.GeneratedRecipe URANIUM_CONCENTRATE =
            create("uranium_concentrate", b -> b.require(AllNuclearItems.CRUSHED_RAW_URANIUM.get())
                    .output(AllNuclearItems.URANIUM_CONCENTRATE.get())
                    // Chance of a bonus concentrate.
                    .output(0.3f, AllNuclearItems.URANIUM_CONCENTRATE.get()));

    /**
     * A 0.12 chance means about 12 beryllium per 100 crushed spodumene, on top of one concentrate
     * each.
     */
    BaseRecipeProvider.GeneratedRecipe SPODUMENE_CONCENTRATE =
            create("spodumene_concentrate", b -> b.require(AllNuclearItems.CRUSHED_SPODUMENE.get())
                    .output(AllNuclearItems.SPODUMENE_CONCENTRATE.get())
                    .output(0.12f, AllNuclearItems.BERYLLIUM.get()));

    /**
     * Boron is only a chance output, so a single wash can yield nothing; on average two borax
     * salts give one boron.
     */
    BaseRecipeProvider.GeneratedRecipe BORON =
            create("boron", b -> b.require(AllNuclearItems.BORAX_SALT.get())
                    .output(0.5f, AllNuclearItems.BORON.get()));

    public NuclearWashingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        // The string is the namespace of the generated recipe ids.
        super(output, registries, "create_nuclearindustry");
    }

    @Override
    protected IRecipeTypeInfo getRecipeType() {
        return AllRecipeTypes.SPLASHING;
    }
}
