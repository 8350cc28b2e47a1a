package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.api.data.recipe.BaseRecipeProvider;
import com.simibubi.create.api.data.recipe.MixingRecipeGen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.world.level.material.Fluids;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;

/**
 Mixing tank / basin recipes for PWR fluids.

 Primary coolant is produced by mixing boron into water.
 The boron itself comes from washing borax salt.
 */
public class PwrMixingRecipes extends MixingRecipeGen {

    // Primary coolant: water + boron -> primary coolant.
    BaseRecipeProvider.GeneratedRecipe PRIMARY_COOLANT =
            create("primary_coolant", b -> b.require(Fluids.WATER, 1000)
                    .require(AllNuclearItems.BORON.get())
                    .output(AllNuclearFluids.PRIMARY_COOLANT.get(), 1000));

    // Boric acid: water + borax salt + sulfuric acid -> boric acid.
    BaseRecipeProvider.GeneratedRecipe BORIC_ACID =
            create("boric_acid", b -> b.require(Fluids.WATER, 1000)
                    .require(AllNuclearItems.BORAX_SALT.get())
                    .require(AllNuclearFluids.SULFURIC_ACID.get(), 100)
                    .output(AllNuclearFluids.BORIC_ACID.get(), 1000));

    /**
     * The namespace passed to the parent must match the mod id so these mixing recipes are written
     * under this mod.
     */
    public PwrMixingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "create_nuclearindustry");
    }
}
