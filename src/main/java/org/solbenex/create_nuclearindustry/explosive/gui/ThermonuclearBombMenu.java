/*
 * Lays out the thermonuclear bomb's slots on both sides. The constructor adds one PartSlot per
 * bomb inventory slot, placed by slotX according to the part its index maps to, then the 27
 * main-inventory slots and the 9 hotbar slots. On the client, fromNetwork reads the bomb's
 * position from the buffer and looks up the block entity. If it is not a thermonuclear bomb, bomb
 * is null and only the player slots exist. quickMoveStack moves shift-clicked items between the
 * bomb slots and the player inventory, and the block entity's isValidInSlot gates what each bomb
 * slot will take.
 */
package org.solbenex.create_nuclearindustry.explosive.gui;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.explosive.blockentity.ThermonuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * Server/client container for the thermonuclear bomb: 1 primary + 4 secondary +
 * 2 tamper slots, with each slot's part fixed by its index. The block entity
 * decides what each slot accepts.
 */
public class ThermonuclearBombMenu extends AbstractContainerMenu {

    /**
     * Slot coordinates relative to the panel's top-left. ThermonuclearBombScreen reads the same
     * constants to draw wells beneath the slots.
     */
    public static final int SLOT_Y = 104;
    public static final int PRIMARY_X = 14;
    public static final int SECONDARY_X = 44;
    public static final int TAMPER_X = 128;
    public static final int INVENTORY_Y = 144;
    public static final int HOTBAR_Y = 202;

    /**
     * Null when the looked-up block entity was not a thermonuclear bomb; the constructor and
     * quickMoveStack then treat the bomb as having no slots.
     */
    private final ThermonuclearBombBlockEntity bomb;
    private final BlockPos bombPos;

    public static ThermonuclearBombMenu fromNetwork(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        ThermonuclearBombBlockEntity bomb = inventory.player.level().getBlockEntity(pos)
                instanceof ThermonuclearBombBlockEntity entity ? entity : null;
        return new ThermonuclearBombMenu(containerId, inventory, bomb, pos);
    }

    public ThermonuclearBombMenu(int containerId, Inventory inventory, ThermonuclearBombBlockEntity bomb, BlockPos bombPos) {
        super(ExplosiveRegistry.THERMONUCLEAR_BOMB_MENU.get(), containerId);
        this.bomb = bomb;
        this.bombPos = bombPos;
        if (bomb != null) {
            for (int i = 0; i < ThermonuclearBombBlockEntity.SLOTS; i++) {
                addSlot(new PartSlot(bomb, i, slotX(i), SLOT_Y));
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main-inventory indices start at 9 because 0–8 are the hotbar; rows are 18 px
                // apart.
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, HOTBAR_Y));
        }
    }

    /**
     * Spaces slots of one part 18 px apart from that part's base x. For example, the second
     * secondary slot (index - FIRST_SECONDARY_SLOT = 1) gets x = 44 + 18 = 62.
     */
    public static int slotX(int index) {
        return switch (ThermonuclearBombBlockEntity.part(index)) {
            case PRIMARY -> PRIMARY_X;
            case SECONDARY -> SECONDARY_X + (index - ThermonuclearBombBlockEntity.FIRST_SECONDARY_SLOT) * 18;
            case TAMPER -> TAMPER_X + (index - ThermonuclearBombBlockEntity.FIRST_TAMPER_SLOT) * 18;
        };
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Menu slots below bombSlots belong to the bomb and the rest to the player; with no bomb
        // the offset is 0, so every slot is a player slot.
        int bombSlots = bomb != null ? ThermonuclearBombBlockEntity.SLOTS : 0;

        if (index < bombSlots) {
            // Moving out of the bomb searches the player slots from the end, so the hotbar, added
            // last, is tried before the main inventory.
            if (!moveItemStackTo(stack, bombSlots, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (bomb == null || !bomb.isValidCharge(stack)) {
            return ItemStack.EMPTY;
        } else {
            boolean moved = false;
            // Tries each bomb slot that accepts the stack, stopping once the stack is used up;
            // moved records whether any slot took at least part of it.
            for (int i = 0; i < bombSlots && !stack.isEmpty(); i++) {
                if (bomb.isValidInSlot(i, stack)) {
                    moved |= moveItemStackTo(stack, i, i + 1, false);
                }
            }
            if (!moved) {
                return ItemStack.EMPTY;
            }
        }
        // Clears the source slot when fully moved, otherwise sets the remainder back, so the bomb's
        // handler learns of the change and the remaining count is saved.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.set(stack);
        }
        // Returns a copy of the stack as it was before the move, rather than EMPTY, to show that
        // something moved.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return ServerPayloadGuard.stillValid(bomb, player);
    }

    public ThermonuclearBombBlockEntity getBomb() {
        return bomb;
    }

    public BlockPos getBombPos() {
        return bombPos;
    }

    /**
     * Bomb-inventory slot that refuses any stack the block entity does not accept at its index.
     * moveItemStackTo also checks mayPlace, so shift-moves obey the same rule as clicks.
     */
    private static class PartSlot extends SlotItemHandler {

        private final ThermonuclearBombBlockEntity bomb;
        private final int index;

        private PartSlot(ThermonuclearBombBlockEntity bomb, int index, int x, int y) {
            super(bomb.getInventory(), index, x, y);
            this.bomb = bomb;
            this.index = index;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return bomb.isValidInSlot(index, stack);
        }
    }
}
