// Stand-in for the host: Create's container screen base; drawing does nothing here.
package com.simibubi.create.foundation.gui.menu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractSimiContainerScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {

	protected AbstractSimiContainerScreen(T container, Inventory inv, Component title) {
		super(container, inv, title);
	}

	protected void setWindowSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	/** The inventory key types into a focused text box instead of closing the screen. */
	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (getFocused() instanceof EditBox && minecraft.options.keyInventory.matches(keyCode, scanCode))
			return false;
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	protected void addRenderableWidgets(AbstractWidget... widgets) {
		for (AbstractWidget widget : widgets)
			addRenderableWidget(widget);
	}

	@Override
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
	}

	/**
	 * Empty in this stub, whereas Create draws tooltips here.
	 */
	protected void renderForeground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
	}
}
