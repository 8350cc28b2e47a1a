/*
 * Generates crafting recipes for the pressurized-water-reactor parts: a pressurizer with its
 * heater port and relief valve, and a steam generator casing with its tube bundle, controller and
 * port. buildRecipes passes one RecipeOutput to two helper methods, and each helper saves its
 * group under ids made by id. Some outputs feed later recipes. The heater port consumes a
 * pressurizer, and the controller and port each consume a steam generator casing; these recipes
 * unlock once the player holds that item.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

/**
 Shaped crafting for the PWR scaffolding.

 Patterns use Sheets + Electron Tube for the steam generator controller,
 a Fluid Tank for the pressurizer, Copper + Fluid Pipes for the steam
 generator.
 */
public class PwrCraftingRecipes extends RecipeProvider {

    public PwrCraftingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
        // The two groups share nothing but the output, so the call order only changes the order in
        // which recipes are written; ids must still be unique across both groups.
        pressurizer(output);
        steamGenerator(output);
    }

    /**
     * The pressurizer takes five iron sheets, a fluid tank and a reactor casing, with the bottom
     * corners left empty. The two shapeless recipes accept their ingredients in any grid
     * arrangement. Listing the iron sheet twice makes the relief valve need two sheets. The relief
     * valve unlocks when the player holds a pressurizer, even though it does not use one.
     */
    private void pressurizer(RecipeOutput output) {
        // Pressurizer: iron sheets around a fluid tank, on top of a reactor casing.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, PwrRegistry.PRESSURIZER_ITEM.get())
                .pattern("PPP")
                .pattern("PTP")
                .pattern(" C ")
                .define('P', CreateItems.get("iron_sheet"))
                .define('T', CreateItems.get("fluid_tank"))
                .define('C', AllNuclearItems.REACTOR_CASING.get())
                .unlockedBy("has_reactor_casing", has(AllNuclearItems.REACTOR_CASING.get()))
                .save(output, id("crafting/pressurizer"));

        // Heater port: pressurizer + copper sheet + blaze powder + redstone.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, PwrRegistry.PRESSURIZER_HEATER_PORT_ITEM.get())
                .requires(PwrRegistry.PRESSURIZER_ITEM.get())
                .requires(CreateItems.get("copper_sheet"))
                .requires(Items.BLAZE_POWDER)
                .requires(Items.REDSTONE)
                .unlockedBy("has_pressurizer", has(PwrRegistry.PRESSURIZER_ITEM.get()))
                .save(output, id("crafting/pressurizer_heater_port"));

        // Relief valve: fluid valve + two iron sheets + redstone.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, PwrRegistry.RELIEF_VALVE_ITEM.get())
                .requires(CreateItems.get("fluid_valve"))
                .requires(CreateItems.get("iron_sheet"))
                .requires(CreateItems.get("iron_sheet"))
                .requires(Items.REDSTONE)
                .unlockedBy("has_pressurizer", has(PwrRegistry.PRESSURIZER_ITEM.get()))
                .save(output, id("crafting/relief_valve"));
    }

    /**
     * The casing recipe uses four iron sheets and four copper sheets around an empty centre and
     * yields four casings. The tube bundle uses five copper sheets and four fluid pipes and yields
     * two bundles. The port uses four fluid pipes and one casing and yields two ports. The casing
     * unlocks on a copper sheet, which leads to the controller and port, both of which unlock on
     * the casing.
     */
    private void steamGenerator(RecipeOutput output) {
        // Block-form steam generator casing: iron sheets at the corners, copper sheets in a plus pattern.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, PwrRegistry.STEAM_GENERATOR_CASING_ITEM.get(), 4)
                .pattern("IPI")
                .pattern("P P")
                .pattern("IPI")
                .define('I', CreateItems.get("iron_sheet"))
                .define('P', CreateItems.get("copper_sheet"))
                .unlockedBy("has_copper_sheet", has(CreateItems.get("copper_sheet")))
                .save(output, id("crafting/steam_generator_casing"));

        // Tube bundle: copper + fluid pipe pattern, x2 per craft.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS,
                        PwrRegistry.STEAM_GENERATOR_TUBE_BUNDLE_ITEM.get(), 2)
                .pattern("PFP")
                .pattern("FPF")
                .pattern("PFP")
                .define('P', CreateItems.get("copper_sheet"))
                .define('F', CreateItems.get("fluid_pipe"))
                .unlockedBy("has_fluid_pipe", has(CreateItems.get("fluid_pipe")))
                .save(output, id("crafting/steam_generator_tube_bundle"));

        // Controller: casing + electron tube + copper sheets + redstone dust.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, PwrRegistry.STEAM_GENERATOR_CONTROLLER_ITEM.get())
                .pattern(" E ")
                .pattern("PCP")
                .pattern(" R ")
                .define('C', PwrRegistry.STEAM_GENERATOR_CASING_ITEM.get())
                .define('E', CreateItems.get("electron_tube"))
                .define('P', CreateItems.get("copper_sheet"))
                .define('R', Items.REDSTONE)
                .unlockedBy("has_steam_generator_casing", has(PwrRegistry.STEAM_GENERATOR_CASING_ITEM.get()))
                .save(output, id("crafting/steam_generator_controller"));

        // Port (x2): fluid pipes around a steam generator casing.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, PwrRegistry.STEAM_GENERATOR_PORT_ITEM.get(), 2)
                .pattern(" P ")
                .pattern("PCP")
                .pattern(" P ")
                .define('C', PwrRegistry.STEAM_GENERATOR_CASING_ITEM.get())
                .define('P', CreateItems.get("fluid_pipe"))
                .unlockedBy("has_steam_generator_casing", has(PwrRegistry.STEAM_GENERATOR_CASING_ITEM.get()))
                .save(output, id("crafting/steam_generator_port"));
    }

    /**
     * id("crafting/pressurizer") becomes create_nuclearindustry:crafting/pressurizer, and the
     * recipe is saved under exactly this id.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
