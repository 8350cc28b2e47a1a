// Stand-in for the host: Create's animated blaze burner drawn in JEI; drawing does nothing here.
package com.simibubi.create.compat.jei.category.animations;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import net.minecraft.client.gui.GuiGraphics;

public class AnimatedBlazeBurner {

	public AnimatedBlazeBurner withHeat(BlazeBurnerBlock.HeatLevel heatLevel) {
		return this;
	}

	/**
	 * Draws nothing, unlike Create, which renders the burner.
	 */
	public void draw(GuiGraphics graphics, int xOffset, int yOffset) {
	}
}
