/*
 * Generates shaped crafting recipes for three plasma heating items and saves each one under an
 * explicit id in the mod's namespace. buildRecipes builds the three recipes one after another. All
 * of them unlock once the player holds a cryostat casing, and the viewport is the only recipe that
 * yields more than one item.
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

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.fusion.heating.PlasmaHeatingRegistry;

/**
 Crafting recipes for the Plasma Heating Modules (neutral beam injector,
 RF antenna, viewport).
 */
public class PlasmaHeatingRecipes extends RecipeProvider {

    public PlasmaHeatingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * Every letter used in a pattern needs a matching define, and every define must appear in its
     * pattern. Vanilla's shaped builder throws if either rule is broken, and it also throws if no
     * unlockedBy criterion is given. Saving two recipes under the same id makes the provider fail.
     * The viewport takes four casings, four glass and one quartz, and it yields four viewports.
     */
    @Override
    protected void buildRecipes(RecipeOutput output) {
        // Neutral beam injector: ETE / MCM / PSP.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, PlasmaHeatingRegistry.NEUTRAL_BEAM_INJECTOR_ITEM.get())
                .pattern("ETE")
                .pattern("MCM")
                .pattern("PSP")
                .define('E', CreateItems.get("electron_tube"))
                .define('T', AllNuclearItems.FUSION_ACCELERATOR_SEGMENT.get())
                .define('M', AllNuclearItems.FUSION_ELECTROMAGNET.get())
                .define('C', AllNuclearItems.FUSION_CRYOSTAT_CASING.get())
                .define('P', CreateItems.get("precision_mechanism"))
                .define('S', CreateItems.get("shaft"))
                .unlockedBy("has_cryostat_casing", has(AllNuclearItems.FUSION_CRYOSTAT_CASING.get()))
                .save(output, id("crafting/fusion_neutral_beam_injector"));

        // RF antenna: KEK / KCK / RSR.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, PlasmaHeatingRegistry.RF_ANTENNA_ITEM.get())
                .pattern("KEK")
                .pattern("KCK")
                .pattern("RSR")
                .define('K', CreateItems.get("copper_sheet"))
                .define('E', CreateItems.get("electron_tube"))
                .define('C', AllNuclearItems.FUSION_CRYOSTAT_CASING.get())
                .define('R', Items.REDSTONE)
                .define('S', CreateItems.get("shaft"))
                .unlockedBy("has_cryostat_casing", has(AllNuclearItems.FUSION_CRYOSTAT_CASING.get()))
                .save(output, id("crafting/fusion_rf_antenna"));

        // viewport: C G C / G Q G / C G C → 4
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, PlasmaHeatingRegistry.VIEWPORT_ITEM.get(), 4)
                .pattern("CGC")
                .pattern("GQG")
                .pattern("CGC")
                .define('C', AllNuclearItems.FUSION_CRYOSTAT_CASING.get())
                .define('G', AllNuclearItems.REINFORCED_TURBINE_GLASS.get())
                .define('Q', Items.QUARTZ)
                .unlockedBy("has_cryostat_casing", has(AllNuclearItems.FUSION_CRYOSTAT_CASING.get()))
                .save(output, id("crafting/fusion_viewport"));
    }

    /**
     * Builds create_nuclearindustry:<path>, so id("crafting/fusion_rf_antenna") names that recipe
     * create_nuclearindustry:crafting/fusion_rf_antenna; each path must stay unique within this
     * provider.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
