/*
 * Generates the mod's crafting-table recipes as a recipe provider that runs during data
 * generation. buildRecipes goes through the recipes one at a time. It either builds a recipe
 * inline with the shaped or shapeless builders, or it calls grouped helpers for turbines, the
 * cooling tower, depleted uranium, moderation and the control room. Every recipe goes to the same
 * RecipeOutput under an id made by id, so all of them land in the create_nuclearindustry namespace
 * under crafting/. Ids must stay unique because the provider rejects a repeated recipe id.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.recipe.MinEnrichmentIngredient;
import org.solbenex.create_nuclearindustry.explosive.UraniumCoreRecipe;

/**
 * Vanilla crafting-table recipes for the mod's blocks, tools and armor.
 * Depleted uranium is reused to craft DU blocks and armor.
 */
public class NuclearCraftingRecipes extends RecipeProvider {
    /**
     * Passes the pack output and the future registry lookup straight to RecipeProvider, which
     * needs both to write its files.
     */
    public NuclearCraftingRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * Each builder chain ends in save, which writes the recipe and, through unlockedBy, an
     * advancement that unlocks it once the player holds the named item. The helper calls in the
     * middle only add recipes to the same output, so their position affects nothing but the order
     * of writing.
     */
    @Override
    protected void buildRecipes(RecipeOutput output) {
        // Four iron bars around one reactor casing give two rods. The blank corners must stay
        // empty for the grid to match.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, AllNuclearItems.URANIUM_ROD.get(), 2)
                .pattern(" B ")
                .pattern("BCB")
                .pattern(" B ")
                .define('B', Items.IRON_BARS)
                .define('C', AllNuclearItems.REACTOR_CASING.get())
                .unlockedBy("has_reactor_casing", has(AllNuclearItems.REACTOR_CASING.get()))
                .save(output, id("crafting/uranium_rod"));

        // The fluid pipe, shaft and casing form a vertical column, with copper sheets beside the
        // shaft. No count is passed, so the builder's default of one applies.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AllNuclearItems.ELECTROLYZER.get())
                .pattern(" P ")
                .pattern("ASA")
                .pattern(" C ")
                .define('P', CreateItems.get("fluid_pipe"))
                .define('A', CreateItems.get("copper_sheet"))
                .define('S', CreateItems.get("shaft"))
                .define('C', AllNuclearItems.REACTOR_CASING.get())
                .unlockedBy("has_reactor_casing", has(AllNuclearItems.REACTOR_CASING.get()))
                .save(output, id("crafting/electrolyzer"));

        // Four copper sheets around one glass block give two empty cells.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AllNuclearItems.EMPTY_GAS_CELL.get(), 2)
                .pattern(" C ")
                .pattern("CGC")
                .pattern(" C ")
                .define('C', CreateItems.get("copper_sheet"))
                .define('G', Items.GLASS)
                .unlockedBy("has_copper_sheet", has(CreateItems.get("copper_sheet")))
                .save(output, id("crafting/empty_gas_cell"));

        // Superconductor ingots go above and below the cryostat casing, with one electromagnet on
        // each side.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, AllNuclearItems.FUSION_CENTRAL_SOLENOID.get())
                .pattern(" S ")
                .pattern("ECE")
                .pattern(" S ")
                .define('S', AllNuclearItems.SUPERCONDUCTOR_INGOT.get())
                .define('E', AllNuclearItems.FUSION_ELECTROMAGNET.get())
                .define('C', AllNuclearItems.FUSION_CRYOSTAT_CASING.get())
                .unlockedBy("has_superconductor", has(AllNuclearItems.SUPERCONDUCTOR_INGOT.get()))
                .save(output, id("crafting/fusion_central_solenoid"));

        // Shapeless, so the three parts may sit in any slots, and one of each is consumed.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.BUILDING_BLOCKS, AllNuclearItems.FUSION_BREEDING_BLANKET.get())
                .requires(AllNuclearItems.LITHIUM_6_BREEDER_ASSEMBLY.get())
                .requires(AllNuclearItems.FUSION_CRYOSTAT_CASING.get())
                .requires(AllNuclearItems.BERYLLIUM.get())
                .unlockedBy("has_breeder_assembly", has(AllNuclearItems.LITHIUM_6_BREEDER_ASSEMBLY.get()))
                .save(output, id("crafting/fusion_breeding_blanket"));

        // A one-to-one conversion: a single accelerator corner anywhere in the grid becomes one
        // segment.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.BUILDING_BLOCKS, AllNuclearItems.FUSION_ACCELERATOR_SEGMENT.get())
                .requires(AllNuclearItems.FUSION_ACCELERATOR_CORNER.get())
                .unlockedBy("has_corner", has(AllNuclearItems.FUSION_ACCELERATOR_CORNER.get()))
                .save(output, id("crafting/fusion_accelerator_segment_from_corner"));

        // Geiger counter
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, AllNuclearItems.GEIGER_COUNTER.get())
                .pattern(" E ")
                .pattern("BTB")
                .pattern(" R ")
                .define('E', CreateItems.get("electron_tube"))
                .define('B', CreateItems.get("brass_sheet"))
                .define('T', Items.GLASS_PANE)
                .define('R', Items.REDSTONE)
                .unlockedBy("has_electron_tube", has(CreateItems.get("electron_tube")))
                .save(output, id("crafting/geiger_counter"));

        // Hazmat suit from yellow wool, with glass panes and iron where the shape uses them.
        hazmat(output, AllNuclearItems.HAZMAT_HELMET.get(), "WWW", "WGW", null);
        // A null third row, as the helmet and boots pass, makes a two-row recipe. The chestplate
        // passes all three rows and puts one iron ingot in the centre.
        hazmat(output, AllNuclearItems.HAZMAT_CHESTPLATE.get(), "W W", "WIW", "WWW");
        hazmat(output, AllNuclearItems.HAZMAT_LEGGINGS.get(), "WWW", "W W", "W W");
        // Two wool over two iron ingots form a 3x2 shape, which fits in either the upper or the
        // lower two rows of the grid.
        hazmat(output, AllNuclearItems.HAZMAT_BOOTS.get(), "W W", "I I", null);

        // Iron sheets sit in the corners and glass on the edges, with the centre empty, to make
        // four blocks of turbine glass.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, AllNuclearItems.REINFORCED_TURBINE_GLASS.get(), 4)
                .pattern("PGP")
                .pattern("G G")
                .pattern("PGP")
                .define('P', CreateItems.get("iron_sheet"))
                .define('G', Items.GLASS)
                .unlockedBy("has_glass", has(Items.GLASS))
                .save(output, id("crafting/reinforced_turbine_glass"));

        // All nine turbine recipes go through the shaped helper, so they share its BUILDING_BLOCKS
        // category and its unlock on the first key's item.
        turbines(output);

        // Redstone goes above and below the casing, with comparators on its sides.
        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, AllNuclearItems.REACTOR_REDSTONE_PORT.get())
                .pattern(" R ")
                .pattern("QCQ")
                .pattern(" R ")
                .define('C', AllNuclearItems.REACTOR_CASING.get())
                .define('Q', Items.COMPARATOR)
                .define('R', Items.REDSTONE)
                .unlockedBy("has_reactor_casing", has(AllNuclearItems.REACTOR_CASING.get()))
                .save(output, id("crafting/reactor_redstone_port"));

        coolingTower(output);

        depletedUranium(output);

        moderation(output);

        controlRoom(output);

        // Seven iron sheets wrap the casing and the shaft sits on the right. Vanilla shaped
        // matching also accepts the mirrored layout with the shaft on the left.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AllNuclearItems.RTG.get())
                .pattern("PPP")
                .pattern("PCS")
                .pattern("PPP")
                .define('P', CreateItems.get("iron_sheet"))
                .define('C', AllNuclearItems.REACTOR_CASING.get())
                .define('S', CreateItems.get("shaft"))
                .unlockedBy("has_reactor_casing", has(AllNuclearItems.REACTOR_CASING.get()))
                .save(output, id("crafting/rtg"));

        // The filter goes on top and the shaft below the casing, with iron sheets on both sides.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AllNuclearItems.RADIATION_SCRUBBER.get())
                .pattern(" F ")
                .pattern("PCP")
                .pattern(" S ")
                .define('F', CreateItems.get("filter"))
                .define('P', CreateItems.get("iron_sheet"))
                .define('C', AllNuclearItems.REACTOR_CASING.get())
                .define('S', CreateItems.get("shaft"))
                .unlockedBy("has_reactor_casing", has(AllNuclearItems.REACTOR_CASING.get()))
                .save(output, id("crafting/radiation_scrubber"));

        // A 2x2 pattern, so four plutonium make one core in the inventory grid as well as on a
        // crafting table.
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get())
                .pattern("PP")
                .pattern("PP")
                .define('P', AllNuclearItems.PLUTONIUM.get())
                .unlockedBy("has_plutonium", has(AllNuclearItems.PLUTONIUM.get()))
                .save(output, id("crafting/weapons_grade_plutonium_core"));

        // Eight weapons-grade uranium in any cells; the core keeps its poorest piece's enrichment.
        output.accept(id("crafting/weapons_grade_uranium_core"),
                new UraniumCoreRecipe(CraftingBookCategory.MISC), null);

        // Low-enriched uranium dioxide from an enriched uranium blend.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC,
                        RecipeHelpers.enriched(AllNuclearItems.URANIUM_DIOXIDE.get(), EnrichmentTier.LOW))
                .requires(AllNuclearItems.ENRICHED_URANIUM_BLEND.get())
                .unlockedBy("has_blend", has(AllNuclearItems.ENRICHED_URANIUM_BLEND.get()))
                .save(output, id("crafting/uranium_dioxide_from_blend"));
    }

    /**
     * Several parts consume earlier ones: the ports and the output take turbine casing, the output
     * and the fusion rotor take turbine rotors, and the fusion ports and plasma turbine take
     * fusion casing or fusion rotors. Each call's name string becomes the id path after crafting/.
     */
    private static void turbines(RecipeOutput output) {
        // The first key pair is 'A' with andesite alloy, so this recipe unlocks on andesite alloy
        // rather than reactor casing. Eight alloy around one casing give four.
        shaped(output, AllNuclearItems.TURBINE_CASING.get(), 4, "turbine_casing",
                new String[]{"AAA", "ACA", "AAA"},
                'A', CreateItems.get("andesite_alloy"), 'C', AllNuclearItems.REACTOR_CASING.get());
        shaped(output, AllNuclearItems.TURBINE_ROTOR.get(), 1, "turbine_rotor",
                new String[]{" I ", "ISI", " I "},
                'I', Items.IRON_INGOT, 'S', CreateItems.get("shaft"));
        shaped(output, AllNuclearItems.TURBINE_FLUID_PORT.get(), 1, "turbine_fluid_port",
                new String[]{" C ", "CPC", " C "},
                'C', AllNuclearItems.TURBINE_CASING.get(), 'P', CreateItems.get("fluid_pipe"));
        // 'V' is listed last, so the unlock item is still the turbine casing from the first pair.
        // The iron bars sit above the pipe.
        shaped(output, AllNuclearItems.TURBINE_EXHAUST_PORT.get(), 1, "turbine_exhaust_port",
                new String[]{" V ", "CPC", " C "},
                'C', AllNuclearItems.TURBINE_CASING.get(), 'P', CreateItems.get("fluid_pipe"),
                'V', Items.IRON_BARS);
        shaped(output, AllNuclearItems.TURBINE_OUTPUT.get(), 1, "turbine_output",
                new String[]{" B ", "CRC", " S "},
                'B', CreateItems.get("brass_ingot"), 'C', AllNuclearItems.TURBINE_CASING.get(),
                'R', AllNuclearItems.TURBINE_ROTOR.get(), 'S', CreateItems.get("shaft"));

        // Fusion turbine parts
        shaped(output, AllNuclearItems.FUSION_TURBINE_CASING.get(), 4, "fusion_turbine_casing",
                new String[]{"CSC", "SAS", "CSC"},
                'C', CreateItems.get("brass_sheet"), 'S', AllNuclearItems.SUPERCONDUCTOR_INGOT.get(),
                'A', AllNuclearItems.FUSION_CRYOSTAT_CASING.get());
        // Two ordinary turbine rotors flank a tritium cell, with superconductor ingots above and
        // below.
        shaped(output, AllNuclearItems.FUSION_TURBINE_ROTOR.get(), 1, "fusion_turbine_rotor",
                new String[]{" S ", "RTR", " S "},
                'S', AllNuclearItems.SUPERCONDUCTOR_INGOT.get(), 'R', AllNuclearItems.TURBINE_ROTOR.get(),
                'T', AllNuclearItems.TRITIUM_CELL.get());
        shaped(output, AllNuclearItems.FUSION_TURBINE_FLUID_PORT.get(), 1, "fusion_turbine_fluid_port",
                new String[]{" C ", "SPS", " C "},
                'C', AllNuclearItems.FUSION_TURBINE_CASING.get(), 'S', AllNuclearItems.SUPERCONDUCTOR_INGOT.get(),
                'P', CreateItems.get("fluid_pipe"));
        shaped(output, AllNuclearItems.FUSION_PLASMA_TURBINE.get(), 1, "fusion_plasma_turbine",
                new String[]{"BTB", "TST", "BRB"},
                'B', CreateItems.get("brass_sheet"), 'T', AllNuclearItems.FUSION_TURBINE_ROTOR.get(),
                'S', AllNuclearItems.SUPERCONDUCTOR_INGOT.get(), 'R', AllNuclearItems.FUSION_TURBINE_CASING.get());
    }

    /**
     * keys alternates a symbol and its item, for example 'A', item, 'C', item, with char literals
     * boxed to Character by the varargs call. It needs at least one pair and an even length: an
     * odd count makes keys[i + 1] go out of bounds, and an empty array fails at keys[1]. An entry
     * of the wrong type throws ClassCastException at its cast. Every result uses the
     * BUILDING_BLOCKS category and the count that is passed in.
     */
    private static void shaped(RecipeOutput output, net.minecraft.world.level.ItemLike result, int count,
                               String name, String[] pattern, Object... keys) {
        ShapedRecipeBuilder builder = ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, result, count);
        // Rows are added top to bottom in array order. The builder throws if the rows are not all
        // the same width.
        for (String row : pattern) builder.pattern(row);
        // Steps by two. For turbine_rotor, keys is {'I', iron ingot, 'S', shaft}, so i=0 defines
        // I, i=2 defines S, and the loop stops at i=4.
        for (int i = 0; i < keys.length; i += 2) {
            builder.define((Character) keys[i], (net.minecraft.world.level.ItemLike) keys[i + 1]);
        }
        // unlock on the first ingredient
        net.minecraft.world.level.ItemLike unlockIngredient = (net.minecraft.world.level.ItemLike) keys[1];
        builder.unlockedBy("has_ingredient", has(unlockIngredient)).save(output, id("crafting/" + name));
    }

    /**
     * Builds one ingredient from the uranium item and the DEPLETED tier through
     * MinEnrichmentIngredient. toVanilla turns it into a plain Ingredient that the vanilla
     * builders accept. The same instance is used by the block and by all four armor recipes, while
     * their unlock criterion checks only for the plain uranium item.
     */
    private void depletedUranium(RecipeOutput output) {
        Ingredient metal = MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM.get(), EnrichmentTier.DEPLETED).toVanilla();

        // Nine of the depleted metal in a full grid make one block.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, AllNuclearItems.DEPLETED_URANIUM_BLOCK.get())
                .pattern("UUU")
                .pattern("UUU")
                .pattern("UUU")
                .define('U', metal)
                .unlockedBy("has_uranium", has(AllNuclearItems.URANIUM.get()))
                .save(output, id("crafting/depleted_uranium_block"));

        // Each armor piece uses this many metal: helmet 5, chestplate 8, leggings 7 and boots 4.
        // The helmet and boots pass null and become two-row shapes.
        duArmor(output, metal, AllNuclearItems.DEPLETED_URANIUM_HELMET.get(), "UUU", "U U", null);
        duArmor(output, metal, AllNuclearItems.DEPLETED_URANIUM_CHESTPLATE.get(), "U U", "UUU", "UUU");
        duArmor(output, metal, AllNuclearItems.DEPLETED_URANIUM_LEGGINGS.get(), "UUU", "U U", "U U");
        duArmor(output, metal, AllNuclearItems.DEPLETED_URANIUM_BOOTS.get(), "U U", "U U", null);
    }

    /**
     * Like hazmat, but with the single symbol U bound to the ingredient that is passed in. The
     * recipe id comes from the result item's registry path, so each piece gets its own crafting/
     * file.
     */
    private static void duArmor(RecipeOutput output, Ingredient metal, Item result, String top, String middle, String bottom) {
        ShapedRecipeBuilder builder = ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, result).pattern(top).pattern(middle);
        if (bottom != null) builder.pattern(bottom);
        builder.define('U', metal)
                .unlockedBy("has_uranium", has(AllNuclearItems.URANIUM.get()))
                .save(output, id("crafting/" + BuiltInRegistries.ITEM.getKey(result).getPath()));
    }

    /**
     * Most recipes here unlock on the electron tube, because most of them contain one. The control
     * modules are the exception and unlock on the control panel.
     */
    private void controlRoom(RecipeOutput output) {
        // Iron sheets sit in the corners and glass panes on the edges, with an electron tube in
        // the middle and redstone at the bottom centre, to make two monitors.
        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, AllNuclearItems.CONTROL_MONITOR.get(), 2)
                .pattern("PGP").pattern("GEG").pattern("PRP")
                .define('P', CreateItems.get("iron_sheet")).define('G', Items.GLASS_PANE)
                .define('E', CreateItems.get("electron_tube")).define('R', Items.REDSTONE)
                .unlockedBy("has_electron_tube", has(CreateItems.get("electron_tube")))
                .save(output, id("crafting/control_monitor"));

        // Three smooth stone slabs form the top. Iron sheets form the sides, with the bottom
        // centre left empty, and the recipe gives two panels.
        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, AllNuclearItems.REACTOR_CONTROL_PANEL.get(), 2)
                .pattern("SSS").pattern("PEP").pattern("P P")
                .define('S', Items.SMOOTH_STONE_SLAB).define('P', CreateItems.get("iron_sheet"))
                .define('E', CreateItems.get("electron_tube"))
                .unlockedBy("has_electron_tube", has(CreateItems.get("electron_tube")))
                .save(output, id("crafting/reactor_control_panel"));

        controlModules(output);

        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, AllNuclearItems.NUCLEAR_ALARM.get())
                .pattern(" L ").pattern("PNP").pattern(" E ")
                .define('L', Items.REDSTONE_LAMP).define('P', CreateItems.get("iron_sheet"))
                .define('N', Items.NOTE_BLOCK).define('E', CreateItems.get("electron_tube"))
                .unlockedBy("has_electron_tube", has(CreateItems.get("electron_tube")))
                .save(output, id("crafting/nuclear_alarm"));

        // A diagonal layout of a tube over two brass sheets. Vanilla also matches the mirror image
        // running the other way.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, AllNuclearItems.CONTROL_ROOM_LINKER.get())
                .pattern("  E").pattern(" B ").pattern("B  ")
                .define('E', CreateItems.get("electron_tube")).define('B', CreateItems.get("brass_sheet"))
                .unlockedBy("has_electron_tube", has(CreateItems.get("electron_tube")))
                .save(output, id("crafting/control_room_linker"));
    }

    /**
     * Only the six module types named here get a recipe from this method, each from two items of
     * its own.
     */
    private void controlModules(RecipeOutput output) {
        module(output, ModuleType.PUSH_BUTTON, Items.STONE_BUTTON, Items.RED_DYE);
        // LEVER is passed as both first and second, so this recipe takes two levers plus the iron
        // sheet.
        module(output, ModuleType.LEVER, Items.LEVER, Items.LEVER);
        module(output, ModuleType.DIAL, Items.COMPARATOR, CreateItems.get("andesite_alloy"));
        module(output, ModuleType.LAMP, Items.GLOWSTONE_DUST, Items.GLASS_PANE);
        module(output, ModuleType.GAUGE, Items.CLOCK, Items.GLASS_PANE);
        module(output, ModuleType.KEY_SWITCH, Items.TRIPWIRE_HOOK, Items.REDSTONE_TORCH);
    }

    /**
     * Each module recipe is shapeless: one iron sheet plus the two given items make two modules.
     * The result is looked up by type in CONTROL_MODULES and the id uses type.itemId(). The unlock
     * criterion checks for the reactor control panel, so these recipes become available once the
     * player holds a panel.
     */
    private static void module(RecipeOutput output, ModuleType type, net.minecraft.world.level.ItemLike first, net.minecraft.world.level.ItemLike second) {
        ShapelessRecipeBuilder.shapeless(RecipeCategory.REDSTONE, AllNuclearItems.CONTROL_MODULES.get(type).get(), 2)
                .requires(CreateItems.get("iron_sheet")).requires(first).requires(second)
                .unlockedBy("has_control_desk", has(AllNuclearItems.REACTOR_CONTROL_PANEL.get()))
                .save(output, id("crafting/" + type.itemId()));
    }

    private void moderation(RecipeOutput output) {
        // Nine graphite make one moderator block.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, AllNuclearItems.GRAPHITE_MODERATOR.get())
                .pattern("GGG").pattern("GGG").pattern("GGG")
                .define('G', AllNuclearItems.GRAPHITE.get())
                .unlockedBy("has_graphite", has(AllNuclearItems.GRAPHITE.get()))
                .save(output, id("crafting/graphite_moderator"));

        // Beryllium goes in the corners and copper sheets on the edges around a reactor casing, to
        // make two reflectors.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, AllNuclearItems.BERYLLIUM_REFLECTOR.get(), 2)
                .pattern("BPB").pattern("PCP").pattern("BPB")
                .define('B', AllNuclearItems.BERYLLIUM.get())
                .define('P', CreateItems.get("copper_sheet"))
                .define('C', AllNuclearItems.REACTOR_CASING.get())
                .unlockedBy("has_beryllium", has(AllNuclearItems.BERYLLIUM.get()))
                .save(output, id("crafting/beryllium_reflector"));
    }

    /**
     * The controller, port and fan each consume a cooling tower casing and unlock on holding one,
     * so the casing recipe is their entry point.
     */
    private void coolingTower(RecipeOutput output) {
        // Eight smooth stone around one andesite alloy make eight casings.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, AllNuclearItems.COOLING_TOWER_CASING.get(), 8)
                .pattern("SSS").pattern("SAS").pattern("SSS")
                .define('S', Items.SMOOTH_STONE).define('A', CreateItems.get("andesite_alloy"))
                .unlockedBy("has_andesite_alloy", has(CreateItems.get("andesite_alloy")))
                .save(output, id("crafting/cooling_tower_casing"));

        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AllNuclearItems.COOLING_TOWER_CONTROLLER.get())
                .pattern(" E ").pattern("PCP").pattern(" R ")
                .define('C', AllNuclearItems.COOLING_TOWER_CASING.get())
                .define('E', CreateItems.get("electron_tube")).define('P', CreateItems.get("copper_sheet"))
                .define('R', Items.REDSTONE)
                .unlockedBy("has_cooling_tower_casing", has(AllNuclearItems.COOLING_TOWER_CASING.get()))
                .save(output, id("crafting/cooling_tower_controller"));

        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AllNuclearItems.COOLING_TOWER_FLUID_PORT.get(), 2)
                .pattern(" P ").pattern("PCP").pattern(" P ")
                .define('C', AllNuclearItems.COOLING_TOWER_CASING.get())
                .define('P', CreateItems.get("fluid_pipe"))
                .unlockedBy("has_cooling_tower_casing", has(AllNuclearItems.COOLING_TOWER_CASING.get()))
                .save(output, id("crafting/cooling_tower_fluid_port"));

        // Only the middle column is filled. Vanilla trims empty columns, so the propeller, casing
        // and shaft column matches in any column of the grid.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AllNuclearItems.COOLING_TOWER_FAN.get())
                .pattern(" F ").pattern(" C ").pattern(" S ")
                .define('C', AllNuclearItems.COOLING_TOWER_CASING.get())
                .define('F', CreateItems.get("propeller")).define('S', CreateItems.get("shaft"))
                .unlockedBy("has_cooling_tower_casing", has(AllNuclearItems.COOLING_TOWER_CASING.get()))
                .save(output, id("crafting/cooling_tower_fan"));
    }

    /**
     * Category is COMBAT and the id follows the result item's registry path, as in duArmor.
     */
    private static void hazmat(RecipeOutput output, Item result, String top, String middle, String bottom) {
        ShapedRecipeBuilder builder = ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, result).pattern(top).pattern(middle);
        if (bottom != null) builder.pattern(bottom);
        // only define the keys the shape actually uses
        String all = top + middle + (bottom == null ? "" : bottom);
        // W is set unconditionally because all four shapes passed in use wool.
        builder.define('W', Items.YELLOW_WOOL);
        if (all.indexOf('G') >= 0) builder.define('G', Items.GLASS_PANE);
        if (all.indexOf('I') >= 0) builder.define('I', Items.IRON_INGOT);
        builder.unlockedBy("has_yellow_wool", has(Items.YELLOW_WOOL))
                .save(output, id("crafting/" + BuiltInRegistries.ITEM.getKey(result).getPath()));
    }

    /**
     * Every recipe id passes through here, giving create_nuclearindustry:crafting/<name>.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
