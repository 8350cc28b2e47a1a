/*
 * Builds the bomb's container on both sides. The server passes in the block entity directly, and
 * the client finds it again from the position the server wrote. Charge slots come first and ask
 * the block entity what they accept. Shift-clicking a player stack is blocked unless the bomb
 * takes it as a charge.
 */
package org.solbenex.create_nuclearindustry.explosive.gui;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;
import org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.missile.gui.MachineSlotsMenu;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * Server/client container for the nuclear and the dirty bomb: three charge slots, whose contents
 * the block entity decides, above the player's inventory.
 */
public class NuclearBombMenu extends MachineSlotsMenu {

    /** The three recesses NuclearBombScreen draws: x 62, 84 and 106 at y 100. */
    public static final int SLOT_X = 62;
    /**
     * The slots sit at x = 62, 84 and 106: SLOT_X + i × 22.
     */
    public static final int SLOT_SPACING = 22;
    public static final int SLOT_Y = 100;
    public static final int INVENTORY_Y = 128;
    public static final int HOTBAR_Y = 186;

    /**
     * Null when the position holds no bomb. The menu then has no charge slots.
     */
    private final @Nullable NuclearBombBlockEntity bomb;
    /**
     * The position is kept even without a bomb, so it is always available from `getBombPos`.
     */
    private final BlockPos bombPos;

    /**
     * The client rebuilds the menu from the bomb position written by the server; the bomb is null
     * if that position holds no bomb entity.
     */
    public static NuclearBombMenu fromNetwork(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads the position that `NuclearBombBlock` wrote when it opened the menu.
        BlockPos pos = buf.readBlockPos();
        NuclearBombBlockEntity bomb = inventory.player.level().getBlockEntity(pos)
                instanceof NuclearBombBlockEntity entity ? entity : null;
        return new NuclearBombMenu(containerId, inventory, bomb, pos);
    }

    public NuclearBombMenu(int containerId, Inventory inventory, @Nullable NuclearBombBlockEntity bomb, BlockPos bombPos) {
        // With no bomb, the slot count is 0. The loop below then never builds a `ChargeSlot`,
        // which would call `getInventory` on a null bomb.
        super(AllNuclearGUIs.NUCLEAR_BOMB_MENU.get(), containerId, bomb != null ? NuclearBombBlockEntity.SLOTS : 0);
        this.bomb = bomb;
        this.bombPos = bombPos;
        // Charge slots come first, only when there is a bomb; the player slots follow.
        for (int i = 0; i < machineSlots(); i++) {
            addSlot(new ChargeSlot(bomb, i, SLOT_X + i * SLOT_SPACING, SLOT_Y));
        }
        // The player slots start at x 8, below the charge slots.
        addPlayerSlots(inventory, 8, INVENTORY_Y, HOTBAR_Y);
    }

    /** A player stack goes to the charge slots only if the bomb takes it as a charge. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Indices from `machineSlots()` upward are player slots. Moves out of the charge slots
        // always go to `super`.
        if (index >= machineSlots() && (bomb == null || !bomb.isValidCharge(slots.get(index).getItem()))) {
            return ItemStack.EMPTY;
        }
        return super.quickMoveStack(player, index);
    }

    @Override
    public boolean stillValid(Player player) {
        // Validity is decided by the shared guard for this bomb and player.
        return ServerPayloadGuard.stillValid(bomb, player);
    }

    public @Nullable NuclearBombBlockEntity getBomb() {
        return bomb;
    }

    public BlockPos getBombPos() {
        return bombPos;
    }

    /**
     * A slot backed by the bomb's item handler at one index.
     */
    private static class ChargeSlot extends SlotItemHandler {

        private final NuclearBombBlockEntity bomb;
        private final int index;

        private ChargeSlot(NuclearBombBlockEntity bomb, int index, int x, int y) {
            super(bomb.getInventory(), index, x, y);
            this.bomb = bomb;
            this.index = index;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Placement asks the block entity. For a nuclear bomb these are cores, and for a dirty
            // bomb radiological material.
            return bomb.isValidInSlot(index, stack);
        }
    }
}
