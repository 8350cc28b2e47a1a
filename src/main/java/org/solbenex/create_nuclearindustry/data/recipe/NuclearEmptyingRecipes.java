/*
 * Defines emptying recipes that drain a filled gas cell or a DT fuel pellet, each giving back an
 * item and 250 mB of fluid. Every cell returns the same empty gas cell, so one empty cell item is
 * reused for deuterium, tritium and liquid helium.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.api.data.recipe.StandardProcessingRecipeGen;
import com.simibubi.create.content.fluids.transfer.EmptyingRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;

/**
 * Emptying recipes: [full cell] → [empty cell] + [fluid].
 */
public class NuclearEmptyingRecipes extends StandardProcessingRecipeGen<EmptyingRecipe> {

    /**
     * Every recipe here drains exactly 250 mB. The DT pellet gives the same tritium volume as a
     * tritium cell, and its spent pellet output is what the crushing recipes break into iron
     * nuggets.
     */
    GeneratedRecipe
            DEUTERIUM_CELL = create("deuterium_cell", b -> b
                    .require(AllNuclearItems.DEUTERIUM_CELL.get())
                    .output(AllNuclearItems.EMPTY_GAS_CELL.get())
                    .output(AllNuclearFluids.DEUTERIUM.get(), 250)),

            TRITIUM_CELL = create("tritium_cell", b -> b
                    .require(AllNuclearItems.TRITIUM_CELL.get())
                    .output(AllNuclearItems.EMPTY_GAS_CELL.get())
                    .output(AllNuclearFluids.TRITIUM.get(), 250)),

            LIQUID_HELIUM_CELL = create("liquid_helium_cell", b -> b
                    .require(AllNuclearItems.LIQUID_HELIUM_CELL.get())
                    .output(AllNuclearItems.EMPTY_GAS_CELL.get())
                    .output(AllNuclearFluids.LIQUID_HELIUM.get(), 250)),

            // DT fuel pellet: drained of its tritium, leaving a spent pellet.
            DT_FUEL_PELLET = create("dt_fuel_pellet", b -> b
                    .require(AllNuclearItems.DT_FUEL_PELLET.get())
                    .output(AllNuclearItems.SPENT_DT_PELLET.get())
                    .output(AllNuclearFluids.TRITIUM.get(), 250));

    public NuclearEmptyingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "create_nuclearindustry");
    }

    @Override
    protected IRecipeTypeInfo getRecipeType() {
        // Selects Create's emptying type, so each builder's item output and fluid output are
        // written as one emptying recipe.
        return AllRecipeTypes.EMPTYING;
    }
}
