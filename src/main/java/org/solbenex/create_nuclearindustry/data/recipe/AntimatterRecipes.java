/*
 * Generates the shaped crafting recipes for the antimatter blocks and items, each saved into the
 * given output under a crafting/ id built by id. The Penning traps form a chain: the small trap is
 * an ingredient of the normal trap, which in turn goes into the large trap. The small trap also
 * gates the conduit, generator and antiproton injector through their unlock criteria.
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
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.fusion.heating.PlasmaHeatingRegistry;

/**
 * Receta de crafteo del grupo antimatter.
 */
public class AntimatterRecipes extends RecipeProvider {

    /**
     * The lookup future is handed to RecipeProvider, which waits for it before buildRecipes runs.
     */
    public AntimatterRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
        // 2 copper nuggets and 1 glass bottle in a column give 2 vials; the single-column pattern
        // fits any column of the grid.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AntimatterRegistry.ANTIMATTER_VIAL.get(), 2)
                .pattern("N")
                .pattern("B")
                .pattern("N")
                .define('N', CreateItems.get("copper_nugget"))
                .define('B', Items.GLASS_BOTTLE)
                .unlockedBy("has_glass_bottle", has(Items.GLASS_BOTTLE))
                .save(output, id("crafting/antimatter_vial"));

        // Glass and an electron tube fill the middle row between iron sheets and copper ingots;
        // the next two recipes build on this output.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AntimatterRegistry.SMALL_PENNING_TRAP_ITEM.get())
                .pattern("SCS")
                .pattern("GEG")
                .pattern("SCS")
                .define('S', CreateItems.get("iron_sheet"))
                .define('C', Items.COPPER_INGOT)
                .define('G', Items.GLASS)
                .define('E', CreateItems.get("electron_tube"))
                .unlockedBy("has_electron_tube", has(CreateItems.get("electron_tube")))
                .save(output, id("crafting/small_penning_trap"));

        // Superconductor ingots take the four corners, so this tier needs superconductors while
        // the small trap does not.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AntimatterRegistry.PENNING_TRAP_ITEM.get())
                .pattern("UGU")
                .pattern("BTB")
                .pattern("UGU")
                .define('U', AllNuclearItems.SUPERCONDUCTOR_INGOT.get())
                .define('G', Items.GLASS)
                .define('B', CreateItems.get("brass_sheet"))
                .define('T', AntimatterRegistry.SMALL_PENNING_TRAP_ITEM.get())
                .unlockedBy("has_small_penning_trap",
                        has(AntimatterRegistry.SMALL_PENNING_TRAP_ITEM.get()))
                .save(output, id("crafting/penning_trap"));

        // T appears twice, so one large trap costs two normal traps and thus two small traps.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AntimatterRegistry.LARGE_PENNING_TRAP_ITEM.get())
                .pattern("UCU")
                .pattern("TPT")
                .pattern("UCU")
                .define('U', AllNuclearItems.SUPERCONDUCTOR_INGOT.get())
                .define('C', CreateItems.get("brass_casing"))
                .define('T', AntimatterRegistry.PENNING_TRAP_ITEM.get())
                .define('P', CreateItems.get("precision_mechanism"))
                .unlockedBy("has_penning_trap", has(AntimatterRegistry.PENNING_TRAP_ITEM.get()))
                .save(output, id("crafting/large_penning_trap"));

        // 2 copper sheets, 2 glass panes and 1 electron tube yield 4 conduits; the unlock is tied
        // to the small trap, not to an ingredient of this recipe.
        ShapedRecipeBuilder
                .shaped(RecipeCategory.MISC, AntimatterRegistry.ANTIMATTER_CONDUIT_ITEM.get(), 4)
                .pattern(" C ")
                .pattern("GEG")
                .pattern(" C ")
                .define('C', CreateItems.get("copper_sheet"))
                .define('G', Items.GLASS_PANE)
                .define('E', CreateItems.get("electron_tube"))
                .unlockedBy("has_small_penning_trap",
                        has(AntimatterRegistry.SMALL_PENNING_TRAP_ITEM.get()))
                .save(output, id("crafting/antimatter_conduit"));

        // Full 3x3 grid that consumes one small trap, two superconductor ingots, two electron
        // tubes and two precision mechanisms.
        ShapedRecipeBuilder
                .shaped(RecipeCategory.MISC, AntimatterRegistry.ANNIHILATION_GENERATOR_ITEM.get())
                .pattern("UTU")
                .pattern("EBE")
                .pattern("PSP")
                .define('U', AllNuclearItems.SUPERCONDUCTOR_INGOT.get())
                .define('T', AntimatterRegistry.SMALL_PENNING_TRAP_ITEM.get())
                .define('E', CreateItems.get("electron_tube"))
                .define('B', CreateItems.get("brass_casing"))
                .define('P', CreateItems.get("precision_mechanism"))
                .define('S', CreateItems.get("shaft"))
                .unlockedBy("has_small_penning_trap",
                        has(AntimatterRegistry.SMALL_PENNING_TRAP_ITEM.get()))
                .save(output, id("crafting/annihilation_generator"));

        // Inyector de antiprotones: trampa arriba, inyector de haz neutro en el centro, tubo abajo.
        ShapedRecipeBuilder
                .shaped(RecipeCategory.MISC, AntimatterRegistry.ANTIPROTON_INJECTOR_ITEM.get())
                .pattern(" T ")
                .pattern("UNU")
                .pattern(" E ")
                .define('T', AntimatterRegistry.SMALL_PENNING_TRAP_ITEM.get())
                .define('U', AllNuclearItems.SUPERCONDUCTOR_INGOT.get())
                .define('N', PlasmaHeatingRegistry.NEUTRAL_BEAM_INJECTOR_ITEM.get())
                .define('E', CreateItems.get("electron_tube"))
                .unlockedBy("has_small_penning_trap",
                        has(AntimatterRegistry.SMALL_PENNING_TRAP_ITEM.get()))
                .save(output, id("crafting/antiproton_injector"));
    }

    /**
     * Builds ids such as create_nuclearindustry:crafting/penning_trap; ResourceLocation rejects
     * path characters outside lowercase letters, digits and / . _ -.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
