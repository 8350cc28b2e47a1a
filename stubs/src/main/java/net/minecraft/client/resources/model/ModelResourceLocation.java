// Stand-in for the host: model ids.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
	@Override
	public String toString() {
		return id + "#" + variant;
	}
}
