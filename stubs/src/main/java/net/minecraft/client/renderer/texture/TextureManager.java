// Stand-in for the host: the texture manager; it keeps the textures registered with it.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
	private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

	public void register(ResourceLocation id, AbstractTexture texture) {
		AbstractTexture old = textures.put(id, texture);
		if (old != null && old != texture)
			old.close();
	}

	public void release(ResourceLocation id) {
		AbstractTexture old = textures.remove(id);
		if (old != null)
			old.close();
	}

	public TextureAtlas getAtlas(ResourceLocation id) {
		AbstractTexture texture = textures.get(id);
		if (texture instanceof TextureAtlas atlas)
			return atlas;
		TextureAtlas atlas = new TextureAtlas(id);
		textures.put(id, atlas);
		return atlas;
	}
}
