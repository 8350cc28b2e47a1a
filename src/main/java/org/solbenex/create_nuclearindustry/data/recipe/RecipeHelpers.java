/*
 * Builds ItemStacks whose enrichment is preset to a tier's nominal value, for recipe providers
 * that need tier-specific results.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;

/** Shared helpers for the recipe-data providers. */
final class RecipeHelpers {
    /**
     * Static helpers only, so the class is never instantiated.
     */
    private RecipeHelpers() {}

    static ItemStack enriched(ItemLike item, EnrichmentTier tier) {
        return enriched(item, tier, 1);
    }

    /**
     * The count goes straight to the ItemStack. The enrichment is then written through
     * UraniumItem.setEnrichment with tier.nominal().
     */
    static ItemStack enriched(ItemLike item, EnrichmentTier tier, int count) {
        ItemStack stack = new ItemStack(item, count);
        UraniumItem.setEnrichment(stack, tier.nominal());
        return stack;
    }
}
