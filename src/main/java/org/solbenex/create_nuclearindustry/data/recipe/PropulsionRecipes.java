/*
 * Generates shaped crafting recipes for six propulsion items: the thermal engine, thermal
 * exchanger, thermal nozzle, antimatter engine, magnetic coil and magnetic nozzle. buildRecipes
 * first wraps the provider's output in a mod-loaded condition and then saves every recipe through
 * that wrapped output, so each generated recipe carries the condition. Several recipes unlock on
 * items made by the others. Progress runs from the reactor casing to the thermal engine and then
 * its nozzle, and from the penning trap to the antimatter engine and then the magnetic nozzle.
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
import net.neoforged.neoforge.common.conditions.ModLoadedCondition;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionRegistry;

/**
 Crafting recipes for the propulsion modules.

 All recipes are gated behind `sable` being loaded.
 */
public class PropulsionRecipes extends RecipeProvider {

    public PropulsionRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * Ingredient counts follow the patterns, where a space is a slot that must stay empty. The
     * thermal engine takes four sturdy sheets. The exchanger takes four copper sheets, four iron
     * sheets and a heat exchanger, and it yields two. The thermal nozzle takes six sturdy sheets
     * and one obsidian, while the magnetic nozzle takes five sturdy sheets and two superconductor
     * ingots. The antimatter engine takes four superconductor ingots and two precision mechanisms.
     * The coil takes two ingots, two copper sheets and an electromagnet, and it yields two coils.
     */
    @Override
    protected void buildRecipes(RecipeOutput unconditioned) {
        // Every save below must go to this wrapped output; saving to unconditioned instead would
        // drop the sable condition from that recipe.
        RecipeOutput output = unconditioned.withConditions(new ModLoadedCondition("sable"));

        // ═══ Nuclear Thermal Engine ═══
        // Sturdy sheets, fluid tanks and an electron tube around a reactor casing.
        ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION, PropulsionRegistry.THERMAL_ENGINE_ITEM.get())
                .pattern("SPS")
                .pattern("TET")
                .pattern("SCS")
                .define('S', CreateItems.get("sturdy_sheet"))
                .define('P', CreateItems.get("precision_mechanism"))
                .define('T', CreateItems.get("fluid_tank"))
                .define('E', CreateItems.get("electron_tube"))
                .define('C', AllNuclearItems.REACTOR_CASING.get())
                .unlockedBy("has_reactor_casing", has(AllNuclearItems.REACTOR_CASING.get()))
                .save(output, id("crafting/nuclear_thermal_engine"));

        // ═══ Thermal Exchanger (x2) ═══
        // Copper sheets at the corners, iron sheets around a heat exchanger.
        ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION, PropulsionRegistry.THERMAL_EXCHANGER_ITEM.get(), 2)
                .pattern("CSC")
                .pattern("SHS")
                .pattern("CSC")
                .define('C', CreateItems.get("copper_sheet"))
                .define('S', CreateItems.get("iron_sheet"))
                .define('H', AllNuclearItems.HEAT_EXCHANGER.get())
                .unlockedBy("has_heat_exchanger", has(AllNuclearItems.HEAT_EXCHANGER.get()))
                .save(output, id("crafting/thermal_engine_exchanger"));

        // ═══ Thermal Rocket Nozzle ═══
        // Bell-nozzle pattern: sturdy sheets flanking obsidian on top, sheet walls below.
        ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION, PropulsionRegistry.THERMAL_NOZZLE_ITEM.get())
                .pattern("SOS")
                .pattern("S S")
                .pattern("S S")
                .define('S', CreateItems.get("sturdy_sheet"))
                .define('O', Items.OBSIDIAN)
                .unlockedBy("has_nuclear_thermal_engine", has(PropulsionRegistry.THERMAL_ENGINE_ITEM.get()))
                .save(output, id("crafting/thermal_rocket_nozzle"));

        // ═══ Antimatter Engine ═══
        // Trap + precision mechanism + conduit pattern.
        ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION, PropulsionRegistry.ANTIMATTER_ENGINE_ITEM.get())
                .pattern("UTU")
                .pattern("PAP")
                .pattern("UCU")
                .define('U', AllNuclearItems.SUPERCONDUCTOR_INGOT.get())
                .define('T', AntimatterRegistry.SMALL_PENNING_TRAP_ITEM.get())
                .define('P', CreateItems.get("precision_mechanism"))
                .define('A', AntimatterRegistry.ANTIMATTER_CONDUIT_ITEM.get())
                .define('C', CreateItems.get("brass_casing"))
                .unlockedBy("has_small_penning_trap", has(AntimatterRegistry.SMALL_PENNING_TRAP_ITEM.get()))
                .save(output, id("crafting/antimatter_engine"));

        // ═══ Magnetic Coil (x2) ═══
        // Superconductor + copper + existing fusion electromagnet.
        ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION, PropulsionRegistry.MAGNETIC_COIL_ITEM.get(), 2)
                .pattern(" U ")
                .pattern("CEC")
                .pattern(" U ")
                .define('U', AllNuclearItems.SUPERCONDUCTOR_INGOT.get())
                .define('C', CreateItems.get("copper_sheet"))
                .define('E', AllNuclearItems.FUSION_ELECTROMAGNET.get())
                .unlockedBy("has_superconductor", has(AllNuclearItems.SUPERCONDUCTOR_INGOT.get()))
                .save(output, id("crafting/magnetic_coil"));

        // ═══ Magnetic Nozzle ═══
        // Variant of the thermal nozzle with superconductor ingots on top.
        ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION, PropulsionRegistry.MAGNETIC_NOZZLE_ITEM.get())
                .pattern("USU")
                .pattern("S S")
                .pattern("S S")
                .define('U', AllNuclearItems.SUPERCONDUCTOR_INGOT.get())
                .define('S', CreateItems.get("sturdy_sheet"))
                .unlockedBy("has_antimatter_engine", has(PropulsionRegistry.ANTIMATTER_ENGINE_ITEM.get()))
                .save(output, id("crafting/magnetic_nozzle"));
    }

    /**
     * Builds ids in the create_nuclearindustry namespace, so id("crafting/magnetic_coil") becomes
     * create_nuclearindustry:crafting/magnetic_coil; each path must be distinct, or data
     * generation fails on a duplicate id.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
