// Stand-in for the host: NeoForge's menu slot backed by an item handler.
package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final IItemHandler itemHandler;
    private final int index;

    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(new SimpleContainer(0), index, xPosition, yPosition);
        this.itemHandler = itemHandler;
        this.index = index;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && itemHandler.isItemValid(index, stack);
    }

    @Override
    public ItemStack getItem() {
        return itemHandler.getStackInSlot(index);
    }

    @Override
    public void set(ItemStack stack) {
        ((IItemHandlerModifiable) itemHandler).setStackInSlot(index, stack);
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        return itemHandler.getSlotLimit(index);
    }

    /** As NeoForge asks it: the slot is emptied for a simulated insert of a full stack, then refilled. */
    @Override
    public int getMaxStackSize(ItemStack stack) {
        // Casts without checking, so a handler that is not modifiable throws ClassCastException
        // here, whereas NeoForge falls back to a plain simulated insert for such handlers.
        IItemHandlerModifiable handler = (IItemHandlerModifiable) itemHandler;
        ItemStack current = itemHandler.getStackInSlot(index);
        handler.setStackInSlot(index, ItemStack.EMPTY);
        ItemStack remainder = itemHandler.insertItem(index, stack.copyWithCount(stack.getMaxStackSize()), true);
        handler.setStackInSlot(index, current);
        return stack.getMaxStackSize() - remainder.getCount();
    }

    @Override
    public boolean mayPickup(Player player) {
        return !itemHandler.extractItem(index, 1, true).isEmpty();
    }

    @Override
    public ItemStack remove(int amount) {
        return itemHandler.extractItem(index, amount, false);
    }
}
