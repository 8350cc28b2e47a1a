package org.solbenex.create_nuclearindustry.processing.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/** The thing a nuclear machine works on: an item and a fluid, either of which may be empty. */
public record ProcessingInput(ItemStack item, FluidStack fluid) implements RecipeInput {

    @Override
    public ItemStack getItem(int index) {
        // Only slot 0 holds anything; every other index reads as EMPTY.
        return index == 0 ? item : ItemStack.EMPTY;
    }

    @Override
    public int size() {
        // The fluid is not a slot, so the size stays 1 even when a fluid is present.
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Empty only when both the item and the fluid are empty, so a fluid-only input still
        // counts.
        return item.isEmpty() && fluid.isEmpty();
    }
}
