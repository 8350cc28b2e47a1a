package org.solbenex.create_nuclearindustry.integration.jei;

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

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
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
 * on every item and fluid that {@link PlantJeiInfo} lists.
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
        for (PlantJeiInfo.Page page : PlantJeiInfo.pages()) {
            Component text = Component.translatable(page.key());
            for (ItemStack stack : page.items()) {
                registration.addItemStackInfo(stack, text);
            }
            for (FluidStack fluid : page.fluids()) {
                registration.addIngredientInfo(fluid, NeoForgeTypes.FLUID_STACK, text);
            }
        }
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
