// Stand-in for the host: item model overrides.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
	public static final ItemOverrides EMPTY = new ItemOverrides();
}
