/*
 * Wraps a list of stacks as a RecipeInput, answering size and index reads straight from the list
 * in slot order.
 */
package org.solbenex.create_nuclearindustry.waste.vitrification;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/** The melter's input slots, in slot order, as a vitrification recipe sees them. */
public record VitrificationInput(List<ItemStack> items) implements RecipeInput {

    @Override
    public ItemStack getItem(int index) {
        // Indexes past the slots read as EMPTY.
        return index >= 0 && index < items.size() ? items.get(index) : ItemStack.EMPTY;
    }

    @Override
    public int size() {
        // The size is the list's own, so a recipe sees exactly as many slots as were given.
        return items.size();
    }
}
