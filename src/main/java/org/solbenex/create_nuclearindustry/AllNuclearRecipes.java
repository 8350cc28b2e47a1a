package org.solbenex.create_nuclearindustry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The shared recipe serializer register; recipe families add their serializers to it from their
 * own static initialisers.
 */
public final class AllNuclearRecipes {

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "create_nuclearindustry");

    private AllNuclearRecipes() {
    }
}
