/*
 * Generates shaped crafting recipes for the helium well, the cryoplant blocks and the tokamak cryo
 * parts. buildRecipes hands one RecipeOutput to three grouping methods, and each builds recipes
 * with ShapedRecipeBuilder and saves them under ids made by id. Create ingredients are looked up
 * by name through CreateItems. The cryoplant casing is crafted from the fusion cryostat casing,
 * and the controller, port and compressor each consume a cryoplant casing and unlock once the
 * player holds one, so the casing recipe opens that chain.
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
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;

public class CryoCraftingRecipes extends RecipeProvider {

    public CryoCraftingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * The grouping order does not change the output, but every saved id must stay unique across
     * all groups, since the vanilla provider rejects a duplicate recipe id during the data run.
     */
    @Override
    protected void buildRecipes(RecipeOutput output) {
        well(output);
        plant(output);
        tokamakParts(output);
    }

    /**
     * Spaces in the pattern are empty slots, so the four corners must stay clear. A shaft sits
     * above, copper sheets flank an andesite casing, and a fluid pipe sits below. The recipe
     * unlocks on obtaining an andesite casing.
     */
    private void well(RecipeOutput output) {
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, CryoRegistry.HELIUM_WELL_ITEM.get())
            .pattern(" S ")
            .pattern("CAC")
            .pattern(" P ")
            .define('S', CreateItems.get("shaft"))
            .define('C', CreateItems.get("copper_sheet"))
            .define('A', CreateItems.get("andesite_casing"))
            .define('P', CreateItems.get("fluid_pipe"))
            .unlockedBy("has_andesite_casing", has(CreateItems.get("andesite_casing")))
            .save(output, id("crafting/helium_well"));
    }

    /**
     * The casing recipe yields 4 per craft from one cryostat casing, four iron sheets, two copper
     * sheets and two pipes. The port recipe yields 2 from one cryoplant casing and four pipes.
     * Controller and compressor give one each.
     */
    private void plant(RecipeOutput output) {
        // Cryoplant casing: 4x from cryostat casing center
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, CryoRegistry.CRYOPLANT_CASING_ITEM.get(), 4)
            .pattern("ICI")
            .pattern("PXP")
            .pattern("ICI")
            .define('I', CreateItems.get("iron_sheet"))
            .define('C', CreateItems.get("copper_sheet"))
            .define('P', CreateItems.get("fluid_pipe"))
            .define('X', AllNuclearItems.FUSION_CRYOSTAT_CASING.get())
            .unlockedBy("has_cryostat_casing", has(AllNuclearItems.FUSION_CRYOSTAT_CASING.get()))
            .save(output, id("crafting/cryoplant_casing"));

        // Controller
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, CryoRegistry.CRYOPLANT_CONTROLLER_ITEM.get())
            .pattern(" E ")
            .pattern("MCM")
            .pattern(" R ")
            .define('E', CreateItems.get("electron_tube"))
            .define('M', CreateItems.get("precision_mechanism"))
            .define('C', CryoRegistry.CRYOPLANT_CASING_ITEM.get())
            .define('R', Items.REDSTONE)
            .unlockedBy("has_cryoplant_casing", has(CryoRegistry.CRYOPLANT_CASING_ITEM.get()))
            .save(output, id("crafting/cryoplant_controller"));

        // Ports: make 2
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, CryoRegistry.CRYOPLANT_PORT_ITEM.get(), 2)
            .pattern(" P ")
            .pattern("PCP")
            .pattern(" P ")
            .define('P', CreateItems.get("fluid_pipe"))
            .define('C', CryoRegistry.CRYOPLANT_CASING_ITEM.get())
            .unlockedBy("has_cryoplant_casing", has(CryoRegistry.CRYOPLANT_CASING_ITEM.get()))
            .save(output, id("crafting/cryoplant_port"));

        // Compressor
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, CryoRegistry.CRYOPLANT_COMPRESSOR_ITEM.get())
            .pattern(" S ")
            .pattern("PCP")
            .pattern(" M ")
            .define('S', CreateItems.get("shaft"))
            .define('P', CreateItems.get("mechanical_pump"))
            .define('C', CryoRegistry.CRYOPLANT_CASING_ITEM.get())
            .define('M', CreateItems.get("precision_mechanism"))
            .unlockedBy("has_cryoplant_casing", has(CryoRegistry.CRYOPLANT_CASING_ITEM.get()))
            .save(output, id("crafting/cryoplant_compressor"));
    }

    /**
     * These parts take the fusion cryostat casing directly rather than the cryoplant casing. The
     * cryo port yields 2 per craft and uses two superconductor ingots; the vacuum pump swaps the
     * cryoplant compressor's mechanical pumps for propellers.
     */
    private void tokamakParts(RecipeOutput output) {
        // Tokamak cryo ports: make 2
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, CryoRegistry.FUSION_CRYO_PORT_ITEM.get(), 2)
            .pattern(" P ")
            .pattern("SCS")
            .pattern(" T ")
            .define('P', CreateItems.get("fluid_pipe"))
            .define('S', AllNuclearItems.SUPERCONDUCTOR_INGOT.get())
            .define('C', AllNuclearItems.FUSION_CRYOSTAT_CASING.get())
            .define('T', CreateItems.get("fluid_tank"))
            .unlockedBy("has_cryostat_casing", has(AllNuclearItems.FUSION_CRYOSTAT_CASING.get()))
            .save(output, id("crafting/fusion_cryo_port"));

        // Vacuum pump
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, CryoRegistry.FUSION_VACUUM_PUMP_ITEM.get())
            .pattern(" S ")
            .pattern("PCP")
            .pattern(" M ")
            .define('S', CreateItems.get("shaft"))
            .define('P', CreateItems.get("propeller"))
            .define('C', AllNuclearItems.FUSION_CRYOSTAT_CASING.get())
            .define('M', CreateItems.get("precision_mechanism"))
            .unlockedBy("has_cryostat_casing", has(AllNuclearItems.FUSION_CRYOSTAT_CASING.get()))
            .save(output, id("crafting/fusion_vacuum_pump"));
    }

    /**
     * Turns a path such as crafting/helium_well into create_nuclearindustry:crafting/helium_well.
     * The full id must not clash with any other recipe in the pack.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
