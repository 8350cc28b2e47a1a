/*
 * Defines crushing recipes for ores, raw materials, a storage block, spent reactor fuel and used
 * pellets, each as a GeneratedRecipe field built through the inherited create method. The nine
 * spent-fuel fields go through two thin helpers that choose a name, an ingredient and a fragment
 * tier. Both helpers then meet in one shared builder whose yields come from the SpentGrade enum.
 * Field initializers run in source order after the superclass constructor returns, so the fields
 * declared below the helper methods are still created with the rest.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.api.data.recipe.StandardProcessingRecipeGen;
import com.simibubi.create.content.kinetics.crusher.CrushingRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearTags;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.recipe.MinEnrichmentIngredient;
import org.solbenex.create_nuclearindustry.spentfuel.CoolingGrade;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelGradeIngredient;

/**
 * Crushing recipes: ores and raw materials, the depleted uranium block, spent
 * reactor fuel (for every cooling grade) and spent pellets.
 */
public class NuclearCrushingRecipes extends StandardProcessingRecipeGen<CrushingRecipe> {

    // ===== Uranium. =====

    GeneratedRecipe
            URANIUM_ORE = create("uranium_ore", b -> b
                    .require(AllNuclearBlocks.URANIUM_ORE.get())
                    .output(AllNuclearItems.CRUSHED_RAW_URANIUM.get())
                    .output(0.75f, AllNuclearItems.CRUSHED_RAW_URANIUM.get())
                    .output(0.6f, AllNuclearItems.FLUORITE.get())
                    .output(0.75f, CreateItems.get("experience_nugget"))
                    .output(0.125f, Items.COBBLED_DEEPSLATE)
                    .duration(350)),

            RAW_URANIUM = create("raw_uranium", b -> b
                    .require(AllNuclearTags.Items.RAW_URANIUM)
                    .output(AllNuclearItems.CRUSHED_RAW_URANIUM.get())
                    .output(0.6f, AllNuclearItems.FLUORITE.get())
                    .output(0.75f, CreateItems.get("experience_nugget"))
                    .duration(400)),

            // ===== Spodumene ore / raw lithium → crushed spodumene. =====
            SPODUMENE_ORE = create("spodumene_ore", b -> b
                    .require(AllNuclearBlocks.SPODUMENE_ORE.get())
                    .output(AllNuclearItems.CRUSHED_SPODUMENE.get())
                    .output(0.75f, AllNuclearItems.CRUSHED_SPODUMENE.get())
                    .output(0.25f, AllNuclearItems.FLUORITE.get())
                    .output(0.75f, CreateItems.get("experience_nugget"))
                    .output(0.125f, Items.COBBLESTONE)
                    .duration(300)),

            RAW_SPODUMENE = create("raw_spodumene", b -> b
                    .require(AllNuclearTags.Items.C_RAW_LITHIUM)
                    .output(AllNuclearItems.CRUSHED_SPODUMENE.get())
                    .output(0.25f, AllNuclearItems.FLUORITE.get())
                    .output(0.75f, CreateItems.get("experience_nugget"))
                    .duration(300)),

            // Depleted uranium block → 9 depleted uranium.
            DEPLETED_URANIUM_BLOCK = create("depleted_uranium_block", b -> b
                    .require(AllNuclearBlocks.DEPLETED_URANIUM_BLOCK.get())
                    .output(RecipeHelpers.enriched(AllNuclearItems.URANIUM.get(), EnrichmentTier.DEPLETED, 9))
                    .duration(250)),

            // ===== Spent fuel → spent fuel fragments. Cooler grades give more
            // fragments and less radioactive waste. Uranium fuel fragments keep
            // the fuel's enrichment tier; MOX fragments are depleted. =====
            LOW_SPENT_FUEL = spentFuel(EnrichmentTier.LOW, SpentGrade.FRESH),
            LOW_SPENT_FUEL_COOLED = spentFuel(EnrichmentTier.LOW, SpentGrade.COOLED),
            LOW_SPENT_FUEL_AGED = spentFuel(EnrichmentTier.LOW, SpentGrade.AGED),

            HIGH_SPENT_FUEL = spentFuel(EnrichmentTier.HIGH, SpentGrade.FRESH),
            HIGH_SPENT_FUEL_COOLED = spentFuel(EnrichmentTier.HIGH, SpentGrade.COOLED),
            HIGH_SPENT_FUEL_AGED = spentFuel(EnrichmentTier.HIGH, SpentGrade.AGED),

            MOX_SPENT_FUEL = moxSpentFuel(SpentGrade.FRESH),
            MOX_SPENT_FUEL_COOLED = moxSpentFuel(SpentGrade.COOLED),
            MOX_SPENT_FUEL_AGED = moxSpentFuel(SpentGrade.AGED);

    /** Cooling grade range, recipe name suffix and yields of a spent-fuel crushing recipe. */
    private enum SpentGrade {
        /**
         * Each constant gives a cooling grade range from min to max, a name suffix, a chance for a
         * second fragment and a chance for waste; FRESH spans HOT to WARM and has the empty
         * suffix, so its recipe name carries no suffix at all.
         */
        FRESH(CoolingGrade.HOT, CoolingGrade.WARM, "", 0, 0.25f),
        COOLED(CoolingGrade.COOLED, CoolingGrade.COOLED, "_cooled", 0.25f, 0.1f),
        AGED(CoolingGrade.AGED, CoolingGrade.AGED, "_aged", 0.5f, 0);

        /**
         * The bounds are handed unchanged to SpentFuelGradeIngredient.of as its lower and upper
         * grade.
         */
        final CoolingGrade min, max;
        final String suffix;
        /**
         * Chance of a second spent fuel fragment on top of the guaranteed one; zero means no
         * second fragment output is added.
         */
        final float extraFragment;
        /** Chance of radioactive waste as a byproduct. */
        final float waste;

        SpentGrade(CoolingGrade min, CoolingGrade max, String suffix, float extraFragment, float waste) {
            this.min = min;
            this.max = max;
            this.suffix = suffix;
            this.extraFragment = extraFragment;
            this.waste = waste;
        }
    }

    /** Spent-fuel recipe for depleted uranium reactor fuel of the given enrichment tier. */
    private GeneratedRecipe spentFuel(EnrichmentTier tier, SpentGrade grade) {
        // The name comes from the tier id, so each tier and grade pair gets its own id. The
        // ingredient accepts fuel within this tier's own range only, and the fragments are tagged
        // with that same tier.
        return spentFuel(tier.id() + "_spent_fuel_fragments" + grade.suffix, grade,
                MinEnrichmentIngredient.tier(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get(), tier)
                        .toVanilla(), tier);
    }

    /**
     * MOX fuel uses a plain item ingredient with no enrichment check, and its fragments are always
     * marked depleted whatever the grade.
     */
    private GeneratedRecipe moxSpentFuel(SpentGrade grade) {
        return spentFuel("mox_spent_fuel_fragments" + grade.suffix, grade,
                Ingredient.of(AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get()), EnrichmentTier.DEPLETED);
    }

    /**
     * Shared builder for every spent-fuel recipe; the fuel parameter is a vanilla Ingredient,
     * which is why the uranium path converts its enrichment ingredient with toVanilla before
     * calling here.
     */
    private GeneratedRecipe spentFuel(String name, SpentGrade grade, net.minecraft.world.item.crafting.Ingredient fuel,
                                      EnrichmentTier fragmentTier) {
        return create(name, b -> {
            // Wraps the fuel ingredient so that it also checks the cooling grade range, then adds
            // one guaranteed fragment of the given tier.
            b.require(SpentFuelGradeIngredient.of(fuel, grade.min, grade.max))
                    .output(RecipeHelpers.enriched(AllNuclearItems.SPENT_FUEL_FRAGMENTS.get(), fragmentTier));
            // Optional outputs are added only for nonzero chances. Traced: FRESH gives one
            // fragment, a 50% iron nugget and a 25% waste. COOLED gives one fragment, a 25% second
            // fragment, the nugget chance and a 10% waste. AGED gives one fragment, a 50% second
            // fragment and the nugget chance, but no waste.
            if (grade.extraFragment > 0)
                b.output(grade.extraFragment, RecipeHelpers.enriched(AllNuclearItems.SPENT_FUEL_FRAGMENTS.get(), fragmentTier));
            b.output(0.5f, Items.IRON_NUGGET);
            if (grade.waste > 0)
                b.output(grade.waste, AllNuclearItems.RADIOACTIVE_WASTE.get());
            // Every grade and fuel type shares the same duration of 200.
            return b.duration(200);
        });
    }
    // Spent pellets break back into iron nuggets; the depleted RTG pellet may
    // also leave radioactive waste.
    GeneratedRecipe DEPLETED_RTG_PELLET = create("depleted_rtg_pellet", b -> b
            .require(AllNuclearItems.DEPLETED_RTG_PELLET.get())
            .output(Items.IRON_NUGGET, 3)
            .output(0.25f, AllNuclearItems.RADIOACTIVE_WASTE.get())
            .duration(100));

    /**
     * The spent DT pellet, which comes from draining a DT fuel pellet in the emptying recipes,
     * gives back three iron nuggets and has no chance outputs.
     */
    GeneratedRecipe SPENT_DT_PELLET = create("spent_dt_pellet", b -> b
            .require(AllNuclearItems.SPENT_DT_PELLET.get())
            .output(Items.IRON_NUGGET, 3)
            .duration(100));

    // Borax ore → borax salt.
    GeneratedRecipe BORAX_ORE = create("borax_ore", b -> b
            .require(AllNuclearBlocks.BORAX_ORE.get())
            .output(AllNuclearItems.BORAX_SALT.get(), 3)
            .output(0.5f, AllNuclearItems.BORAX_SALT.get())
            .output(0.125f, Items.COBBLESTONE)
            .duration(250));

    public NuclearCrushingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        // Field initializers, including the nine spent-fuel recipes, run after this call, so the
        // helper methods execute during construction.
        super(output, registries, "create_nuclearindustry");
    }

    @Override
    protected IRecipeTypeInfo getRecipeType() {
        // Selects Create's crushing type for the recipes built in this class.
        return AllRecipeTypes.CRUSHING;
    }
}
