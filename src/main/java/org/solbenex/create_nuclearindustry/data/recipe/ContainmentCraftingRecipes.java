/*
 * Generates the shaped crafting recipes for the containment blocks and devices registered in
 * PwrRegistry, saving each under a create_nuclearindustry id. Containment concrete is the root of
 * the chain: it is made from vanilla smooth stone and iron bars once the player holds a reactor
 * casing. Every other recipe here then uses the concrete as an ingredient or unlock trigger,
 * except the containment door, which keys off the steel liner. Create items come through
 * CreateItems.get, which throws if a create: path is not registered.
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
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

public class ContainmentCraftingRecipes extends RecipeProvider {
    public ContainmentCraftingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
        // Five smooth stone and four iron bars in a checkerboard give 8 blocks. The unlock is the
        // reactor casing rather than either ingredient, so the recipe appears once a casing is in
        // the inventory.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS,
                        PwrRegistry.CONTAINMENT_CONCRETE_ITEM.get(), 8)
                .pattern("SRS")
                .pattern("RSR")
                .pattern("SRS")
                .define('S', Items.SMOOTH_STONE)
                .define('R', Items.IRON_BARS)
                .unlockedBy("has_reactor_casing", has(AllNuclearItems.REACTOR_CASING.get()))
                .save(output, id("crafting/containment_concrete"));

        // A 2x2 pattern fits the inventory crafting grid as well as a table. Four iron sheets give
        // 2 liners.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS,
                        PwrRegistry.STEEL_LINER_ITEM.get(), 2)
                .pattern("PP")
                .pattern("PP")
                .define('P', CreateItems.get("iron_sheet"))
                .unlockedBy("has_containment_concrete", has(PwrRegistry.CONTAINMENT_CONCRETE_ITEM.get()))
                .save(output, id("crafting/steel_liner"));

        // An electron tube on top, a concrete block between two iron sheets, and a comparator
        // below.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC,
                        PwrRegistry.CONTAINMENT_MONITOR_ITEM.get())
                .pattern(" E ")
                .pattern("PCP")
                .pattern(" R ")
                .define('E', CreateItems.get("electron_tube"))
                .define('P', CreateItems.get("iron_sheet"))
                .define('C', PwrRegistry.CONTAINMENT_CONCRETE_ITEM.get())
                .define('R', Items.COMPARATOR)
                .unlockedBy("has_containment_concrete", has(PwrRegistry.CONTAINMENT_CONCRETE_ITEM.get()))
                .save(output, id("crafting/containment_monitor"));

        // Three fluid pipes between two concrete blocks give 2 penetrations; the four corner cells
        // stay empty.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC,
                        PwrRegistry.CONTAINMENT_PENETRATION_ITEM.get(), 2)
                .pattern(" C ")
                .pattern("FFF")
                .pattern(" C ")
                .define('C', PwrRegistry.CONTAINMENT_CONCRETE_ITEM.get())
                .define('F', CreateItems.get("fluid_pipe"))
                .unlockedBy("has_containment_concrete", has(PwrRegistry.CONTAINMENT_CONCRETE_ITEM.get()))
                .save(output, id("crafting/containment_penetration"));

        // The pattern is two columns wide and three tall, so it fits any two adjacent columns of a
        // table. Four liners surround an iron door and a precision mechanism.
        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE,
                        PwrRegistry.CONTAINMENT_DOOR_ITEM.get())
                .pattern("LL")
                .pattern("DM")
                .pattern("LL")
                .define('L', PwrRegistry.STEEL_LINER_ITEM.get())
                .define('D', Items.IRON_DOOR)
                .define('M', CreateItems.get("precision_mechanism"))
                .unlockedBy("has_steel_liner", has(PwrRegistry.STEEL_LINER_ITEM.get()))
                .save(output, id("crafting/containment_door"));

        // No containment block is an ingredient here, yet the recipe still unlocks on containment
        // concrete, so it stays hidden until that block is obtained.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, PwrRegistry.RECOMBINER_ITEM.get())
                .pattern(" F ")
                .pattern("CCC")
                .pattern("III")
                .define('F', CreateItems.get("fluid_pipe"))
                .define('C', CreateItems.get("copper_sheet"))
                .define('I', CreateItems.get("iron_sheet"))
                .unlockedBy("has_containment_concrete", has(PwrRegistry.CONTAINMENT_CONCRETE_ITEM.get()))
                .save(output, id("crafting/recombiner"));

        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, PwrRegistry.FILTERED_VENT_ITEM.get())
                .pattern(" V ")
                .pattern("GCG")
                .pattern(" S ")
                .define('V', CreateItems.get("fluid_valve"))
                .define('G', AllNuclearItems.GRAPHITE.get())
                .define('C', PwrRegistry.CONTAINMENT_CONCRETE_ITEM.get())
                .define('S', Items.SAND)
                .unlockedBy("has_containment_concrete", has(PwrRegistry.CONTAINMENT_CONCRETE_ITEM.get()))
                .save(output, id("crafting/filtered_vent"));

        // Five concrete and four obsidian, nine inputs in all, give 4 core catchers.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS,
                        PwrRegistry.CORE_CATCHER_ITEM.get(), 4)
                .pattern("COC")
                .pattern("OCO")
                .pattern("COC")
                .define('C', PwrRegistry.CONTAINMENT_CONCRETE_ITEM.get())
                .define('O', Items.OBSIDIAN)
                .unlockedBy("has_containment_concrete", has(PwrRegistry.CONTAINMENT_CONCRETE_ITEM.get()))
                .save(output, id("crafting/core_catcher"));
    }

    /**
     * Every id here lands under create_nuclearindustry:crafting/.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
