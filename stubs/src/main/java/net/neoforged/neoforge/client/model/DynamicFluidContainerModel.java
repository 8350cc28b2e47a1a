// Stand-in for the host: fluid container models (bucket tinting).
package net.neoforged.neoforge.client.model;

import net.minecraft.client.color.item.ItemColor;

public class DynamicFluidContainerModel {
	/** Tints layer 1 of a fluid container with the tint of the fluid it holds. */
	public static class Colors implements ItemColor {
	}
}
