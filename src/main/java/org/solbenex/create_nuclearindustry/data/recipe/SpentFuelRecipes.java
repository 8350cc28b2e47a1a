package org.solbenex.create_nuclearindustry.data.recipe;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;

/** Crafting recipes for the spent-fuel machines: the pool cooler, the spent-fuel rack and the dry cask. */
public class SpentFuelRecipes extends RecipeProvider {
    /**
     * Registries are resolved by the base provider before buildRecipes is called.
     */
    public SpentFuelRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * All three recipes unlock on holding depleted uranium reactor fuel, so none appears in the
     * recipe book before spent fuel exists.
     */
    @Override
    protected void buildRecipes(RecipeOutput output) {
        // Spent-fuel rack: iron bars as the rod grid, a sheet frame, boron
        // reactivity control; two racks per craft.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, SpentFuelRegistry.SPENT_FUEL_RACK_ITEM.get(), 2)
                .pattern("PBP")
                .pattern("BIB")
                .pattern("PBP")
                .define('P', CreateItems.get("iron_sheet"))
                .define('B', AllNuclearItems.BORON.get())
                .define('I', Items.IRON_BARS)
                .unlockedBy("has_spent_fuel", has(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get()))
                .save(output, id("crafting/spent_fuel_rack"));

        // Pool cooler: a mechanical pump driven by a shaft, in a copper-sheet body.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, SpentFuelRegistry.POOL_COOLER_ITEM.get())
                .pattern(" S ")
                .pattern("CMC")
                .pattern("CCC")
                .define('S', CreateItems.get("shaft"))
                .define('M', CreateItems.get("mechanical_pump"))
                .define('C', CreateItems.get("copper_sheet"))
                .unlockedBy("has_spent_fuel", has(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get()))
                .save(output, id("crafting/pool_cooler"));

        // Dry cask: concrete and iron shielding around a depleted-uranium block.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, SpentFuelRegistry.DRY_CASK_ITEM.get())
                .pattern("CPC")
                .pattern("PDP")
                .pattern("CPC")
                .define('C', Items.GRAY_CONCRETE)
                .define('P', CreateItems.get("iron_sheet"))
                .define('D', AllNuclearItems.DEPLETED_URANIUM_BLOCK.get())
                .unlockedBy("has_spent_fuel", has(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get()))
                .save(output, id("crafting/dry_cask"));
    }

    /**
     * Every recipe id here lives in the mod namespace; paths must stay distinct or saves collide.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
