/*
 * Defines the mod's basin compacting recipes as GeneratedRecipe fields, each built by passing a
 * name and a builder lambda to the inherited create method. The fields are initialized when the
 * constructor runs, just after the superclass constructor returns. getRecipeType then marks every
 * one of them as a compacting recipe. Each require call adds one ingredient slot, so a repeated
 * call asks for one more item of that kind.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.api.data.recipe.StandardProcessingRecipeGen;
import com.simibubi.create.content.processing.basin.BasinRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.recipe.MinEnrichmentIngredient;
import org.solbenex.create_nuclearindustry.waste.WasteTags;

/**
 * Basin compacting recipes: the radioactive waste barrel, the RTG pellets and
 * the MOX fuel pellet. None of them need heat.
 */
public class NuclearCompactingRecipes extends StandardProcessingRecipeGen<BasinRecipe> {

    /**
     * The waste barrel takes eight ingredients in all: four items matched by the barrel waste tag
     * and four iron sheets. The waste RTG pellet needs four radioactive waste where the plutonium
     * pellet needs only one plutonium dioxide, and both use a single iron sheet. The MOX recipe is
     * the only one here with an output count above one, so its four inputs give four pellets.
     */
    GeneratedRecipe
            // Barrel: 4 barrel waste items + 4 iron sheets.
            WASTE_BARREL = create("radioactive_waste_barrel", b -> b
                    .require(WasteTags.BARREL_WASTE)
                    .require(WasteTags.BARREL_WASTE)
                    .require(WasteTags.BARREL_WASTE)
                    .require(WasteTags.BARREL_WASTE)
                    .require(CreateItems.get("iron_sheet"))
                    .require(CreateItems.get("iron_sheet"))
                    .require(CreateItems.get("iron_sheet"))
                    .require(CreateItems.get("iron_sheet"))
                    .output(AllNuclearItems.RADIOACTIVE_WASTE_BARREL.get())),

            // RTG pellets: the radioactive material pressed together with an iron sheet.
            PLUTONIUM_RTG_PELLET = create("plutonium_rtg_pellet", b -> b
                    .require(AllNuclearItems.PLUTONIUM_DIOXIDE.get())
                    .require(CreateItems.get("iron_sheet"))
                    .output(AllNuclearItems.PLUTONIUM_RTG_PELLET.get())),

            WASTE_RTG_PELLET = create("waste_rtg_pellet", b -> b
                    .require(AllNuclearItems.RADIOACTIVE_WASTE.get())
                    .require(AllNuclearItems.RADIOACTIVE_WASTE.get())
                    .require(AllNuclearItems.RADIOACTIVE_WASTE.get())
                    .require(AllNuclearItems.RADIOACTIVE_WASTE.get())
                    .require(CreateItems.get("iron_sheet"))
                    .output(AllNuclearItems.WASTE_RTG_PELLET.get())),

            // MOX: plutonium dioxide + 3 uranium dioxide (depleted or higher) → 4 pellets.
            MOX_FUEL_PELLET = create("mox_fuel_pellet", b -> b
                    .require(AllNuclearItems.PLUTONIUM_DIOXIDE.get())
                    .require(MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM_DIOXIDE.get(), EnrichmentTier.DEPLETED))
                    .require(MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM_DIOXIDE.get(), EnrichmentTier.DEPLETED))
                    .require(MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM_DIOXIDE.get(), EnrichmentTier.DEPLETED))
                    .output(AllNuclearItems.MOX_FUEL_PELLET.get(), 4));

    public NuclearCompactingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        // Passes the data output and the registry lookup future up with the mod's namespace; the
        // recipe field initializers run only after this call returns.
        super(output, registries, "create_nuclearindustry");
    }

    @Override
    protected IRecipeTypeInfo getRecipeType() {
        // Selecting Create's compacting type is what makes these basin builders come out as
        // compacting recipes rather than another basin process.
        return AllRecipeTypes.COMPACTING;
    }
}
