/*
 * Slotless menu that carries only the centre position: the server passes it to the constructor,
 * and fromNetwork rebuilds it on the client from the position written when the menu opens.
 * stillValid closes the menu once the centre no longer holds the table's block entity, that block
 * entity's near check fails for the player, or any of the nine cells stops matching.
 */
package org.solbenex.create_nuclearindustry.missile.holo;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** Slotless menu of the holo table, bound to the table's centre position. */
public class HoloTableMenu extends AbstractContainerMenu {

    public final BlockPos centre;

    public HoloTableMenu(int id, Inventory inventory, BlockPos centre) {
        super(HoloRegistry.MENU.get(), id);
        this.centre = centre;
    }

    public static HoloTableMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        return new HoloTableMenu(id, inventory, buf.readBlockPos());
    }

    @Override
    public boolean stillValid(Player player) {
        return player.level().getBlockEntity(centre) instanceof HoloTableBlockEntity table
                && table.near(player) && HoloTable.intact(player.level(), centre);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots, shift-clicking never moves an item.
        return ItemStack.EMPTY;
    }
}
