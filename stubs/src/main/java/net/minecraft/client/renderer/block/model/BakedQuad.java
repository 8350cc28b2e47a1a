// Stand-in for the host: baked quads.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {

	/**
	 * Keeps none of its arguments; the game's quad stores them and returns them through getters.
	 */
	public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade,
			boolean hasAmbientOcclusion) {
	}

	public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
		this(vertices, tintIndex, direction, sprite, shade, true);
	}
}
