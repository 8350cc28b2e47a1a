/*
 * Defines Create filling recipes, generated as data under the create_nuclearindustry namespace,
 * that turn one empty gas cell plus 250 units of deuterium, tritium or liquid helium into the
 * matching filled cell. The three fields are built while the object is constructed, and
 * getRecipeType tells the inherited generator which recipe type to write them as.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.api.data.recipe.StandardProcessingRecipeGen;
import com.simibubi.create.content.fluids.transfer.FillingRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;

public class NuclearFillingRecipes extends StandardProcessingRecipeGen<FillingRecipe> {

    /**
     * Each create call builds a recipe from its builder lambda and adds it to this generator's
     * output, so the fields only hold the returned handles.
     */
    GeneratedRecipe
        DEUTERIUM_CELL = create("deuterium_cell", b -> b
            .require(AllNuclearItems.EMPTY_GAS_CELL.get())
            .require(AllNuclearFluids.DEUTERIUM.get(), 250) 
            .output(AllNuclearItems.DEUTERIUM_CELL.get())),

        TRITIUM_CELL = create("tritium_cell", b -> b
            .require(AllNuclearItems.EMPTY_GAS_CELL.get())
            .require(AllNuclearFluids.TRITIUM.get(), 250)     
            .output(AllNuclearItems.TRITIUM_CELL.get())),

        LIQUID_HELIUM_CELL = create("liquid_helium_cell", b -> b
            .require(AllNuclearItems.EMPTY_GAS_CELL.get())
            .require(AllNuclearFluids.LIQUID_HELIUM.get(), 250) 
            .output(AllNuclearItems.LIQUID_HELIUM_CELL.get()))
    ;

    public NuclearFillingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "create_nuclearindustry");
    }

    @Override
    protected IRecipeTypeInfo getRecipeType() {
        return AllRecipeTypes.FILLING;
    }
}
