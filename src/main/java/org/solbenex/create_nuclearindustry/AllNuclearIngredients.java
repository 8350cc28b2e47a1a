/*
 * Queues one custom ingredient type, whose codec reads and writes the ingredient in recipe files
 * under the id create_nuclearindustry:min_enrichment.
 */
package org.solbenex.create_nuclearindustry;

import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.solbenex.create_nuclearindustry.enrichment.recipe.MinEnrichmentIngredient;

/** The shared custom ingredient register. */
public final class AllNuclearIngredients {

    /**
     * Like the other registers, this one must be attached to the mod event bus before the
     * ingredient type can be used in recipes.
     */
    public static final DeferredRegister<IngredientType<?>> INGREDIENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.INGREDIENT_TYPES, "create_nuclearindustry");

    /** Matches uranium of at least a given enrichment. */
    public static final DeferredHolder<IngredientType<?>, IngredientType<MinEnrichmentIngredient>> MIN_ENRICHMENT =
            INGREDIENT_TYPES.register("min_enrichment", () -> new IngredientType<>(MinEnrichmentIngredient.CODEC));

    private AllNuclearIngredients() {
    }
}
