// Stand-in for the host: Create's animated blaze burner drawn in JEI; drawing does nothing here.
package com.simibubi.create.compat.jei.category.animations;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import net.minecraft.client.gui.GuiGraphics;

public class AnimatedBlazeBurner {

	private BlazeBurnerBlock.HeatLevel heatLevel = BlazeBurnerBlock.HeatLevel.NONE;

	public AnimatedBlazeBurner withHeat(BlazeBurnerBlock.HeatLevel heatLevel) {
		this.heatLevel = heatLevel;
		return this;
	}

	public BlazeBurnerBlock.HeatLevel getHeatLevel() {
		return heatLevel;
	}

	public void draw(GuiGraphics graphics, int xOffset, int yOffset) {
	}
}
