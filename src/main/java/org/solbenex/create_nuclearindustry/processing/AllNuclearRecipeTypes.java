/*
 * Registers one recipe serializer and one recipe type for each enum constant under the
 * create_nuclearindustry namespace, both named after the constant in lower case. The constructor
 * only queues the two entries on the deferred registers. register must attach those registers to
 * the mod event bus before getSerializer and getType can resolve. all then lists the loaded
 * recipes of the type through a level's recipe manager.
 */
package org.solbenex.create_nuclearindustry.processing;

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

import org.solbenex.create_nuclearindustry.processing.recipe.AcidLeachingRecipe;
import org.solbenex.create_nuclearindustry.processing.recipe.CentrifugingRecipe;
import org.solbenex.create_nuclearindustry.processing.recipe.ElectrolysisRecipe;
import org.solbenex.create_nuclearindustry.processing.recipe.IrradiationRecipe;
import org.solbenex.create_nuclearindustry.processing.recipe.NuclearProcessingRecipe;
import org.solbenex.create_nuclearindustry.processing.recipe.TargetIrradiationRecipe;

/**
 * The recipe types exposed by the mod. Each entry owns a serializer and a recipe type.
 */
public enum AllNuclearRecipeTypes implements IRecipeTypeInfo {
    CENTRIFUGING(CentrifugingRecipe::new),
    ELECTROLYSIS(ElectrolysisRecipe::new),
    ACID_LEACHING(AcidLeachingRecipe::new),
    IRRADIATION(IrradiationRecipe::new),
    TARGET_IRRADIATION(TargetIrradiationRecipe::new);

    private final ResourceLocation id;
    private final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<?>> serializer;
    private final DeferredHolder<RecipeType<?>, RecipeType<?>> type;

    <R extends StandardProcessingRecipe<?>> AllNuclearRecipeTypes(StandardProcessingRecipe.Factory<R> factory) {
        // Locale.ROOT keeps the lowercasing free of the system locale, so ACID_LEACHING yields
        // acid_leaching for the id and for both registry names.
        String name = name().toLowerCase(Locale.ROOT);
        this.id = ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", name);
        // The suppliers run only when the registry event fires, so the serializer and type objects
        // do not exist before then.
        this.serializer = Registers.SERIALIZERS.register(name, () -> new StandardProcessingRecipe.Serializer<>(factory));
        this.type = Registers.TYPES.register(name, () -> RecipeType.simple(id));
    }

    /**
     * Call this once with the mod bus before registry events fire; otherwise the holders never
     * bind and their get calls cannot resolve.
     */
    public static void register(IEventBus modEventBus) {
        Registers.SERIALIZERS.register(modEventBus);
        Registers.TYPES.register(modEventBus);
    }

    @Override
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public <T extends RecipeSerializer<?>> T getSerializer() {
        // Unchecked cast to whatever serializer type the caller asks for; a wrong target type
        // fails with a ClassCastException at the call site.
        return (T) serializer.get();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, R extends Recipe<I>> RecipeType<R> getType() {
        return (RecipeType<R>) type.get();
    }

    /**
     * Every available recipe of this type for the given level.
     */
    public <R extends NuclearProcessingRecipe> List<RecipeHolder<R>> all(Level level) {
        // Storing getType in a typed local fixes R, so the recipe manager returns holders of the
        // caller's recipe class.
        RecipeType<R> recipeType = getType();
        return level.getRecipeManager().getAllRecipesFor(recipeType);
    }

    /**
     * Enum constants are constructed before the enum's own static fields are initialised, so the
     * registers live in this nested class, which loads on first use from the constructor.
     */
    private static final class Registers {
        private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
                DeferredRegister.create(Registries.RECIPE_SERIALIZER, "create_nuclearindustry");
        private static final DeferredRegister<RecipeType<?>> TYPES =
                DeferredRegister.create(Registries.RECIPE_TYPE, "create_nuclearindustry");
    }
}
