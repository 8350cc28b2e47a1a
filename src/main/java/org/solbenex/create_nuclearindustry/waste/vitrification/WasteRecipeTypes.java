/*
 * Each enum constant registers a processing-recipe serializer built from its factory and a simple
 * recipe type, both under the create_nuclearindustry namespace with the constant's lowercase name.
 * VITRIFICATION, for example, becomes create_nuclearindustry:vitrification. The IRecipeTypeInfo
 * getters return the registered objects, and vitrification lists every loaded recipe of that type
 * for the melter. register must be attached to the mod event bus before getType can resolve.
 */
package org.solbenex.create_nuclearindustry.waste.vitrification;

import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.solbenex.create_nuclearindustry.AllNuclearRecipes;

/**
 * Recipe types of the waste machines, each with its serializer and
 * recipe type registration.
 */
public enum WasteRecipeTypes implements IRecipeTypeInfo {
    VITRIFICATION(VitrificationRecipe::new),
    ;

    /**
     * Kept in a nested class because an enum constructor may not read the enum's own static
     * fields. The holder class is initialized on its first use from the constructor, so TYPES
     * exists when each constant registers.
     */
    private static final class Types {
        private static final DeferredRegister<RecipeType<?>> TYPES = DeferredRegister.create(Registries.RECIPE_TYPE, "create_nuclearindustry");
    }

    private final ResourceLocation id;
    private final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<?>> serializer;
    private final DeferredHolder<RecipeType<?>, RecipeType<?>> type;

    <R extends StandardProcessingRecipe<?>> WasteRecipeTypes(StandardProcessingRecipe.Factory<R> factory) {
        String name = name().toLowerCase(Locale.ROOT);
        this.id = ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", name);
        this.serializer = AllNuclearRecipes.SERIALIZERS.register(name, () -> new StandardProcessingRecipe.Serializer<>(factory));
        // The supplier runs later at registration time, after construction, so this.id is already
        // set.
        this.type = Types.TYPES.register(name, () -> RecipeType.simple(this.id));
    }

    public static void register(IEventBus modEventBus) {
        // Attaches only the recipe type register; the serializers are registered on
        // AllNuclearRecipes.SERIALIZERS.
        Types.TYPES.register(modEventBus);
    }

    @Override
    public ResourceLocation getId() {
        return this.id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends RecipeSerializer<?>> T getSerializer() {
        return (T) this.serializer.get();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <I extends RecipeInput, R extends Recipe<I>> RecipeType<R> getType() {
        return (RecipeType<R>) this.type.get();
    }

    /** All vitrification recipes known to the level's recipe manager. */
    public static List<RecipeHolder<VitrificationRecipe>> vitrification(Level level) {
        // The explicit type arguments let the unchecked cast in getType produce the vitrification
        // recipe type.
        var recipeType = VITRIFICATION.<VitrificationInput, VitrificationRecipe>getType();
        return level.getRecipeManager().getAllRecipesFor(recipeType);
    }
}
