/*
 * Holds the recipe serializer register and declares one serializer in it, for UraniumCoreRecipe.
 * The holder fills when the serializer registry event fires after the mod constructor attaches the
 * register.
 */
package org.solbenex.create_nuclearindustry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.solbenex.create_nuclearindustry.explosive.UraniumCoreRecipe;

/**
 * The shared recipe serializer register; recipe families add their serializers to it from their
 * own static initialisers.
 */
public final class AllNuclearRecipes {

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "create_nuclearindustry");

    /**
     * SimpleCraftingRecipeSerializer needs only a constructor taking the crafting category, so
     * this recipe's data carries nothing beyond that category.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<UraniumCoreRecipe>> URANIUM_CORE =
            SERIALIZERS.register("weapons_grade_uranium_core",
                    () -> new SimpleCraftingRecipeSerializer<>(UraniumCoreRecipe::new));

    private AllNuclearRecipes() {
    }
}
