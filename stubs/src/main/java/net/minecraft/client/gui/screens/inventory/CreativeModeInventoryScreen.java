// Stand-in for the host: the creative inventory screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.client.gui.GuiGraphics;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
	private static CreativeModeTab selectedTab;

	public CreativeModeInventoryScreen(ItemPickerMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.imageWidth = 195;
		this.imageHeight = 136;
	}

	public CreativeModeTab getSelectedTab() {
		// Always null in this stub, since nothing sets selectedTab, while the real screen starts
		// on its default tab.
		return selectedTab;
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
	}

	/** The menu of the creative screen: a grid of item rows scrolled by a fraction. */
	public static class ItemPickerMenu extends AbstractContainerMenu {

		public ItemPickerMenu(Player player) {
			super(null, 0);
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
}
