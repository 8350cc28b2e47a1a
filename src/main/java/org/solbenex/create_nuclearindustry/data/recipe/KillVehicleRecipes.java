/*
 * Declares one shaped crafting recipe for the kill vehicle through vanilla's recipe provider and
 * saves it under an explicit id in the mod's namespace.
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

import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Crafting recipe for the rocket kill vehicle.
 */
public final class KillVehicleRecipes extends RecipeProvider {

    public KillVehicleRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> provider) {
        super(output, provider);
    }

    @Override
    protected void buildRecipes(RecipeOutput out) {
        // Symmetric grid: sturdy sheets in the corners, electron tubes above and below, and
        // precision mechanisms on either side of the star tracker. The recipe unlocks once a star
        // tracker is held, the same item the grid centres on.
        ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION, SiloRegistry.KILL_VEHICLE.get())
                .pattern("SES").pattern("PTP").pattern("SES")
                .define('S', CreateItems.get("sturdy_sheet"))
                .define('E', CreateItems.get("electron_tube"))
                .define('P', CreateItems.get("precision_mechanism"))
                .define('T', SiloRegistry.STAR_TRACKER.get())
                .unlockedBy("has_star_tracker", has(SiloRegistry.STAR_TRACKER.get()))
                .save(out, ResourceLocation.fromNamespaceAndPath(
                        "create_nuclearindustry", "crafting/rocket_kill_vehicle"));
    }
}
