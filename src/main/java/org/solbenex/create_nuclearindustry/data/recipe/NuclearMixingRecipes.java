/*
 * Generates Create mixing recipes for the nuclear processing chain: acids made from water,
 * gunpowder, fluorite and saltpeter, side products such as graphite and potassium iodide, the
 * yellowcake-to-hexafluoride route, dissolving spent fuel fragments in nitric acid, and plutonium
 * refining. The fixed recipes are field initializers, which Java runs right after the super call.
 * The constructor body then adds per-tier uranium recipes by looping over every EnrichmentTier.
 * Most steps need a heated basin, and a few, such as the metal-making steps, need superheating.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.api.data.recipe.MixingRecipeGen;
import com.simibubi.create.content.processing.recipe.HeatCondition;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluids;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearTags;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.recipe.MinEnrichmentIngredient;

public class NuclearMixingRecipes extends MixingRecipeGen {

    GeneratedRecipe

        SULFURIC_ACID = create("sulfuric_acid", b -> b
            .require(Fluids.WATER, 500)
            .require(Items.GUNPOWDER)
            .output(AllNuclearFluids.SULFURIC_ACID.get(), 250)
            .requiresHeat(HeatCondition.HEATED)),

        HYDROFLUORIC_ACID = create("hydrofluoric_acid", b -> b
            .require(AllNuclearItems.FLUORITE.get())
            .require(AllNuclearFluids.SULFURIC_ACID.get(), 250)
            .output(AllNuclearFluids.HYDROFLUORIC_ACID.get(), 500)
            .requiresHeat(HeatCondition.HEATED)),

        GRAPHITE = create("graphite", b -> b
            .require(ItemTags.COALS)
            .require(ItemTags.COALS)
            .output(AllNuclearItems.GRAPHITE.get())
            .requiresHeat(HeatCondition.HEATED)),

        POTASSIUM_IODIDE = create("potassium_iodide", b -> b
            .require(Items.DRIED_KELP)
            .require(Items.DRIED_KELP)
            .require(Items.BONE_MEAL)
            .require(Fluids.WATER, 250)
            .output(AllNuclearItems.POTASSIUM_IODIDE.get(), 2)
            .requiresHeat(HeatCondition.HEATED)),

        PRUSSIAN_BLUE = create("prussian_blue", b -> b
            .require(Items.IRON_NUGGET)
            .require(Items.IRON_NUGGET)
            .require(Items.IRON_NUGGET)
            .require(Items.BLUE_DYE)
            .require(AllNuclearFluids.SULFURIC_ACID.get(), 100)
            .output(AllNuclearItems.PRUSSIAN_BLUE.get())),  // not heated

        YELLOWCAKE = create("yellowcake", b -> b
            .require(AllNuclearItems.URANIUM_CONCENTRATE.get())
            .require(AllNuclearFluids.SULFURIC_ACID.get(), 100)
            .output(AllNuclearItems.YELLOWCAKE.get())
            .requiresHeat(HeatCondition.HEATED)),

        URANIUM_HEXAFLUORIDE = create("uranium_hexafluoride", b -> b
            .require(AllNuclearItems.YELLOWCAKE.get())
            .require(AllNuclearFluids.HYDROFLUORIC_ACID.get(), 250)
            .output(AllNuclearFluids.URANIUM_HEXAFLUORIDE.get(), 500)
            .requiresHeat(HeatCondition.SUPERHEATED)),

        LITHIUM_CARBONATE = create("lithium_carbonate", b -> b
            .require(AllNuclearItems.SPODUMENE_CONCENTRATE.get())
            .require(AllNuclearFluids.SULFURIC_ACID.get(), 100)
            .output(AllNuclearItems.LITHIUM_CARBONATE.get())
            .requiresHeat(HeatCondition.HEATED)),

        NITRIC_ACID = create("nitric_acid", b -> b
            .require(Items.GUNPOWDER)
            .require(AllNuclearFluids.SULFURIC_ACID.get(), 250)
            .output(AllNuclearFluids.NITRIC_ACID.get(), 250)
            .requiresHeat(HeatCondition.HEATED)),

        NITRIC_ACID_FROM_SALTPETER = create("nitric_acid_from_saltpeter", b -> b
            .require(AllNuclearTags.Items.SALTPETER_DUSTS)
            .require(AllNuclearFluids.SULFURIC_ACID.get(), 250)
            .output(AllNuclearFluids.NITRIC_ACID.get(), 500)
            .requiresHeat(HeatCondition.HEATED)),

        DISSOLVE_LOW  = dissolve(EnrichmentTier.LOW, 500),
        DISSOLVE_HIGH = dissolve(EnrichmentTier.HIGH, 250),
        DISSOLVE_MOX  = dissolve(EnrichmentTier.DEPLETED, 250),

        PLUTONIUM_DIOXIDE = create("plutonium_dioxide", b -> b
            .require(AllNuclearFluids.PLUTONIUM_NITRATE.get(), 250)
            .output(AllNuclearItems.PLUTONIUM_DIOXIDE.get())
            .output(AllNuclearFluids.NITRIC_ACID.get(), 100)
            .requiresHeat(HeatCondition.HEATED)),

        PLUTONIUM = create("plutonium", b -> b
            .require(AllNuclearItems.PLUTONIUM_DIOXIDE.get())
            .require(Items.BONE_MEAL)
            .output(AllNuclearItems.PLUTONIUM.get())
            .requiresHeat(HeatCondition.SUPERHEATED))
    ;

    // Nitric dissolution of a spent fuel tier's fragments:
    // fragments + nitric acid -> uranyl nitrate of the previous tier
    // + spent fuel solution.
    private GeneratedRecipe dissolve(EnrichmentTier fuel, int solution) {
        // The recipe id is built from the tier's id, so two tiers sharing an id would produce the
        // same recipe id. The uranyl nitrate output is tagged with the tier returned by
        // fuel.previous(), not with fuel itself. The 250 nitric acid input is the same for every
        // tier; only the solution amount varies.
        return create("dissolve_" + fuel.id() + "_spent_fuel", b -> b
            .require(MinEnrichmentIngredient.tier(AllNuclearItems.SPENT_FUEL_FRAGMENTS.get(), fuel))
            .require(AllNuclearFluids.NITRIC_ACID.get(), 250)
            .output(RecipeHelpers.enriched(AllNuclearItems.URANYL_NITRATE.get(), fuel.previous()))
            .output(AllNuclearFluids.SPENT_FUEL_SOLUTION.get(), solution)
            .requiresHeat(HeatCondition.HEATED));
    }

    public NuclearMixingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, "create_nuclearindustry");

        // Per enrichment tier z:
        //   hexafluoride + water                       [heated]      -> dioxide (+ hydrofluoric acid)
        //   dioxide + bone meal                        [superheated] -> metal
        //   uranyl nitrate (tiers up to LOW only)      [heated]      -> dioxide (+ nitric acid)
        //   metal (natural: any uranium ingot; else: the tier's metal) + hydrofluoric acid [heated] -> hexafluoride
        for (EnrichmentTier z : EnrichmentTier.values()) {
            // Each tier gets this recipe along with the metal and hexafluoride-from-metal recipes.
            // Here 250 of the tier's hexafluoride and 250 water yield one dioxide tagged with z
            // and give back 100 hydrofluoric acid, less than the 250 the hexafluoride-from-metal
            // step consumes.
            create(z.id() + "_uranium_dioxide", b -> b
                .require(z.hexafluoride(), 250)
                .require(Fluids.WATER, 250)
                .output(RecipeHelpers.enriched(AllNuclearItems.URANIUM_DIOXIDE.get(), z))
                .output(AllNuclearFluids.HYDROFLUORIC_ACID.get(), 100)
                .requiresHeat(HeatCondition.HEATED));

            create(z.id() + "_uranium_metal", b -> b
                .require(MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM_DIOXIDE.get(), z))
                .require(Items.BONE_MEAL)
                .output(RecipeHelpers.enriched(AllNuclearItems.URANIUM.get(), z))
                .requiresHeat(HeatCondition.SUPERHEATED));

            // Relies on the declaration order of EnrichmentTier: only tiers declared at or before
            // LOW get a uranyl nitrate route, so reordering the enum changes which recipes exist.
            if (z.ordinal() <= EnrichmentTier.LOW.ordinal()) {
                create(z.id() + "_uranium_dioxide_from_uranyl_nitrate", b -> b
                    .require(MinEnrichmentIngredient.tier(AllNuclearItems.URANYL_NITRATE.get(), z))
                    .output(RecipeHelpers.enriched(AllNuclearItems.URANIUM_DIOXIDE.get(), z))
                    .output(AllNuclearFluids.NITRIC_ACID.get(), 50)
                    .requiresHeat(HeatCondition.HEATED));
            }

            // NATURAL accepts any item in the uranium ingot tag, while other tiers accept only
            // this mod's URANIUM item. The choice is made outside the lambda and kept in an
            // effectively final local so the lambda can capture it.
            Ingredient metal = z == EnrichmentTier.NATURAL
                ? Ingredient.of(AllNuclearTags.Items.URANIUM_INGOTS)
                : Ingredient.of(AllNuclearItems.URANIUM.get());
            create(z.id() + "_uranium_hexafluoride_from_metal", b -> b
                .require(MinEnrichmentIngredient.tier(metal, z))
                .require(AllNuclearFluids.HYDROFLUORIC_ACID.get(), 250)
                .output(z.hexafluoride(), 250)
                .requiresHeat(HeatCondition.HEATED));
        }
    }
}
