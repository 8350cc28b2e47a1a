// Stand-in for the host: texture atlases; sprites are made on first request and kept.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
	public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
	public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");

	private final ResourceLocation location;
	private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

	public TextureAtlas(ResourceLocation location) {
		this.location = location;
	}

	public TextureAtlasSprite getSprite(ResourceLocation name) {
		// Unknown names get a whole-atlas sprite, not Minecraft's missing sprite.
		return sprites.computeIfAbsent(name, n -> new TextureAtlasSprite(location, n, 0, 0, 0F, 1F, 0F, 1F));
	}
}
