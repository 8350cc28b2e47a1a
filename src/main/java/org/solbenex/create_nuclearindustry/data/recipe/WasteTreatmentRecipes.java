/*
 * Generates every waste-treatment recipe from one data provider. The constructor builds four
 * generators: Create compacting, Create mixing, the mod's own vitrification type, and shaped
 * crafting for the melter and the repository inspector. run starts each against the same cache and
 * finishes when all have finished. The three processing generators declare their recipes as
 * GeneratedRecipe fields that call create while the fields initialise. Compacting and
 * Vitrification name their recipe type through getRecipeType, and Mixing inherits its type from
 * MixingRecipeGen.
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
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;
import org.solbenex.create_nuclearindustry.waste.vitrification.VitrificationRecipe;
import org.solbenex.create_nuclearindustry.waste.vitrification.WasteRecipeTypes;

/**
 * Recipes for waste treatment: compaction, cementation, bentonite mixing,
 * vitrification and the crafting recipes of the treatment machines. One
 * provider runs the four generators together.
 */
public final class WasteTreatmentRecipes implements DataProvider {
    /**
     * An immutable list. run calls the generators in this order but waits on their futures
     * together, so no generator relies on another having finished.
     */
    private final List<DataProvider> generators;

    public WasteTreatmentRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.generators = List.of(
                new Compacting(output, registries),
                new Mixing(output, registries),
                new Vitrification(output, registries),
                new Crafting(output, registries));
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // allOf completes when all four futures complete, and it completes exceptionally if any of
        // them fails, so one failing generator fails the whole provider.
        return CompletableFuture.allOf(generators.stream().map(g -> g.run(cache)).toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() {
        // This name must not match any other provider registered with the same generator.
        return "Waste treatment recipes";
    }

    /** The treatment machines as crafting recipes. */
    static class Crafting extends RecipeProvider {
        Crafting(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries);
        }

        /**
         * Both recipes are saved under crafting/ in the mod namespace. The melter takes four iron
         * sheets in the corners, one copper sheet, three bricks and a blast furnace. The inspector
         * takes four iron sheets, an electron tube, two bentonite, a precision mechanism and a
         * Geiger counter, and it unlocks from a vitrified canister rather than from raw waste.
         */
        @Override
        protected void buildRecipes(RecipeOutput output) {
            // Melter: a blast furnace in a brick and sheet-metal shell,
            // unlocked by high-level waste.
            ShapedRecipeBuilder.shaped(RecipeCategory.MISC, WasteRegistry.VITRIFICATION_MELTER_ITEM.get())
                    .pattern("PCP")
                    .pattern("BFB")
                    .pattern("PBP")
                    .define('P', CreateItems.get("iron_sheet"))
                    .define('C', CreateItems.get("copper_sheet"))
                    .define('B', Items.BRICKS)
                    .define('F', Items.BLAST_FURNACE)
                    .unlockedBy("has_high_level_waste", has(WasteRegistry.HIGH_LEVEL_WASTE.get()))
                    .save(output, id("crafting/vitrification_melter"));

            // Inspector: a Geiger counter, an electron tube and a precision
            // mechanism in an iron-sheet and bentonite frame.
            ShapedRecipeBuilder.shaped(RecipeCategory.MISC, WasteRegistry.REPOSITORY_INSPECTOR_ITEM.get())
                    .pattern("PEP")
                    .pattern("BMB")
                    .pattern("PGP")
                    .define('P', CreateItems.get("iron_sheet"))
                    .define('E', CreateItems.get("electron_tube"))
                    .define('G', AllNuclearItems.GEIGER_COUNTER.get())
                    .define('M', CreateItems.get("precision_mechanism"))
                    .define('B', WasteRegistry.BENTONITE_ITEM.get())
                    .unlockedBy("has_waste_package", has(WasteRegistry.VITRIFIED_WASTE_CANISTER_ITEM.get()))
                    .save(output, id("crafting/repository_inspector"));
        }

        /**
         * Prefixes a path with the mod namespace so that the recipe ids match the other providers.
         */
        private static ResourceLocation id(String path) {
            return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
        }
    }

    /** Compaction: 8 low-level waste and an iron sheet into one drum. */
    static class Compacting extends StandardProcessingRecipeGen<BasinRecipe> {
        /**
         * Each require call adds one input slot, so the eight low-level waste are listed one by
         * one, giving nine inputs for one drum. No requiresHeat call is made, unlike the
         * vitrification recipe.
         */
        GeneratedRecipe COMPACTED_WASTE_DRUM = create("compacted_waste_drum", b -> b
                .require(WasteRegistry.LOW_LEVEL_WASTE.get())
                .require(WasteRegistry.LOW_LEVEL_WASTE.get())
                .require(WasteRegistry.LOW_LEVEL_WASTE.get())
                .require(WasteRegistry.LOW_LEVEL_WASTE.get())
                .require(WasteRegistry.LOW_LEVEL_WASTE.get())
                .require(WasteRegistry.LOW_LEVEL_WASTE.get())
                .require(WasteRegistry.LOW_LEVEL_WASTE.get())
                .require(WasteRegistry.LOW_LEVEL_WASTE.get())
                .require(CreateItems.get("iron_sheet"))
                .output(WasteRegistry.COMPACTED_WASTE_DRUM_ITEM.get()));

        Compacting(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, "create_nuclearindustry");
        }

        @Override
        protected IRecipeTypeInfo getRecipeType() {
            // Writes the drum recipe as Create's compacting type. This override is what separates
            // this generator from Vitrification, which shares the same base class.
            return AllRecipeTypes.COMPACTING;
        }
    }

    /** Mixing: the cemented waste drum and bentonite. */
    static class Mixing extends MixingRecipeGen {
        // Four radioactive waste, sand, gravel, an iron sheet and water make a cemented drum.
        GeneratedRecipe CEMENTED_WASTE_DRUM = create("cemented_waste_drum", b -> b
                .require(AllNuclearItems.RADIOACTIVE_WASTE.get())
                .require(AllNuclearItems.RADIOACTIVE_WASTE.get())
                .require(AllNuclearItems.RADIOACTIVE_WASTE.get())
                .require(AllNuclearItems.RADIOACTIVE_WASTE.get())
                .require(ItemTags.SAND)
                .require(Items.GRAVEL)
                .require(CreateItems.get("iron_sheet"))
                .require(Fluids.WATER, 500)
                .output(WasteRegistry.CEMENTED_WASTE_DRUM_ITEM.get()));

        // Clay + borax salt -> two bentonite.
        GeneratedRecipe BENTONITE = create("bentonite", b -> b
                .require(Items.CLAY)
                .require(AllNuclearItems.BORAX_SALT.get())
                .output(WasteRegistry.BENTONITE_ITEM.get(), 2));

        /**
         * There is no getRecipeType override here, because MixingRecipeGen already supplies the
         * mixing type. The cemented drum needs 500 of water plus seven items, and bentonite yields
         * two from one clay and one borax salt.
         */
        Mixing(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, "create_nuclearindustry");
        }
    }

    /** Vitrification: 4 high-level waste, sand and borax salt -> sealed canister, heated. */
    static class Vitrification extends StandardProcessingRecipeGen<VitrificationRecipe> {
        /**
         * Sand is required twice, so two separate slots each accept any item in the sand tag.
         * Together with four high-level waste and one borax salt that makes seven inputs for a
         * single canister, which needs heated conditions and a duration of 200.
         */
        GeneratedRecipe VITRIFIED_WASTE_CANISTER = create("vitrified_waste_canister", b -> b
                .require(WasteRegistry.HIGH_LEVEL_WASTE.get())
                .require(WasteRegistry.HIGH_LEVEL_WASTE.get())
                .require(WasteRegistry.HIGH_LEVEL_WASTE.get())
                .require(WasteRegistry.HIGH_LEVEL_WASTE.get())
                .require(ItemTags.SAND)
                .require(ItemTags.SAND)
                .require(AllNuclearItems.BORAX_SALT.get())
                .output(WasteRegistry.VITRIFIED_WASTE_CANISTER_ITEM.get())
                .requiresHeat(HeatCondition.HEATED)
                .duration(200));

        Vitrification(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, "create_nuclearindustry");
        }

        @Override
        protected IRecipeTypeInfo getRecipeType() {
            // The type comes from the mod's own WasteRecipeTypes, not AllRecipeTypes, which
            // matches the VitrificationRecipe type parameter of this generator.
            return WasteRecipeTypes.VITRIFICATION;
        }
    }
}
