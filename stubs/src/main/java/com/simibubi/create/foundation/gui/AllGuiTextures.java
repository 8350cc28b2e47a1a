// Stand-in for the host: Create's GUI textures; drawing does nothing here.
package com.simibubi.create.foundation.gui;

import net.minecraft.client.gui.GuiGraphics;

public enum AllGuiTextures {

	JEI_SLOT(18, 18),
	JEI_DOWN_ARROW(18, 14),
	JEI_SHADOW(52, 11),
	JEI_LIGHT(52, 11),
	JEI_NO_HEAT_BAR(169, 19),
	JEI_HEAT_BAR(169, 19);

	private final int width;
	private final int height;

	AllGuiTextures(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Draws nothing in this stub, unlike Create, which blits the texture.
	 */
	public void render(GuiGraphics graphics, int x, int y) {
	}
}
