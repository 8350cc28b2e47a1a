/*
 * Generates the crafting recipes for the control room instruments, the panel modules, the advanced
 * redstone link, the servo gearbox and the desk furniture. Unlike the sibling providers, it
 * implements DataProvider and wraps an anonymous RecipeProvider. The data generator calls run,
 * which forwards to the wrapped provider, whose buildRecipes hook calls back into the static
 * buildRecipes here. Because these methods are static and the class is not a RecipeProvider
 * subclass, unlock criteria are built directly with InventoryChangeTrigger. The panel modules
 * share one shapeless form, which module() builds.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import java.util.concurrent.CompletableFuture;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;

/**
 * Recipes for the control room instruments and the panel modules.
 */
public class ControlRoom2Recipes implements DataProvider {
    /**
     * This is the only state. It is created once in the constructor and used by every call to run.
     */
    private final RecipeProvider recipes;

    public ControlRoom2Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        // The anonymous subclass exists only to route the base class's buildRecipes hook, and the
        // output it receives, to the static method below.
        recipes = new RecipeProvider(output, registries) {
            @Override
            protected void buildRecipes(RecipeOutput recipeOutput) {
                ControlRoom2Recipes.buildRecipes(recipeOutput);
            }
        };
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        // Returns the wrapped provider's future. That future resolves the registry lookup, runs
        // buildRecipes, and writes the recipe files and the unlock advancement files.
        return recipes.run(output);
    }

    @Override
    public String getName() {
        // This is the label the data generator shows for this provider.
        return "Control room instrument recipes";
    }

    private static void buildRecipes(RecipeOutput output) {
        // Iron sheet corners, a glass pane on top, paper on either side of an electron tube, and
        // redstone at the bottom centre.
        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, ControlRoom2Registry.CHART_RECORDER_ITEM.get())
                .pattern("IGI").pattern("PEP").pattern("IRI")
                .define('I', CreateItems.get("iron_sheet")).define('G', Items.GLASS_PANE)
                .define('P', Items.PAPER).define('E', CreateItems.get("electron_tube"))
                .define('R', Items.REDSTONE)
                .unlockedBy("has_electron_tube", InventoryChangeTrigger.TriggerInstance.hasItems(CreateItems.get("electron_tube")))
                .save(output, id("crafting/chart_recorder"));

        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, ControlRoom2Registry.ANNUNCIATOR_PANEL_ITEM.get())
                .pattern("ILI").pattern("LEL").pattern("INI")
                .define('I', CreateItems.get("iron_sheet")).define('L', Items.REDSTONE_LAMP)
                .define('E', CreateItems.get("electron_tube")).define('N', Items.NOTE_BLOCK)
                .unlockedBy("has_electron_tube", InventoryChangeTrigger.TriggerInstance.hasItems(CreateItems.get("electron_tube")))
                .save(output, id("crafting/annunciator_panel"));

        // This recipe and the LED display recipe below are written out by hand, but they have the
        // same form module() builds: an iron sheet plus two parts, 2 modules, the control-desk
        // unlock, and an id from itemId().
        ShapelessRecipeBuilder.shapeless(RecipeCategory.REDSTONE,
                        AllNuclearItems.CONTROL_MODULES.get(ModuleType.CONTROLLER).get(), 2)
                .requires(CreateItems.get("iron_sheet")).requires(Items.COMPARATOR)
                .requires(CreateItems.get("electron_tube"))
                .unlockedBy("has_control_desk", InventoryChangeTrigger.TriggerInstance.hasItems(AllNuclearItems.REACTOR_CONTROL_PANEL.get()))
                .save(output, id("crafting/" + ModuleType.CONTROLLER.itemId()));

        ShapelessRecipeBuilder.shapeless(RecipeCategory.REDSTONE,
                        AllNuclearItems.CONTROL_MODULES.get(ModuleType.LED_DISPLAY).get(), 2)
                .requires(CreateItems.get("iron_sheet")).requires(Items.REDSTONE).requires(Items.GLOWSTONE_DUST)
                .unlockedBy("has_control_desk", InventoryChangeTrigger.TriggerInstance.hasItems(AllNuclearItems.REACTOR_CONTROL_PANEL.get()))
                .save(output, id("crafting/" + ModuleType.LED_DISPLAY.itemId()));

        // Each call adds one four-ingredient recipe. For example, an iron sheet, a stone button,
        // an iron trapdoor and yellow dye make 2 guarded buttons. Each ModuleType must appear only
        // once across these calls and the two recipes above, or the ids collide and RecipeProvider
        // rejects the duplicate.
        module(output, ModuleType.GUARDED_BUTTON, Items.STONE_BUTTON, Items.IRON_TRAPDOOR, Items.YELLOW_DYE);
        module(output, ModuleType.BAR_GRAPH, Items.REDSTONE, Items.GLOWSTONE_DUST, Items.LIME_DYE);
        module(output, ModuleType.TREND_RECORDER, Items.GLASS_PANE, CreateItems.get("electron_tube"), Items.PAPER);
        module(output, ModuleType.CORE_MAP, Items.GLASS_PANE, CreateItems.get("electron_tube"), Items.MAP);
        module(output, ModuleType.PLASMA_SECTION, Items.GLASS_PANE, CreateItems.get("electron_tube"), Items.AMETHYST_SHARD);

        // Adding an electron tube turns one Create redstone link into one advanced link.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.REDSTONE, ControlRoom2Registry.ADVANCED_REDSTONE_LINK_ITEM.get())
                .requires(CreateItems.get("redstone_link")).requires(CreateItems.get("electron_tube"))
                .unlockedBy("has_redstone_link", InventoryChangeTrigger.TriggerInstance.hasItems(CreateItems.get("redstone_link")))
                .save(output, id("crafting/advanced_redstone_link"));

        ShapelessRecipeBuilder.shapeless(RecipeCategory.REDSTONE, ControlRoom2Registry.SERVO_GEARBOX_ITEM.get())
                .requires(CreateItems.get("gearshift")).requires(CreateItems.get("brass_casing"))
                .requires(CreateItems.get("electron_tube")).requires(Items.COMPARATOR)
                .unlockedBy("has_gearshift", InventoryChangeTrigger.TriggerInstance.hasItems(CreateItems.get("gearshift")))
                .save(output, id("crafting/servo_gearbox"));

        // Three smooth stone slabs over iron sheet, electron tube and iron sheet, with a full row
        // of iron sheets below, give 2 tables.
        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, ControlRoom2Registry.CONTROL_TABLE_ITEM.get(), 2)
                .pattern("SSS").pattern("PEP").pattern("PPP")
                .define('S', Items.SMOOTH_STONE_SLAB).define('P', CreateItems.get("iron_sheet"))
                .define('E', CreateItems.get("electron_tube"))
                .unlockedBy("has_control_desk", InventoryChangeTrigger.TriggerInstance.hasItems(AllNuclearItems.REACTOR_CONTROL_PANEL.get()))
                .save(output, id("crafting/control_table"));

        // This is the table recipe without its bottom row, so it costs three fewer iron sheets for
        // the same 2 outputs.
        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, ControlRoom2Registry.WALL_CONTROL_PANEL_ITEM.get(), 2)
                .pattern("PEP").pattern("SSS")
                .define('S', Items.SMOOTH_STONE_SLAB).define('P', CreateItems.get("iron_sheet"))
                .define('E', CreateItems.get("electron_tube"))
                .unlockedBy("has_control_desk", InventoryChangeTrigger.TriggerInstance.hasItems(AllNuclearItems.REACTOR_CONTROL_PANEL.get()))
                .save(output, id("crafting/wall_control_panel"));
    }

    /**
     * For example, "crafting/servo_gearbox" becomes create_nuclearindustry:crafting/servo_gearbox.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }

    /**
     * Builds a shapeless recipe of one iron sheet plus each given part, yielding 2 modules of the
     * given type. The id comes from type.itemId(), so each type may be passed only once per run.
     */
    private static void module(RecipeOutput output, ModuleType type, ItemLike... parts) {
        ShapelessRecipeBuilder builder = ShapelessRecipeBuilder.shapeless(RecipeCategory.REDSTONE,
                        AllNuclearItems.CONTROL_MODULES.get(type).get(), 2)
                .requires(CreateItems.get("iron_sheet"));
        // Each part becomes its own ingredient, so a part listed twice is required twice.
        for (var part : parts) {
            builder.requires(part);
        }
        // The unlock must be set before save, because the builder checks for a criterion when
        // saving.
        builder.unlockedBy("has_control_desk", InventoryChangeTrigger.TriggerInstance.hasItems(AllNuclearItems.REACTOR_CONTROL_PANEL.get()))
                .save(output, id("crafting/" + type.itemId()));
    }
}
