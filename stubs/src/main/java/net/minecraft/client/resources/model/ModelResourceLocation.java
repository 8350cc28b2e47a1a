// Stand-in for the host: model ids.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
	public static final String INVENTORY_VARIANT = "inventory";
	public static final String STANDALONE_VARIANT = "standalone";

	@Override
	public String toString() {
		return id + "#" + variant;
	}
}
