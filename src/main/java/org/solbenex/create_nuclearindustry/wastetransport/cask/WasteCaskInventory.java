/*
 * Holds the slots of one cask block; each insert is checked by WasteCargo against the current game
 * time taken from the clock, and every content change runs a replaceable callback, which points at
 * the block entity or, once mounted, at the storage's dirty flag.
 */
package org.solbenex.create_nuclearindustry.wastetransport.cask;

import java.util.function.LongSupplier;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.solbenex.create_nuclearindustry.wastetransport.WasteCargo;

public class WasteCaskInventory extends ItemStackHandler {

    private final LongSupplier clock;
    private Runnable onChange;

    public WasteCaskInventory(int slots, LongSupplier clock, Runnable onChange) {
        super(slots);
        this.clock = clock;
        this.onChange = onChange;
    }

    /**
     * Builds a detached copy with the same slot count and copied stacks, a clock of -1 and a
     * callback that does nothing.
     */
    public static WasteCaskInventory copyOf(IItemHandler source) {
        WasteCaskInventory copy = new WasteCaskInventory(source.getSlots(), () -> -1, () -> {
        });
        for (int slot = 0; slot < source.getSlots(); slot++) {
            copy.setStackInSlot(slot, source.getStackInSlot(slot).copy());
        }
        return copy;
    }

    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return WasteCargo.acceptsItem(stack, clock.getAsLong());
    }

    @Override
    protected void onContentsChanged(int slot) {
        onChange.run();
    }
}
