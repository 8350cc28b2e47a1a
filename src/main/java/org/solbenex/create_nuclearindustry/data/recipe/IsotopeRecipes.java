/*
 * Generates the mod's isotope recipes by wrapping four recipe generators behind one data provider:
 * Create mixing, Create compacting, the mod's target irradiation type and vanilla crafting. The
 * constructor builds all four against the same pack output and registry lookup, and run starts
 * each of them on the shared cache and joins their futures. The processing generators declare
 * their recipes as instance fields whose initialisers call create, while the crafting generator
 * writes its recipes in buildRecipes. Two crafting recipes call the static shielding helper, so
 * both accept the same lead-or-depleted-uranium choice.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.api.data.recipe.MixingRecipeGen;
import com.simibubi.create.api.data.recipe.StandardProcessingRecipeGen;
import com.simibubi.create.content.processing.basin.BasinRecipe;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.CompoundIngredient;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.recipe.MinEnrichmentIngredient;
import org.solbenex.create_nuclearindustry.isotope.AgedPlutoniumIngredient;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.processing.recipe.TargetIrradiationRecipe;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

/**
 * Isotope recipes: mixing, compacting, target irradiation and crafting,
 * bundled into a single data provider.
 */
public final class IsotopeRecipes implements DataProvider {

    /**
     * Uses the common "c" namespace tag, so lead ingots from any mod that tags them under
     * ingots/lead are accepted, not one specific item.
     */
    private static final TagKey<Item> LEAD_INGOTS =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "ingots/lead"));

    /**
     * Fixed at construction, and run iterates only this list, so a generator must be added here to
     * have its recipes written.
     */
    private final List<DataProvider> generators;

    public IsotopeRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.generators = List.of(
                new Mixing(output, registries),
                new Compacting(output, registries),
                new Target(output, registries),
                new Crafting(output, registries)
        );
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // Every generator is started before any is awaited; allOf completes only when all four
        // futures finish, and completes exceptionally if any of them fails, so one failing
        // generator fails the whole provider.
        return CompletableFuture.allOf(generators.stream().map(g -> g.run(cache)).toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() {
        return "Isotope recipes";
    }

    /**
     * Builds ids in the mod's namespace, matching the namespace passed to the processing
     * generators; for example, id("crafting/cobalt_ingot") gives
     * create_nuclearindustry:crafting/cobalt_ingot.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }

    /** Shared shielding ingredient: lead ingots or depleted uranium. */
    private static Ingredient shielding() {
        // A new compound ingredient is built on each call, and it matches an item if either child
        // matches. The depleted-uranium ingredient is converted with toVanilla so it can sit
        // beside a plain tag ingredient.
        return CompoundIngredient.of(
                Ingredient.of(LEAD_INGOTS),
                MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM.get(), EnrichmentTier.DEPLETED).toVanilla());
    }

    /**
     * The mixing recipe type comes from MixingRecipeGen, so this class only declares recipes;
     * field initialisers run during construction, so each create call happens when the generator
     * is built.
     */
    static final class Mixing extends MixingRecipeGen {

        /**
         * Two crushed ores, heated, yield 2 cobalt nuggets plus 3 copper and 3 iron nuggets; no
         * chance is given, so all three outputs are unconditional.
         */
        GeneratedRecipe COBALT = create("cobalt_nugget",
                b -> b.require(CreateItems.get("crushed_raw_iron"))
                        .require(CreateItems.get("crushed_raw_copper"))
                        .output(IsotopeRegistry.COBALT_NUGGET.get(), 2)
                        .output(CreateItems.get("copper_nugget"), 3)
                        .output(Items.IRON_NUGGET, 3)
                        .requiresHeat(HeatCondition.HEATED));

        /**
         * Heated, one high-level waste and 250 mB of nitric acid give one strontium-90, with a
         * 0.25 chance of one low-level waste item on top.
         */
        GeneratedRecipe STRONTIUM_90 = create("strontium_90",
                b -> b.require(WasteRegistry.HIGH_LEVEL_WASTE.get())
                        .require(AllNuclearFluids.NITRIC_ACID.get(), 250)
                        .output(IsotopeRegistry.STRONTIUM_90.get())
                        .output(0.25f, WasteRegistry.LOW_LEVEL_WASTE.get())
                        .requiresHeat(HeatCondition.HEATED));

        // Americium separation from aged plutonium; the plutonium itself is returned.
        GeneratedRecipe AMERICIUM_241 = create("americium_241",
                b -> b.require(new AgedPlutoniumIngredient(
                                Ingredient.of(AllNuclearItems.PLUTONIUM.get())).toVanilla())
                        .require(AllNuclearFluids.NITRIC_ACID.get(), 250)
                        .output(AllNuclearItems.PLUTONIUM.get())
                        .output(IsotopeRegistry.AMERICIUM_241.get(), 2)
                        .requiresHeat(HeatCondition.HEATED));

        /**
         * The namespace string sets the namespace used for every recipe id created in this class.
         */
        Mixing(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, "create_nuclearindustry");
        }
    }

    /**
     * Returning Create's compacting type files these basin recipes under Create's own compacting
     * recipes rather than a mod-specific type.
     */
    static final class Compacting extends StandardProcessingRecipeGen<BasinRecipe> {

        /**
         * Strontium-90 is required twice as two separate ingredients, so one pellet consumes two
         * strontium-90 items and one iron sheet.
         */
        GeneratedRecipe STRONTIUM_RTG_PELLET = create("strontium_rtg_pellet",
                b -> b.require(IsotopeRegistry.STRONTIUM_90.get())
                        .require(IsotopeRegistry.STRONTIUM_90.get())
                        .require(CreateItems.get("iron_sheet"))
                        .output(IsotopeRegistry.STRONTIUM_RTG_PELLET.get()));

        Compacting(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, "create_nuclearindustry");
        }

        @Override
        protected IRecipeTypeInfo getRecipeType() {
            return AllRecipeTypes.COMPACTING;
        }
    }

    /**
     * The generic parameter and getRecipeType must agree, so these recipes are written as the
     * mod's target irradiation type.
     */
    static final class Target extends StandardProcessingRecipeGen<TargetIrradiationRecipe> {

        // Depleted uranium irradiated into a technetium generator.
        GeneratedRecipe TECHNETIUM_GENERATOR = create("technetium_generator",
                b -> b.require(MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM.get(),
                        EnrichmentTier.DEPLETED).toVanilla())
                        .output(IsotopeRegistry.TECHNETIUM_GENERATOR.get())
                        .duration(60));

        Target(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, "create_nuclearindustry");
        }

        @Override
        protected IRecipeTypeInfo getRecipeType() {
            return AllNuclearRecipeTypes.TARGET_IRRADIATION;
        }
    }

    /**
     * Plain vanilla crafting; every recipe is saved with an explicit id from id(...), which places
     * it under crafting/ in the mod's namespace rather than giving it a name derived from the
     * result item.
     */
    static final class Crafting extends RecipeProvider {

        Crafting(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries);
        }

        @Override
        protected void buildRecipes(RecipeOutput out) {
            // Nine nuggets in a full 3x3 grid make one ingot; the next recipe splits one ingot
            // back into nine nuggets, so the conversion loses nothing in either direction.
            ShapedRecipeBuilder.shaped(RecipeCategory.MISC, IsotopeRegistry.COBALT_INGOT.get())
                    .pattern("NNN").pattern("NNN").pattern("NNN")
                    .define('N', IsotopeRegistry.COBALT_NUGGET.get())
                    .unlockedBy("has_cobalt_nugget", has(IsotopeRegistry.COBALT_NUGGET.get()))
                    .save(out, id("crafting/cobalt_ingot"));

            ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, IsotopeRegistry.COBALT_NUGGET.get(), 9)
                    .requires(IsotopeRegistry.COBALT_INGOT.get())
                    .unlockedBy("has_cobalt_ingot", has(IsotopeRegistry.COBALT_INGOT.get()))
                    .save(out, id("crafting/cobalt_nugget_from_ingot"));

            // Plus-shaped: sheets above and below, pipes on either side of the reactor casing, and
            // the corners left empty.
            ShapedRecipeBuilder.shaped(RecipeCategory.MISC, IsotopeRegistry.IRRADIATION_CHANNEL_ITEM.get())
                    .pattern(" S ").pattern("PCP").pattern(" S ")
                    .define('S', CreateItems.get("iron_sheet"))
                    .define('P', CreateItems.get("fluid_pipe"))
                    .define('C', AllNuclearItems.REACTOR_CASING.get())
                    .unlockedBy("has_reactor_casing", has(AllNuclearItems.REACTOR_CASING.get()))
                    .save(out, id("crafting/reactor_irradiation_channel"));

            // Each of the five L slots accepts lead or depleted uranium on its own, so mixed
            // shielding works, and the bottom row leaves its middle slot empty. The recipe unlocks
            // on holding cobalt-60, which is not itself an ingredient.
            ShapedRecipeBuilder.shaped(RecipeCategory.MISC, IsotopeRegistry.GAMMA_IRRADIATOR_ITEM.get())
                    .pattern("LLL").pattern("LPL").pattern("I I")
                    .define('L', shielding())
                    .define('P', CreateItems.get("precision_mechanism"))
                    .define('I', CreateItems.get("iron_sheet"))
                    .unlockedBy("has_cobalt_60", has(IsotopeRegistry.COBALT_60.get()))
                    .save(out, id("crafting/gamma_irradiator"));

            // The two-row pattern fits a 2x3 area: one americium-241, one redstone and four iron
            // nuggets make four detectors.
            ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, IsotopeRegistry.SMOKE_DETECTOR_ITEM.get(), 4)
                    .pattern("NAN").pattern("NRN")
                    .define('N', Items.IRON_NUGGET)
                    .define('A', IsotopeRegistry.AMERICIUM_241.get())
                    .define('R', Items.REDSTONE)
                    .unlockedBy("has_americium_241", has(IsotopeRegistry.AMERICIUM_241.get()))
                    .save(out, id("crafting/smoke_detector"));

            // Also unlocked by cobalt-60; its four L slots use the same shielding choice as the
            // gamma irradiator.
            ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, IsotopeRegistry.RADIOGRAPHY_CAMERA.get())
                    .pattern("SLS").pattern("LGL").pattern("SPS")
                    .define('S', CreateItems.get("iron_sheet"))
                    .define('L', shielding())
                    .define('G', Items.GLASS_PANE)
                    .define('P', Items.PAPER)
                    .unlockedBy("has_cobalt_60", has(IsotopeRegistry.COBALT_60.get()))
                    .save(out, id("crafting/radiography_camera"));

            // The grid uses every slot: five leather, one paper, two glass bottles and a Geiger
            // counter, unlocked by holding technetium-99m.
            ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, IsotopeRegistry.MEDICAL_ISOTOPE_KIT.get())
                    .pattern("LPL").pattern("BGB").pattern("LLL")
                    .define('L', Items.LEATHER)
                    .define('P', Items.PAPER)
                    .define('B', Items.GLASS_BOTTLE)
                    .define('G', AllNuclearItems.GEIGER_COUNTER.get())
                    .unlockedBy("has_technetium_99m", has(IsotopeRegistry.TECHNETIUM_99M.get()))
                    .save(out, id("crafting/medical_isotope_kit"));
        }
    }
}
