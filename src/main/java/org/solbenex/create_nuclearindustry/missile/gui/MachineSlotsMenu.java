/*
 * Base menu that lays out a machine's slots ahead of the player's 36 inventory slots and handles
 * shift-click between the two groups. A subclass adds its machine slots first, passes their count
 * to the constructor, then calls addPlayerSlots. quickMoveStack depends on that order and treats
 * every index below machineSlots as the machine's.
 */
package org.solbenex.create_nuclearindustry.missile.gui;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A menu with a machine's slots over the player inventory, shared by the launch pad and the
 * interceptor battery: shift-click moves a stack between the machine's slots and the player's.
 */
public abstract class MachineSlotsMenu extends AbstractContainerMenu {

    /** Machine slots come first, then the player's; zero machine slots when the machine is missing. */
    private final int machineSlots;

    /**
     * machineSlots must equal the number of slots the subclass adds before the player slots; if
     * they differ, shift-click sends stacks to the wrong group.
     */
    protected MachineSlotsMenu(MenuType<?> type, int id, int machineSlots) {
        super(type, id);
        this.machineSlots = machineSlots;
    }

    protected int machineSlots() {
        return machineSlots;
    }

    /** The player's three inventory rows from {@code inventoryY} and the hotbar at {@code hotbarY}. */
    protected void addPlayerSlots(Inventory inventory, int x, int inventoryY, int hotbarY) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory starts at index 9 because 0-8 are the hotbar, which is added
                // after it.
                addSlot(new Slot(inventory, column + row * 9 + 9, x + column * 18, inventoryY + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, x + column * 18, hotbarY));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // The copy is returned so that the caller sees what the slot held before the move.
        // Returning EMPTY whenever nothing could move ends the transfer.
        ItemStack original = stack.copy();
        if (index < machineSlots) {
            // Machine slots empty into the player slots, trying from the end first.
            if (!moveItemStackTo(stack, machineSlots, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, machineSlots, false)) {
            return ItemStack.EMPTY;
        }
        // Clears the source slot when fully moved, otherwise sets the remainder back, so a machine's
        // handler learns of the change and the remaining count is saved.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.set(stack);
        return original;
    }
}
