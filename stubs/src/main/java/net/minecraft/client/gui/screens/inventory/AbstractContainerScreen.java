// Stand-in for the host: container screens. They keep menu, title and layout fields; drawing does nothing.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
	protected int imageWidth = 176;
	protected int imageHeight = 166;
	protected int titleLabelX;
	protected int titleLabelY;
	protected int inventoryLabelX;
	protected int inventoryLabelY;
	protected final T menu;
	protected final Component playerInventoryTitle;
	protected Slot hoveredSlot;
	protected int leftPos;
	protected int topPos;

	public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
		super(title);
		this.menu = menu;
		this.playerInventoryTitle = Component.translatable("container.inventory");
		this.titleLabelX = 8;
		this.titleLabelY = 6;
		this.inventoryLabelX = 8;
		this.inventoryLabelY = imageHeight - 94;
	}

	@Override
	protected void init() {
		leftPos = (width - imageWidth) / 2;
		topPos = (height - imageHeight) / 2;
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		graphics.pose().pushPose();
		graphics.pose().translate(leftPos, topPos, 0.0F);
		hoveredSlot = null;
		for (Slot slot : menu.slots) {
			renderSlot(graphics, slot);
			if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY))
				hoveredSlot = slot;
		}
		renderLabels(graphics, mouseX, mouseY);
		graphics.pose().popPose();
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		renderBg(graphics, partialTick, mouseX, mouseY);
	}

	protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
		graphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
		graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
	}

	protected void renderSlot(GuiGraphics graphics, Slot slot) {
	}

	protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
		if (hoveredSlot != null && hoveredSlot.hasItem())
			graphics.renderTooltip(font, hoveredSlot.getItem(), mouseX, mouseY);
	}

	/** The tooltip lines of a stack shown in this screen: its name. */
	protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
		// This stub gives only the name, while the real screen returns the stack's full tooltip
		// lines.
		return List.of(stack.getHoverName());
	}

	protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
		double relX = mouseX - leftPos;
		double relY = mouseY - topPos;
		return relX >= x - 1 && relX < x + width + 1 && relY >= y - 1 && relY < y + height + 1;
	}

	protected void containerTick() {
	}

	/** A key the focused element leaves: the inventory key closes the screen, a hotbar key swaps the hovered slot. */
	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (super.keyPressed(keyCode, scanCode, modifiers))
			return true;
		if (minecraft.options.keyInventory.matches(keyCode, scanCode)) {
			onClose();
			return true;
		}
		// This stub does not handle the pick-block and drop keys on a hovered slot. The real
		// screen handles both, and there a key that reaches this point is always reported as
		// handled.
		return checkHotbarKeyPressed(keyCode, scanCode);
	}

	protected boolean checkHotbarKeyPressed(int keyCode, int scanCode) {
		if (menu.getCarried().isEmpty() && hoveredSlot != null) {
			if (minecraft.options.keySwapOffhand.matches(keyCode, scanCode)) {
				slotClicked(hoveredSlot, hoveredSlot.index, 40, ClickType.SWAP);
				return true;
			}
			for (int i = 0; i < 9; i++) {
				if (minecraft.options.keyHotbarSlots[i].matches(keyCode, scanCode)) {
					slotClicked(hoveredSlot, hoveredSlot.index, i, ClickType.SWAP);
					return true;
				}
			}
		}
		return false;
	}

	/** The host has no menu click path: the click goes no further. */
	protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	public int getGuiLeft() {
		return leftPos;
	}

	public int getGuiTop() {
		return topPos;
	}
}
