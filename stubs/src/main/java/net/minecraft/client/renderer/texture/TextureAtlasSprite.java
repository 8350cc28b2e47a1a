// Stand-in for the host: atlas sprites; a sprite keeps its name and its place on the atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
	private final float u0;
	private final float u1;
	private final float v0;
	private final float v1;

	/**
	 * Keeps only the UVs; Minecraft's sprite also keeps atlas, name and position.
	 */
	public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name, int x, int y, float u0, float u1,
			float v0, float v1) {
		this.u0 = u0;
		this.u1 = u1;
		this.v0 = v0;
		this.v1 = v1;
	}

	public float getU0() {
		return u0;
	}

	public float getU1() {
		return u1;
	}

	public float getV0() {
		return v0;
	}

	public float getV1() {
		return v1;
	}

	public float getU(float fraction) {
		return u0 + (u1 - u0) * fraction;
	}

	public float getV(float fraction) {
		return v0 + (v1 - v0) * fraction;
	}
}
