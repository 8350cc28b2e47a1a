/*
 * Defines a special crafting recipe that turns eight pieces of uranium, each at or above the
 * weapons-grade minimum and placed in any slots, into one weapons-grade core. A single scan of the
 * grid serves both matching and assembling. The scan rejects the grid on the first foreign item or
 * under-grade piece, and otherwise returns the lowest enrichment it found. Because `matches` and
 * `assemble` run the same scan, they always agree, and the core takes its enrichment from that
 * scan.
 */
package org.solbenex.create_nuclearindustry.explosive;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearRecipes;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;

/**
 * Weapons-grade uranium core: eight uranium at 90% or more, anywhere in the grid. The core keeps
 * the enrichment of its poorest piece, which is what {@link FissileMaterial#effectiveEnrichment}
 * reads from it.
 */
public class UraniumCoreRecipe extends CustomRecipe {

    /**
     * The scan counts non-empty slots, not items. A slot holding a stack of several uranium still
     * counts as one piece.
     */
    private static final int PIECES = 8;

    public UraniumCoreRecipe(CraftingBookCategory category) {
        super(category);
    }

    /** The lowest enrichment among the grid's pieces, or -1 if the grid is not eight weapons-grade uranium. */
    private static float lowestEnrichment(CraftingInput input) {
        int pieces = 0;
        // Starts at the largest float so that the first piece always becomes the lowest. This
        // starting value is never returned, because at least one piece must have been counted.
        float lowest = Float.MAX_VALUE;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            // Enrichment is read before the item is checked. For a foreign item the value is never
            // used, because the same test rejects the grid.
            float enrichment = UraniumItem.getEnrichment(stack);
            // One wrong item or one piece below the weapons tier rejects the whole grid
            // immediately.
            if (!stack.is(AllNuclearItems.URANIUM.get()) || enrichment < EnrichmentTier.WEAPONS.min()) {
                return -1;
            }
            pieces++;
            lowest = Math.min(lowest, enrichment);
        }
        // Seven pieces, or nine, give -1 even when every piece is valid.
        return pieces == PIECES ? lowest : -1;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // -1 is the only rejection value, so any non-negative result means the grid matched.
        return lowestEnrichment(input) >= 0;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        float enrichment = lowestEnrichment(input);
        // The scan runs again here, and a grid that no longer matches crafts nothing.
        return enrichment < 0 ? ItemStack.EMPTY
                : UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get()), enrichment);
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Eight pieces need at least eight cells. A 3×3 grid passes and a 2×2 grid fails.
        return width * height >= PIECES;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return AllNuclearRecipes.URANIUM_CORE.get();
    }
}
