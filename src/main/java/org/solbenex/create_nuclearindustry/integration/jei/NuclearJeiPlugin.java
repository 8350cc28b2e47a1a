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
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "jei_plugin");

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
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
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
        FuelCycleJei.registerCategories(registration);
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipes come from the client world; with no world loaded the categories stay empty.
        Level level = Minecraft.getInstance().level;
        if (level != null) {
            RecipeManager recipes = level.getRecipeManager();
            registration.addRecipes(CENTRIFUGING, values(recipes, AllNuclearRecipeTypes.CENTRIFUGING.<ProcessingInput, CentrifugingRecipe>getType()));
            registration.addRecipes(ELECTROLYSIS, values(recipes, AllNuclearRecipeTypes.ELECTROLYSIS.<ProcessingInput, ElectrolysisRecipe>getType()));
            registration.addRecipes(VITRIFICATION, values(recipes, WasteRecipeTypes.VITRIFICATION.<VitrificationInput, VitrificationRecipe>getType()));
            registration.addRecipes(IsotopeJeiCategory.TARGET, IsotopeJeiCategory.targets(recipes));
        }
        registration.addRecipes(TargetStationJeiCategory.TYPE, List.of(TargetStationJeiCategory.Yield.current()));
        registration.addRecipes(IsotopeJeiCategory.REACTOR, IsotopeJeiCategory.reactor());
        registration.addRecipes(IsotopeJeiCategory.STERILISATION, IsotopeJeiCategory.sterilisation());
        FuelCycleJei.registerRecipes(registration);

        // Every page is shown on each of its items and fluids.
        List<PlantJeiInfo.Page> pages = new ArrayList<>(PlantJeiInfo.pages());
        pages.addAll(otherPages());
        for (PlantJeiInfo.Page page : pages) {
            Component text = Component.translatable(page.key());
            for (ItemStack stack : page.items()) {
                registration.addItemStackInfo(stack, text);
            }
            for (FluidStack fluid : page.fluids()) {
                registration.addIngredientInfo(fluid, NeoForgeTypes.FLUID_STACK, text);
            }
        }
    }

    /**
     * The info texts that no {@link PlantJeiInfo} page shows, each on the items and fluids it
     * describes. Like {@link PlantJeiInfo#pages()}, it must run once the items are registered.
     */
    private static List<PlantJeiInfo.Page> otherPages() {
        return List.of(
                new PlantJeiInfo.Page("turbine", List.of(new ItemStack(AllNuclearItems.TURBINE_OUTPUT.get()),
                        new ItemStack(AllNuclearItems.TURBINE_CASING.get()), new ItemStack(AllNuclearItems.TURBINE_ROTOR.get()),
                        new ItemStack(AllNuclearItems.TURBINE_FLUID_PORT.get()),
                        new ItemStack(AllNuclearItems.REINFORCED_TURBINE_GLASS.get()),
                        new ItemStack(AllNuclearItems.FUSION_PLASMA_TURBINE.get())), List.of()),
                new PlantJeiInfo.Page("turbine_exhaust_port", List.of(new ItemStack(AllNuclearItems.TURBINE_EXHAUST_PORT.get())),
                        List.of(new FluidStack(AllNuclearFluids.EXHAUST_STEAM.get(), 1000),
                                new FluidStack(AllNuclearFluids.HEAVY_EXHAUST_STEAM.get(), 1000))),
                new PlantJeiInfo.Page("cooling_tower", List.of(new ItemStack(AllNuclearItems.COOLING_TOWER_CONTROLLER.get()),
                        new ItemStack(AllNuclearItems.COOLING_TOWER_CASING.get()),
                        new ItemStack(AllNuclearItems.COOLING_TOWER_FAN.get()),
                        new ItemStack(AllNuclearItems.COOLING_TOWER_FLUID_PORT.get())), List.of()),
                new PlantJeiInfo.Page("tokamak", List.of(new ItemStack(AllNuclearItems.FUSION_CONTROLLER.get()),
                        new ItemStack(AllNuclearItems.FUSION_CENTRAL_SOLENOID.get())), List.of()),
                new PlantJeiInfo.Page("rtg", List.of(new ItemStack(AllNuclearItems.RTG.get()),
                        new ItemStack(AllNuclearItems.PLUTONIUM_RTG_PELLET.get()),
                        new ItemStack(AllNuclearItems.WASTE_RTG_PELLET.get()),
                        new ItemStack(IsotopeRegistry.STRONTIUM_RTG_PELLET.get()),
                        new ItemStack(AllNuclearItems.DEPLETED_RTG_PELLET.get())), List.of()),
                new PlantJeiInfo.Page("medicine", List.of(new ItemStack(AllNuclearItems.POTASSIUM_IODIDE.get()),
                        new ItemStack(AllNuclearItems.PRUSSIAN_BLUE.get())), List.of()),
                new PlantJeiInfo.Page("radiation", List.of(new ItemStack(AllNuclearItems.GEIGER_COUNTER.get()),
                        new ItemStack(AllNuclearItems.HAZMAT_HELMET.get()), new ItemStack(AllNuclearItems.HAZMAT_CHESTPLATE.get()),
                        new ItemStack(AllNuclearItems.HAZMAT_LEGGINGS.get()), new ItemStack(AllNuclearItems.HAZMAT_BOOTS.get())),
                        List.of()),
                new PlantJeiInfo.Page("radiation_scrubber", List.of(new ItemStack(AllNuclearItems.RADIATION_SCRUBBER.get())), List.of()),
                new PlantJeiInfo.Page("contaminated_water", List.of(new ItemStack(AllNuclearFluids.CONTAMINATED_WATER_BUCKET.get())),
                        List.of(new FluidStack(AllNuclearFluids.CONTAMINATED_WATER.get(), 1000))),
                new PlantJeiInfo.Page("depleted_uranium", List.of(new ItemStack(AllNuclearItems.DEPLETED_URANIUM_BLOCK.get()),
                        new ItemStack(AllNuclearItems.DEPLETED_URANIUM_HELMET.get()),
                        new ItemStack(AllNuclearItems.DEPLETED_URANIUM_CHESTPLATE.get()),
                        new ItemStack(AllNuclearItems.DEPLETED_URANIUM_LEGGINGS.get()),
                        new ItemStack(AllNuclearItems.DEPLETED_URANIUM_BOOTS.get())), List.of()),
                new PlantJeiInfo.Page("reactor_fuel", List.of(new ItemStack(AllNuclearItems.URANIUM_FUEL_PELLET.get()),
                        new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get()),
                        new ItemStack(AllNuclearItems.URANIUM_ROD.get())), List.of()),
                new PlantJeiInfo.Page("mox", List.of(new ItemStack(AllNuclearItems.MOX_FUEL_PELLET.get()),
                        new ItemStack(AllNuclearItems.MOX_REACTOR_FUEL.get()),
                        new ItemStack(AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get())), List.of()),
                new PlantJeiInfo.Page("reprocessing", List.of(new ItemStack(AllNuclearItems.SPENT_FUEL_FRAGMENTS.get()),
                        new ItemStack(AllNuclearItems.PLUTONIUM_DIOXIDE.get()), new ItemStack(AllNuclearItems.PLUTONIUM.get())),
                        List.of(new FluidStack(AllNuclearFluids.SPENT_FUEL_SOLUTION.get(), 1000),
                                new FluidStack(AllNuclearFluids.PLUTONIUM_NITRATE.get(), 1000))),
                new PlantJeiInfo.Page("moderation", List.of(new ItemStack(AllNuclearItems.GRAPHITE_MODERATOR.get()),
                        new ItemStack(AllNuclearItems.BERYLLIUM_REFLECTOR.get())), List.of()),
                new PlantJeiInfo.Page("reactor_poisons", List.of(new ItemStack(AllNuclearItems.REACTOR_CONTROLLER.get())), List.of()),
                new PlantJeiInfo.Page("reactor_redstone_port", List.of(new ItemStack(AllNuclearItems.REACTOR_REDSTONE_PORT.get())),
                        List.of()),
                new PlantJeiInfo.Page("dirty_bomb", List.of(new ItemStack(AllNuclearItems.DIRTY_BOMB.get())), List.of()),
                new PlantJeiInfo.Page("control_room", List.of(new ItemStack(AllNuclearItems.CONTROL_ROOM_LINKER.get()),
                        new ItemStack(AllNuclearItems.CONTROL_MONITOR.get()),
                        new ItemStack(AllNuclearItems.REACTOR_CONTROL_PANEL.get()),
                        new ItemStack(AllNuclearItems.NUCLEAR_ALARM.get())), List.of()),
                new PlantJeiInfo.Page("control_monitor", List.of(new ItemStack(AllNuclearItems.CONTROL_MONITOR.get())), List.of()),
                // The Control Desk is the reactor_control_panel block; the page also goes on the
                // modules whose work only this text describes.
                new PlantJeiInfo.Page("control_desk", List.of(new ItemStack(AllNuclearItems.REACTOR_CONTROL_PANEL.get()),
                        new ItemStack(AllNuclearItems.CONTROL_MODULES.get(ModuleType.PUSH_BUTTON).get()),
                        new ItemStack(AllNuclearItems.CONTROL_MODULES.get(ModuleType.LEVER).get()),
                        new ItemStack(AllNuclearItems.CONTROL_MODULES.get(ModuleType.DIAL).get()),
                        new ItemStack(AllNuclearItems.CONTROL_MODULES.get(ModuleType.LAMP).get()),
                        new ItemStack(AllNuclearItems.CONTROL_MODULES.get(ModuleType.GAUGE).get())), List.of()));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(new ItemStack(AllNuclearItems.CENTRIFUGE.get()), CENTRIFUGING);
        registration.addRecipeCatalyst(new ItemStack(AllNuclearItems.ELECTROLYZER.get()), ELECTROLYSIS);
        registration.addRecipeCatalyst(new ItemStack(WasteRegistry.VITRIFICATION_MELTER_ITEM.get()), VITRIFICATION);
        registration.addRecipeCatalyst(new ItemStack(AcceleratorRegistry.TARGET_STATION_ITEM.get()),
                TargetStationJeiCategory.TYPE, IsotopeJeiCategory.TARGET);
        registration.addRecipeCatalyst(new ItemStack(IsotopeRegistry.IRRADIATION_CHANNEL_ITEM.get()), IsotopeJeiCategory.REACTOR);
        registration.addRecipeCatalyst(new ItemStack(IsotopeRegistry.GAMMA_IRRADIATOR_ITEM.get()), IsotopeJeiCategory.STERILISATION);
        FuelCycleJei.registerRecipeCatalysts(registration);
    }

    private static <I extends RecipeInput, R extends Recipe<I>> List<R> values(RecipeManager recipes,
            net.minecraft.world.item.crafting.RecipeType<R> type) {
        return recipes.getAllRecipesFor(type).stream().map(RecipeHolder::value).toList();
    }
}
