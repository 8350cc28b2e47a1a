/*
 * Connects the mod to JEI. It declares the JEI recipe types for centrifuging, electrolysis and
 * vitrification, registers their categories alongside the target-station, isotope and fuel-cycle
 * ones, fills them with recipes, and attaches catalyst machines and info text. JEI registers
 * categories before recipes and catalysts, so every type named in registerRecipes and
 * registerRecipeCatalysts must already have a category from registerCategories. Recipes read from
 * the client world's recipe manager pass through values, which unwraps their holders; the other
 * lists come from the category classes themselves. Info pages from PlantJeiInfo and otherPages are
 * merged, and each page's translated text goes onto every item and fluid stack it lists.
 */
package org.solbenex.create_nuclearindustry.integration.jei;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.fuelcycle.jei.FuelCycleJei;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.processing.recipe.CentrifugingRecipe;
import org.solbenex.create_nuclearindustry.processing.recipe.ElectrolysisRecipe;
import org.solbenex.create_nuclearindustry.processing.recipe.ProcessingInput;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;
import org.solbenex.create_nuclearindustry.waste.vitrification.VitrificationInput;
import org.solbenex.create_nuclearindustry.waste.vitrification.VitrificationRecipe;
import org.solbenex.create_nuclearindustry.waste.vitrification.WasteRecipeTypes;

/**
 * The mod's JEI plugin, found by JEI through its annotation: the processing, vitrification,
 * target-station and isotope categories, the fuel-cycle fan categories, and an information page
 * on every item and fluid that {@link PlantJeiInfo} or {@link #otherPages()} lists.
 */
@JeiPlugin
public class NuclearJeiPlugin implements IModPlugin {
    /**
     * The uid JEI uses to tell this plugin apart from others, so it has to stay unique and
     * unchanged.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "jei_plugin");

    /**
     * These JEI-side types are the keys that join a category, its recipes and its catalysts. The
     * class given must be the class of the recipe objects later passed to addRecipes under the
     * same type.
     */
    public static final RecipeType<CentrifugingRecipe> CENTRIFUGING =
            RecipeType.create("create_nuclearindustry", "centrifuging", CentrifugingRecipe.class);
    public static final RecipeType<ElectrolysisRecipe> ELECTROLYSIS =
            RecipeType.create("create_nuclearindustry", "electrolysis", ElectrolysisRecipe.class);
    public static final RecipeType<VitrificationRecipe> VITRIFICATION =
            RecipeType.create("create_nuclearindustry", "vitrification", VitrificationRecipe.class);

    /** The machines' minimum speeds, as their block entities require. */
    private static final int CENTRIFUGE_RPM = 32;
    private static final int ELECTROLYZER_RPM = 32;

    @Override
    public ResourceLocation getPluginUid() {
        return ID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // One gui helper is handed to every category built here.
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        // Both processing categories share one generic class and differ only in type, title key,
        // machine item and shown speed. The three isotope categories likewise share
        // IsotopeJeiCategory, each keyed by one of its static types, with its own title key and
        // machine item.
        registration.addRecipeCategories(
                new ProcessingJeiCategory<>(gui, CENTRIFUGING,
                        Component.translatable("jei.create_nuclearindustry.category.centrifuging"),
                        AllNuclearItems.CENTRIFUGE.get(), CENTRIFUGE_RPM),
                new ProcessingJeiCategory<>(gui, ELECTROLYSIS,
                        Component.translatable("jei.create_nuclearindustry.category.electrolysis"),
                        AllNuclearItems.ELECTROLYZER.get(), ELECTROLYZER_RPM),
                new VitrificationJeiCategory(gui, VITRIFICATION),
                new TargetStationJeiCategory(gui),
                new IsotopeJeiCategory(gui, IsotopeJeiCategory.TARGET,
                        "jei.create_nuclearindustry.category.target_irradiation", AcceleratorRegistry.TARGET_STATION_ITEM.get()),
                new IsotopeJeiCategory(gui, IsotopeJeiCategory.REACTOR,
                        "jei.create_nuclearindustry.category.reactor_irradiation", IsotopeRegistry.IRRADIATION_CHANNEL_ITEM.get()),
                new IsotopeJeiCategory(gui, IsotopeJeiCategory.STERILISATION,
                        "jei.create_nuclearindustry.category.gamma_sterilisation", IsotopeRegistry.GAMMA_IRRADIATOR_ITEM.get()));
        // The fuel-cycle categories are registered by their own class in the same pass, so the
        // catalysts and recipes it adds later find them.
        FuelCycleJei.registerCategories(registration);
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipes come from the client world; with no world loaded the categories stay empty.
        Level level = Minecraft.getInstance().level;
        if (level != null) {
            RecipeManager recipes = level.getRecipeManager();
            // Each world recipe type becomes the plain recipe list the matching JEI type expects.
            // The explicit type arguments tie the world type's input and recipe classes together
            // so values can infer them.
            registration.addRecipes(CENTRIFUGING, values(recipes, AllNuclearRecipeTypes.CENTRIFUGING.<ProcessingInput, CentrifugingRecipe>getType()));
            registration.addRecipes(ELECTROLYSIS, values(recipes, AllNuclearRecipeTypes.ELECTROLYSIS.<ProcessingInput, ElectrolysisRecipe>getType()));
            registration.addRecipes(VITRIFICATION, values(recipes, WasteRecipeTypes.VITRIFICATION.<VitrificationInput, VitrificationRecipe>getType()));
            // Target irradiation also reads world recipes, so it stays empty without a world,
            // unlike the target-station, reactor and sterilisation lists below.
            registration.addRecipes(IsotopeJeiCategory.TARGET, IsotopeJeiCategory.targets(recipes));
        }
        // The target station gets a single entry, built by Yield.current() when registration runs.
        registration.addRecipes(TargetStationJeiCategory.TYPE, List.of(TargetStationJeiCategory.Yield.current()));
        // Reactor and sterilisation entries need no recipe manager, so they are added even when no
        // world is loaded.
        registration.addRecipes(IsotopeJeiCategory.REACTOR, IsotopeJeiCategory.reactor());
        registration.addRecipes(IsotopeJeiCategory.STERILISATION, IsotopeJeiCategory.sterilisation());
        // Fuel-cycle recipes are added by their own class after the plugin's own.
        FuelCycleJei.registerRecipes(registration);

        // Every page is shown on each of its items and fluids.
        List<PlantJeiInfo.Page> pages = new ArrayList<>(PlantJeiInfo.pages());
        // The pages from PlantJeiInfo are copied into a new list first, so appending otherPages
        // never alters the list pages() returned. An item listed on two pages, such as the control
        // monitor or the reactor control panel, is passed to addItemStackInfo once per page.
        pages.addAll(otherPages());
        for (PlantJeiInfo.Page page : pages) {
            // The key is only resolved when JEI shows the text; a key missing from the language
            // file shows as the raw key.
            Component text = Component.translatable(page.key());
            for (ItemStack stack : page.items()) {
                registration.addItemStackInfo(stack, text);
            }
            for (FluidStack fluid : page.fluids()) {
                // Fluids are not item stacks, so they go through the generic ingredient call with
                // NeoForge's fluid stack type.
                registration.addIngredientInfo(fluid, NeoForgeTypes.FLUID_STACK, text);
            }
        }
    }

    /**
     * The info texts that no {@link PlantJeiInfo} page shows, each on the items and fluids it
     * describes. Like {@link PlantJeiInfo#pages()}, it must run once the items are registered.
     */
    private static List<PlantJeiInfo.Page> otherPages() {
        // Each page joins a translation key with the stacks it goes on. PlantJeiInfo.items takes
        // item entries only, while the pages built with new Page also pass a fluid list, as for
        // the exhaust steams, contaminated water and the reprocessing solutions. The key given
        // here is passed as is; any prefix is added by PlantJeiInfo.
        return List.of(
                PlantJeiInfo.items("turbine", AllNuclearItems.TURBINE_OUTPUT, AllNuclearItems.TURBINE_CASING, AllNuclearItems.TURBINE_ROTOR, AllNuclearItems.TURBINE_FLUID_PORT,
                        AllNuclearItems.REINFORCED_TURBINE_GLASS, AllNuclearItems.FUSION_PLASMA_TURBINE),
                new PlantJeiInfo.Page("turbine_exhaust_port", PlantJeiInfo.stacks(AllNuclearItems.TURBINE_EXHAUST_PORT),
                        PlantJeiInfo.fluids(AllNuclearFluids.EXHAUST_STEAM, AllNuclearFluids.HEAVY_EXHAUST_STEAM)),
                PlantJeiInfo.items("cooling_tower", AllNuclearItems.COOLING_TOWER_CONTROLLER, AllNuclearItems.COOLING_TOWER_CASING, AllNuclearItems.COOLING_TOWER_FAN,
                        AllNuclearItems.COOLING_TOWER_FLUID_PORT),
                PlantJeiInfo.items("tokamak", AllNuclearItems.FUSION_CONTROLLER, AllNuclearItems.FUSION_CENTRAL_SOLENOID),
                PlantJeiInfo.items("rtg", AllNuclearItems.RTG, AllNuclearItems.PLUTONIUM_RTG_PELLET, AllNuclearItems.WASTE_RTG_PELLET, IsotopeRegistry.STRONTIUM_RTG_PELLET,
                        AllNuclearItems.DEPLETED_RTG_PELLET),
                PlantJeiInfo.items("medicine", AllNuclearItems.POTASSIUM_IODIDE, AllNuclearItems.PRUSSIAN_BLUE),
                PlantJeiInfo.items("radiation", AllNuclearItems.GEIGER_COUNTER, AllNuclearItems.HAZMAT_HELMET, AllNuclearItems.HAZMAT_CHESTPLATE, AllNuclearItems.HAZMAT_LEGGINGS,
                        AllNuclearItems.HAZMAT_BOOTS),
                PlantJeiInfo.items("radiation_scrubber", AllNuclearItems.RADIATION_SCRUBBER),
                new PlantJeiInfo.Page("contaminated_water", PlantJeiInfo.stacks(AllNuclearFluids.CONTAMINATED_WATER_BUCKET),
                        PlantJeiInfo.fluids(AllNuclearFluids.CONTAMINATED_WATER)),
                PlantJeiInfo.items("depleted_uranium", AllNuclearItems.DEPLETED_URANIUM_BLOCK, AllNuclearItems.DEPLETED_URANIUM_HELMET,
                        AllNuclearItems.DEPLETED_URANIUM_CHESTPLATE, AllNuclearItems.DEPLETED_URANIUM_LEGGINGS, AllNuclearItems.DEPLETED_URANIUM_BOOTS),
                PlantJeiInfo.items("reactor_fuel", AllNuclearItems.URANIUM_FUEL_PELLET, AllNuclearItems.URANIUM_REACTOR_FUEL, AllNuclearItems.URANIUM_ROD),
                PlantJeiInfo.items("mox", AllNuclearItems.MOX_FUEL_PELLET, AllNuclearItems.MOX_REACTOR_FUEL, AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL),
                new PlantJeiInfo.Page("reprocessing", PlantJeiInfo.stacks(AllNuclearItems.SPENT_FUEL_FRAGMENTS, AllNuclearItems.PLUTONIUM_DIOXIDE, AllNuclearItems.PLUTONIUM),
                        PlantJeiInfo.fluids(AllNuclearFluids.SPENT_FUEL_SOLUTION, AllNuclearFluids.PLUTONIUM_NITRATE)),
                PlantJeiInfo.items("moderation", AllNuclearItems.GRAPHITE_MODERATOR, AllNuclearItems.BERYLLIUM_REFLECTOR),
                PlantJeiInfo.items("reactor_poisons", AllNuclearItems.REACTOR_CONTROLLER),
                PlantJeiInfo.items("reactor_redstone_port", AllNuclearItems.REACTOR_REDSTONE_PORT),
                PlantJeiInfo.items("dirty_bomb", AllNuclearItems.DIRTY_BOMB),
                PlantJeiInfo.items("control_room", AllNuclearItems.CONTROL_ROOM_LINKER, AllNuclearItems.CONTROL_MONITOR, AllNuclearItems.REACTOR_CONTROL_PANEL,
                        AllNuclearItems.NUCLEAR_ALARM),
                PlantJeiInfo.items("control_monitor", AllNuclearItems.CONTROL_MONITOR),
                // The Control Desk is the reactor_control_panel block; the page also goes on the
                // modules whose work only this text describes.
                PlantJeiInfo.items("control_desk", AllNuclearItems.REACTOR_CONTROL_PANEL, AllNuclearItems.CONTROL_MODULES.get(ModuleType.PUSH_BUTTON),
                        AllNuclearItems.CONTROL_MODULES.get(ModuleType.LEVER), AllNuclearItems.CONTROL_MODULES.get(ModuleType.DIAL),
                        AllNuclearItems.CONTROL_MODULES.get(ModuleType.LAMP), AllNuclearItems.CONTROL_MODULES.get(ModuleType.GAUGE)));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Each catalyst puts its machine on the matching category, so looking up the machine in
        // JEI leads to that category's recipes.
        registration.addRecipeCatalyst(new ItemStack(AllNuclearItems.CENTRIFUGE.get()), CENTRIFUGING);
        registration.addRecipeCatalyst(new ItemStack(AllNuclearItems.ELECTROLYZER.get()), ELECTROLYSIS);
        registration.addRecipeCatalyst(new ItemStack(WasteRegistry.VITRIFICATION_MELTER_ITEM.get()), VITRIFICATION);
        // One target station item serves two categories at once: the station's yield page and
        // target irradiation.
        registration.addRecipeCatalyst(new ItemStack(AcceleratorRegistry.TARGET_STATION_ITEM.get()),
                TargetStationJeiCategory.TYPE, IsotopeJeiCategory.TARGET);
        registration.addRecipeCatalyst(new ItemStack(IsotopeRegistry.IRRADIATION_CHANNEL_ITEM.get()), IsotopeJeiCategory.REACTOR);
        registration.addRecipeCatalyst(new ItemStack(IsotopeRegistry.GAMMA_IRRADIATOR_ITEM.get()), IsotopeJeiCategory.STERILISATION);
        // Fuel-cycle catalysts are added last, by the same class that made their categories.
        FuelCycleJei.registerRecipeCatalysts(registration);
    }

    /**
     * Unwraps the world's RecipeHolder entries to their recipe values, because the JEI types above
     * were made for the recipe classes themselves. The result is an unmodifiable list, and it is
     * empty when the world has no recipes of that type. Minecraft's RecipeType is written out in
     * full because JEI's RecipeType is the one imported.
     */
    private static <I extends RecipeInput, R extends Recipe<I>> List<R> values(RecipeManager recipes,
            net.minecraft.world.item.crafting.RecipeType<R> type) {
        return recipes.getAllRecipesFor(type).stream().map(RecipeHolder::value).toList();
    }
}
