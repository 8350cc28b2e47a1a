// Stand-in for the host: texture materials (an atlas and a texture on it).
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class Material {
	private final ResourceLocation atlasLocation;
	private final ResourceLocation texture;

	public Material(ResourceLocation atlasLocation, ResourceLocation texture) {
		this.atlasLocation = atlasLocation;
		this.texture = texture;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Material material && atlasLocation.equals(material.atlasLocation)
				&& texture.equals(material.texture);
	}

	@Override
	public int hashCode() {
		return 31 * atlasLocation.hashCode() + texture.hashCode();
	}
}
