// Stand-in for the host: Create's JEI icon of two items; drawing does nothing here.
package com.simibubi.create.compat.jei;

import java.util.function.Supplier;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public class DoubleItemIcon implements IDrawable {

	public DoubleItemIcon(Supplier<ItemStack> primary, Supplier<ItemStack> secondary) {
	}

	@Override
	public int getWidth() {
		return 18;
	}

	@Override
	public int getHeight() {
		return 18;
	}

	/**
	 * Draws nothing and ignores both stacks, unlike Create, which renders the two items.
	 */
	@Override
	public void draw(GuiGraphics graphics, int xOffset, int yOffset) {
	}
}
