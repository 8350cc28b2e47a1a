/*
 * Builds JEI recipe categories for the Acid Leaching and Irradiation fan treatments, then
 * registers their recipes and catalysts. JEI has to call registerCategories first, because it
 * creates the category objects held in static fields. registerRecipes and registerRecipeCatalysts
 * then use those objects, and skip any that is still null. Each category reads its recipes through
 * a supplier from the client level's recipe manager, so the list is empty when no level is loaded.
 * Icons pair Create's propeller with the phase's item, and the catalyst shown is an encased fan
 * renamed for that phase.
 */
package org.solbenex.create_nuclearindustry.fuelcycle.jei;

import com.simibubi.create.compat.jei.DoubleItemIcon;
import com.simibubi.create.compat.jei.EmptyBackground;
import com.simibubi.create.compat.jei.category.CreateRecipeCategory;

import java.util.List;
import java.util.function.Supplier;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.processing.recipe.AcidLeachingRecipe;
import org.solbenex.create_nuclearindustry.processing.recipe.IrradiationRecipe;

/**
 * JEI integration for the fuel-cycle fan processing: the two fan
 * recipe categories (Acid Leaching, Irradiation).
 */
public final class FuelCycleJei {
    /**
     * This JEI type identifies the acid category: the category is built with it and the acid
     * bucket catalyst is added under it.
     */
    public static final RecipeType<RecipeHolder<AcidLeachingRecipe>> ACID_LEACHING =
            RecipeType.createRecipeHolderType(id("fan_acid_leaching"));
    public static final RecipeType<RecipeHolder<IrradiationRecipe>> IRRADIATION =
            RecipeType.createRecipeHolderType(id("fan_irradiation"));

    /**
     * Both fields stay null until registerCategories runs, which is why the later registration
     * steps check them.
     */
    private static FanTreatmentCategories.AcidLeaching acidLeaching;
    private static FanTreatmentCategories.Irradiation irradiation;

    private FuelCycleJei() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }

    public static void registerCategories(IRecipeCategoryRegistration registration) {
        // The icon draws a propeller with a sulfuric acid bucket. Recipes come lazily from the
        // ACID_LEACHING recipe type, and the only catalyst listed is the fan named
        // "fan_acid_leaching".
        acidLeaching = new FanTreatmentCategories.AcidLeaching(new CreateRecipeCategory.Info<>(
                ACID_LEACHING,
                Component.translatable("jei.create_nuclearindustry.category.fan_acid_leaching"),
                new EmptyBackground(178, 72),
                new DoubleItemIcon(FuelCycleJei::propeller,
                        () -> new ItemStack(AllNuclearFluids.SULFURIC_ACID_BUCKET.get())),
                () -> recipes(AllNuclearRecipeTypes.ACID_LEACHING),
                List.of(fan("fan_acid_leaching"))));

        // Built the same way as the acid category, with the irradiation source item as the second
        // icon and the IRRADIATION recipe type as the recipe source.
        irradiation = new FanTreatmentCategories.Irradiation(new CreateRecipeCategory.Info<>(
                IRRADIATION,
                Component.translatable("jei.create_nuclearindustry.category.fan_irradiation"),
                new EmptyBackground(178, 72),
                new DoubleItemIcon(FuelCycleJei::propeller,
                        () -> new ItemStack(FuelCycleRegistry.IRRADIATION_SOURCE_ITEM.get())),
                () -> recipes(AllNuclearRecipeTypes.IRRADIATION),
                List.of(fan("fan_irradiation"))));

        registration.addRecipeCategories(acidLeaching, irradiation);
    }

    public static void registerRecipes(IRecipeRegistration registration) {
        // If registerCategories has not run, a null category is skipped and adds no recipes, so no
        // exception is thrown.
        if (acidLeaching != null) acidLeaching.registerRecipes(registration);
        if (irradiation != null) irradiation.registerRecipes(registration);
    }

    public static void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        if (acidLeaching != null) acidLeaching.registerCatalysts(registration);
        if (irradiation != null) irradiation.registerCatalysts(registration);
        // Show the acid bucket and the irradiation source as catalysts of their categories.
        registration.addRecipeCatalyst(
                new ItemStack(AllNuclearFluids.SULFURIC_ACID_BUCKET.get()), ACID_LEACHING);
        registration.addRecipeCatalyst(new ItemStack(FuelCycleRegistry.IRRADIATION_SOURCE_ITEM.get()), IRRADIATION);
    }

    /**
     * R is inferred from the caller, for example AcidLeachingRecipe for the acid category, so one
     * helper serves both categories.
     */
    private static <R extends Recipe<SingleRecipeInput>> List<RecipeHolder<R>> recipes(AllNuclearRecipeTypes type) {
        Level level = Minecraft.getInstance().level;
        // With no client level, for instance before a world is joined, this returns an empty list
        // instead of dereferencing null.
        if (level == null) return List.of();
        net.minecraft.world.item.crafting.RecipeType<R> recipeType = type.getType();
        return level.getRecipeManager().getAllRecipesFor(recipeType);
    }

    /**
     * Create's propeller is looked up by id each time the icon supplier is called, not once when
     * the class loads.
     */
    private static ItemStack propeller() {
        return new ItemStack(BuiltInRegistries.ITEM
                .get(ResourceLocation.fromNamespaceAndPath("create", "propeller")));
    }

    /** Encased-fan catalyst named for the given phase. */
    private static Supplier<ItemStack> fan(String name) {
        // Each call builds a new stack. For "fan_acid_leaching" the name key is
        // "create_nuclearindustry.recipe.fan_acid_leaching.fan".
        return () -> {
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM
                    .get(ResourceLocation.fromNamespaceAndPath("create", "encased_fan")));
            // Minecraft draws custom names in italics, so italics are turned off here and the
            // fan's label reads like a normal item name.
            stack.set(DataComponents.CUSTOM_NAME,
                    Component.translatable("create_nuclearindustry.recipe." + name + ".fan")
                            .withStyle(style -> style.withItalic(false)));
            return stack;
        };
    }
}
