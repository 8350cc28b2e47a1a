/*
 * Emits the crafting recipes for the waste-transport containers through a plain DataProvider that
 * wraps a nested RecipeProvider. run forwards the cache to that Crafting instance. Its
 * buildRecipes produces two shaped recipes through one helper: a radioactive-waste cistern around
 * a fluid tank, and a shielded waste cask around an item vault, each inside the same jacket.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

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
import net.minecraft.world.item.Item;

import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportRegistry;

/**
 * Crafting recipes for the waste-transport containers, as one data provider.
 */
public final class WasteTransportRecipes implements DataProvider {
    /**
     * Created once in the constructor. Every run call delegates to this instance.
     */
    private final Crafting crafting;

    public WasteTransportRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.crafting = new Crafting(output, registries);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // Returning the wrapped provider's future lets the generator wait until the recipe files
        // are written.
        return crafting.run(cache);
    }

    @Override
    public String getName() {
        // Provider names registered with one data generator must differ, because a duplicate name
        // makes the generator reject the provider.
        return "Waste transport recipes";
    }

    /** Each container wraps a Create storage block in a containment-concrete and iron-sheet jacket. */
    static class Crafting extends RecipeProvider {
        Crafting(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries);
        }

        @Override
        protected void buildRecipes(RecipeOutput output) {
            // Both containers go through jacketed, so a change to the jacket pattern applies to
            // both recipes.
            jacketed(output, WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN_ITEM.get(),
                    CreateItems.get("fluid_tank"), "radioactive_waste_cistern");
            jacketed(output, WasteTransportRegistry.SHIELDED_WASTE_CASK_ITEM.get(),
                    CreateItems.get("item_vault"), "shielded_waste_cask");
        }

        /**
         * Each recipe puts containment concrete in the four corners, iron sheets on the four edges
         * and the core block in the centre, and yields one result. It is saved as
         * create_nuclearindustry:crafting/<name>, so each name must be unique. The recipe unlocks
         * once the player holds containment concrete.
         */
        private static void jacketed(RecipeOutput output, Item result, Item core, String name) {
            ShapedRecipeBuilder.shaped(RecipeCategory.MISC, result)
                    .pattern("CPC")
                    .pattern("PTP")
                    .pattern("CPC")
                    .define('C', PwrRegistry.CONTAINMENT_CONCRETE_ITEM.get())
                    .define('P', CreateItems.get("iron_sheet"))
                    .define('T', core)
                    .unlockedBy("has_containment_concrete", has(PwrRegistry.CONTAINMENT_CONCRETE_ITEM.get()))
                    .save(output, ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "crafting/" + name));
        }
    }
}
