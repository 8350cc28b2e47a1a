/*
 * Declares one shaped crafting recipe for the maintenance kit and saves it with an explicit id in
 * the mod's namespace rather than one derived from the result item.
 */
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

import org.solbenex.create_nuclearindustry.maintenance.MaintenanceRegistry;

public class MaintenanceRecipes extends RecipeProvider {

    public MaintenanceRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> provider) {
        super(output, provider);
    }

    @Override
    protected void buildRecipes(RecipeOutput out) {
        // Only two rows, so the pattern fits a 3x2 area: iron ingots flank the wrench above,
        // sheets flank the precision mechanism below, and holding a wrench unlocks the recipe.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, MaintenanceRegistry.MAINTENANCE_KIT.get())
                .pattern("IWI")
                .pattern("SPS")
                .define('I', Items.IRON_INGOT)
                .define('W', CreateItems.get("wrench"))
                .define('S', CreateItems.get("iron_sheet"))
                .define('P', CreateItems.get("precision_mechanism"))
                .unlockedBy("has_wrench", RecipeProvider.has(CreateItems.get("wrench")))
                .save(out, ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "crafting/maintenance_kit"));
    }
}
