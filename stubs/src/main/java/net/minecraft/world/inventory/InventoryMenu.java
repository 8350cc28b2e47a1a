// Stand-in for the host: Minecraft's InventoryMenu (the player's own inventory menu).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
	public InventoryMenu(Inventory inventory, boolean active, Player owner) {
		super(null, 0);
		// Menu slot i is inventory slot i here; Minecraft's menu puts crafting slots first.
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			addSlot(new Slot(inventory, i, 0, 0));
		}
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return ItemStack.EMPTY;
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}
}
