/*
 * Generates the data-pack recipes for the particle accelerator parts. buildRecipes saves one
 * shaped crafting recipe per part, then passes the same RecipeOutput to ring for the parts built
 * from other parts. Every recipe gets its id from id under a crafting/ path. Several recipes
 * consume parts made by earlier ones (beam pipe, RF cavity, bending magnet, ring dipole, beam
 * dump), so the parts form a crafting chain. The nested Electrolysis generator is a separate
 * Create processing-recipe provider that declares one brine-to-hydrogen recipe of the mod's
 * electrolysis type.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.api.data.recipe.BaseRecipeProvider;
import com.simibubi.create.api.data.recipe.StandardProcessingRecipeGen;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.processing.recipe.ElectrolysisRecipe;

/**
 * Receta de crafteo + procesamientos de Create del grupo accelerator.
 */
public class AcceleratorRecipes extends RecipeProvider {

    /**
     * The lookup future goes straight to RecipeProvider, which waits for it before buildRecipes
     * runs, so the constructor itself touches no registry.
     */
    public AcceleratorRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * Every recipe goes into this one output, and vanilla RecipeProvider throws on a second recipe
     * saved under an id it has already seen, so each id path here and in ring must stay unique.
     * Each builder also needs at least one unlockedBy criterion and must define every pattern
     * symbol and use every defined key, or save fails validation.
     */
    @Override
    protected void buildRecipes(RecipeOutput output) {
        // Full 3x3 grid with no empty slots; the two E and two S cells mean 2 electron tubes and 2
        // iron sheets are consumed per controller.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.CONTROLLER_ITEM.get())
                .pattern("EPE")
                .pattern("BRB")
                .pattern("SCS")
                .define('E', CreateItems.get("electron_tube"))
                .define('P', CreateItems.get("precision_mechanism"))
                .define('B', CreateItems.get("brass_sheet"))
                .define('R', Items.COMPARATOR)
                .define('S', CreateItems.get("iron_sheet"))
                .define('C', CreateItems.get("brass_casing"))
                .unlockedBy("has_precision_mechanism", has(CreateItems.get("precision_mechanism")))
                .save(output, id("crafting/particle_accelerator_controller"));

        // T marks the four corner copper sheets; the recipe unlocks once the player holds a copper
        // casing.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.ION_SOURCE_ITEM.get())
                .pattern("TET")
                .pattern("FCF")
                .pattern("TST")
                .define('T', CreateItems.get("copper_sheet"))
                .define('E', CreateItems.get("electron_tube"))
                .define('F', CreateItems.get("fluid_pipe"))
                .define('C', CreateItems.get("copper_casing"))
                .define('S', CreateItems.get("shaft"))
                .unlockedBy("has_copper_casing", has(CreateItems.get("copper_casing")))
                .save(output, id("crafting/particle_accelerator_ion_source"));

        // One-row pattern, so it matches in any row of the grid; 2 iron sheets and 1 glass yield 3
        // beam pipes, which several later recipes consume.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.BEAM_PIPE_ITEM.get(), 3)
                .pattern("SGS")
                .define('S', CreateItems.get("iron_sheet"))
                .define('G', Items.GLASS)
                .unlockedBy("has_iron_sheet", has(CreateItems.get("iron_sheet")))
                .save(output, id("crafting/beam_pipe"));

        // Six copper sheets and two electron tubes around a beam pipe; this output is in turn the
        // centre ingredient of the superconducting RF cavity in ring.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.RF_CAVITY_ITEM.get())
                .pattern("CEC")
                .pattern("CPC")
                .pattern("CEC")
                .define('C', CreateItems.get("copper_sheet"))
                .define('E', CreateItems.get("electron_tube"))
                .define('P', AcceleratorRegistry.BEAM_PIPE_ITEM.get())
                .unlockedBy("has_beam_pipe", has(AcceleratorRegistry.BEAM_PIPE_ITEM.get()))
                .save(output, id("crafting/beam_rf_cavity"));

        // Quadrupole and the bending magnet below use the same keys and differ only in the top and
        // bottom rows (ICI versus III), which keeps their patterns from matching the same grid.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.QUADRUPOLE_ITEM.get())
                .pattern("ICI")
                .pattern("CPC")
                .pattern("ICI")
                .define('I', Items.IRON_INGOT)
                .define('C', Items.COPPER_INGOT)
                .define('P', AcceleratorRegistry.BEAM_PIPE_ITEM.get())
                .unlockedBy("has_beam_pipe", has(AcceleratorRegistry.BEAM_PIPE_ITEM.get()))
                .save(output, id("crafting/beam_quadrupole"));

        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.BENDING_MAGNET_ITEM.get())
                .pattern("III")
                .pattern("CPC")
                .pattern("III")
                .define('I', Items.IRON_INGOT)
                .define('C', Items.COPPER_INGOT)
                .define('P', AcceleratorRegistry.BEAM_PIPE_ITEM.get())
                .unlockedBy("has_beam_pipe", has(AcceleratorRegistry.BEAM_PIPE_ITEM.get()))
                .save(output, id("crafting/beam_bending_magnet"));

        // Single-column pattern that fits any column; the electron tube must sit above the pipe
        // and the comparator below it.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.POSITION_MONITOR_ITEM.get())
                .pattern("E")
                .pattern("P")
                .pattern("R")
                .define('E', CreateItems.get("electron_tube"))
                .define('P', AcceleratorRegistry.BEAM_PIPE_ITEM.get())
                .define('R', Items.COMPARATOR)
                .unlockedBy("has_beam_pipe", has(AcceleratorRegistry.BEAM_PIPE_ITEM.get()))
                .save(output, id("crafting/beam_position_monitor"));

        // The blank cells beside the shaft in the bottom row must be empty for the recipe to
        // match.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.KLYSTRON_ITEM.get())
                .pattern("TET")
                .pattern("CMC")
                .pattern(" S ")
                .define('T', CreateItems.get("copper_sheet"))
                .define('E', CreateItems.get("electron_tube"))
                .define('C', CreateItems.get("copper_casing"))
                .define('M', CreateItems.get("precision_mechanism"))
                .define('S', CreateItems.get("shaft"))
                .unlockedBy("has_copper_casing", has(CreateItems.get("copper_casing")))
                .save(output, id("crafting/particle_accelerator_klystron"));

        // Here the brass casing is key M, not C as in the controller; keys are local to each
        // builder.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.MAGNET_POWER_SUPPLY_ITEM.get())
                .pattern("BRB")
                .pattern("CMC")
                .pattern(" S ")
                .define('B', CreateItems.get("brass_sheet"))
                .define('R', Items.REDSTONE)
                .define('C', Items.COPPER_INGOT)
                .define('M', CreateItems.get("brass_casing"))
                .define('S', CreateItems.get("shaft"))
                .unlockedBy("has_brass_casing", has(CreateItems.get("brass_casing")))
                .save(output, id("crafting/particle_accelerator_magnet_power_supply"));

        // The unlock trigger is Create's mechanical pump, the one part that sets this recipe
        // apart.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.VACUUM_PUMP_ITEM.get())
                .pattern("IFI")
                .pattern("CPC")
                .pattern(" S ")
                .define('I', CreateItems.get("iron_sheet"))
                .define('F', CreateItems.get("fluid_pipe"))
                .define('C', CreateItems.get("copper_casing"))
                .define('P', CreateItems.get("mechanical_pump"))
                .define('S', CreateItems.get("shaft"))
                .unlockedBy("has_mechanical_pump", has(CreateItems.get("mechanical_pump")))
                .save(output, id("crafting/particle_accelerator_vacuum_pump"));

        // The beam dump is the centre ingredient of the target station in ring, so changing this
        // output item changes what that recipe needs.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.BEAM_DUMP_ITEM.get())
                .pattern("IGI")
                .pattern("GBG")
                .pattern("IGI")
                .define('I', Items.IRON_INGOT)
                .define('G', AllNuclearItems.GRAPHITE.get())
                .define('B', Items.COPPER_BLOCK)
                .unlockedBy("has_graphite", has(AllNuclearItems.GRAPHITE.get()))
                .save(output, id("crafting/beam_dump"));

        // Builds the second group into the same output, so its ids share the duplicate check with
        // the ones above.
        ring(output);
    }

    /**
     * Builds the parts whose ingredients are other accelerator parts or superconductor ingots; it
     * is only called from buildRecipes.
     */
    private static void ring(RecipeOutput output) {
        // 6 iron sheets, 2 copper ingots and 1 beam pipe give 2 ring dipoles; one of them then
        // goes into the superconducting dipole below.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.RING_DIPOLE_ITEM.get(), 2)
                .pattern("SSS")
                .pattern("CPC")
                .pattern("SSS")
                .define('S', CreateItems.get("iron_sheet"))
                .define('C', Items.COPPER_INGOT)
                .define('P', AcceleratorRegistry.BEAM_PIPE_ITEM.get())
                .unlockedBy("has_beam_pipe", has(AcceleratorRegistry.BEAM_PIPE_ITEM.get()))
                .save(output, id("crafting/ring_dipole_magnet"));

        // Plus shape with empty corners: four superconductor ingots around a normal ring dipole.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.SC_RING_DIPOLE_ITEM.get())
                .pattern(" U ")
                .pattern("UDU")
                .pattern(" U ")
                .define('U', AllNuclearItems.SUPERCONDUCTOR_INGOT.get())
                .define('D', AcceleratorRegistry.RING_DIPOLE_ITEM.get())
                .unlockedBy("has_superconductor", has(AllNuclearItems.SUPERCONDUCTOR_INGOT.get()))
                .save(output, id("crafting/superconducting_ring_dipole"));

        // Same plus shape as the superconducting dipole, so the two recipes differ only in the
        // centre item.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.SC_RF_CAVITY_ITEM.get())
                .pattern(" U ")
                .pattern("UCU")
                .pattern(" U ")
                .define('U', AllNuclearItems.SUPERCONDUCTOR_INGOT.get())
                .define('C', AcceleratorRegistry.RF_CAVITY_ITEM.get())
                .unlockedBy("has_superconductor", has(AllNuclearItems.SUPERCONDUCTOR_INGOT.get()))
                .save(output, id("crafting/superconducting_rf_cavity"));

        // Injection and extraction septa share ingredients with the electron tube and redstone
        // swapped between top and bottom rows. Vanilla shaped recipes match left-right mirrors but
        // not upside-down flips, so these stay two distinct recipes.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.INJECTION_SEPTUM_ITEM.get())
                .pattern("SES")
                .pattern("SBS")
                .pattern("SRS")
                .define('S', CreateItems.get("iron_sheet"))
                .define('E', CreateItems.get("electron_tube"))
                .define('B', AcceleratorRegistry.BENDING_MAGNET_ITEM.get())
                .define('R', Items.REDSTONE)
                .unlockedBy("has_bending_magnet", has(AcceleratorRegistry.BENDING_MAGNET_ITEM.get()))
                .save(output, id("crafting/injection_septum"));

        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.EXTRACTION_SEPTUM_ITEM.get())
                .pattern("SRS")
                .pattern("SBS")
                .pattern("SES")
                .define('S', CreateItems.get("iron_sheet"))
                .define('E', CreateItems.get("electron_tube"))
                .define('B', AcceleratorRegistry.BENDING_MAGNET_ITEM.get())
                .define('R', Items.REDSTONE)
                .unlockedBy("has_bending_magnet", has(AcceleratorRegistry.BENDING_MAGNET_ITEM.get()))
                .save(output, id("crafting/extraction_septum"));

        // Five distinct keys fill the grid, with the beam dump at the centre; the recipe unlocks
        // once a beam dump is held.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.TARGET_STATION_ITEM.get())
                .pattern("IGI")
                .pattern("CDC")
                .pattern("IPI")
                .define('I', Items.IRON_INGOT)
                .define('G', AllNuclearItems.GRAPHITE.get())
                .define('C', Items.COPPER_INGOT)
                .define('D', AcceleratorRegistry.BEAM_DUMP_ITEM.get())
                .define('P', CreateItems.get("precision_mechanism"))
                .unlockedBy("has_beam_dump", has(AcceleratorRegistry.BEAM_DUMP_ITEM.get()))
                .save(output, id("crafting/target_station"));

        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.CRYO_FEED_ITEM.get())
                .pattern("SFS")
                .pattern("FTF")
                .pattern("SCS")
                .define('S', CreateItems.get("iron_sheet"))
                .define('F', CreateItems.get("fluid_pipe"))
                .define('T', CreateItems.get("fluid_tank"))
                .define('C', CreateItems.get("copper_casing"))
                .unlockedBy("has_fluid_tank", has(CreateItems.get("fluid_tank")))
                .save(output, id("crafting/accelerator_cryo_feed"));

        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AcceleratorRegistry.BEAM_INTERLOCK_ITEM.get())
                .pattern("SLS")
                .pattern("SVS")
                .pattern("SES")
                .define('S', CreateItems.get("iron_sheet"))
                .define('L', Items.REDSTONE_LAMP)
                .define('V', Items.LEVER)
                .define('E', CreateItems.get("electron_tube"))
                .unlockedBy("has_electron_tube", has(CreateItems.get("electron_tube")))
                .save(output, id("crafting/beam_interlock"));
    }

    /**
     * Prefixes a path with the mod namespace, so "crafting/beam_dump" becomes
     * create_nuclearindustry:crafting/beam_dump; ResourceLocation throws on path characters
     * outside lowercase letters, digits and / . _ -.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }

    /** Recetas estándar de métodos de procesamiento (electrolisis). */
    public static class Electrolysis extends StandardProcessingRecipeGen<ElectrolysisRecipe> {
        /**
         * Takes 250 mB of brine and gives 250 mB of hydrogen, a one-to-one ratio, with duration
         * 60. As a field initializer, create runs after the superclass constructor, so the
         * namespace passed there is already set.
         */
        BaseRecipeProvider.GeneratedRecipe HYDROGEN = create("hydrogen", b -> b
                .require(AllNuclearFluids.BRINE.get(), 250)
                .output(AllNuclearFluids.HYDROGEN.get(), 250)
                .duration(60));

        /**
         * The mod id given here is the namespace for this generator's recipes.
         */
        public Electrolysis(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, "create_nuclearindustry");
        }

        /**
         * Marks every recipe from this generator as the electrolysis type rather than a crafting
         * type.
         */
        @Override
        protected IRecipeTypeInfo getRecipeType() {
            return AllNuclearRecipeTypes.ELECTROLYSIS;
        }
    }
}
