/*
 * Supplies the grid recipe for the interceptor battery and exposes a factory for the sequenced
 * assembly provider. DefenseSequencedRecipes is package-private, so assembly is how code outside
 * this package obtains it as a DataProvider.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;

import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;

/**
 * Crafting for defense items:
 *   - Interceptor Battery: craftable directly in the grid.
 *
 * The interceptor itself comes from DefenseSequencedRecipes (sequenced assembly).
 */
public class DefenseRecipes extends RecipeProvider {

    public DefenseRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * Every slot of the 3x3 grid is filled. The recipe unlocks once the player holds a precision
     * mechanism, which is also the top-center ingredient.
     */
    @Override
    protected void buildRecipes(RecipeOutput output) {
        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, DefenseRegistry.BATTERY_ITEM.get())
            .pattern("SPS")
            .pattern("ECE")
            .pattern("IAI")
            .define('S', CreateItems.get("sturdy_sheet"))
            .define('P', CreateItems.get("precision_mechanism"))
            .define('E', CreateItems.get("electron_tube"))
            .define('C', CreateItems.get("cogwheel"))
            .define('A', CreateItems.get("andesite_casing"))
            .define('I', CreateItems.get("iron_sheet"))
            .unlockedBy("has_precision_mechanism", has(CreateItems.get("precision_mechanism")))
            .save(output, id("crafting/interceptor_battery"));
    }

    /**
     * Produces create_nuclearindustry:crafting/interceptor_battery for the single recipe here, in
     * the same namespace scheme CryoCraftingRecipes uses.
     */
    private ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }

    /**
     * Returns a new provider on each call. Its parameters match this class's constructor, so both
     * fit wherever a factory taking a PackOutput and a registry lookup is expected.
     */
    public static DataProvider assembly(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        return new org.solbenex.create_nuclearindustry.data.recipe.DefenseSequencedRecipes(output, registries);
    }
}
