// Stand-in for the host: quad baking; the four vertices added become one quad.
package net.neoforged.neoforge.client.model.pipeline;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class QuadBakingVertexConsumer implements VertexConsumer {
	private static final int STRIDE = 8;

	private int[] data = new int[STRIDE * 4];
	private int vertexIndex = -1;
	/**
	 * Always -1 here, as this stub has no setTintIndex, unlike NeoForge.
	 */
	private int tintIndex = -1;
	private Direction direction = Direction.DOWN;
	private TextureAtlasSprite sprite;
	private boolean shade;
	private boolean hasAmbientOcclusion;

	@Override
	public VertexConsumer addVertex(float x, float y, float z) {
		vertexIndex++;
		int base = vertexIndex * STRIDE;
		data[base] = Float.floatToRawIntBits(x);
		data[base + 1] = Float.floatToRawIntBits(y);
		data[base + 2] = Float.floatToRawIntBits(z);
		return this;
	}

	@Override
	public VertexConsumer setColor(int red, int green, int blue, int alpha) {
		data[vertexIndex * STRIDE + 3] = (alpha & 255) << 24 | (blue & 255) << 16 | (green & 255) << 8 | red & 255;
		return this;
	}

	@Override
	public VertexConsumer setUv(float u, float v) {
		data[vertexIndex * STRIDE + 4] = Float.floatToRawIntBits(u);
		data[vertexIndex * STRIDE + 5] = Float.floatToRawIntBits(v);
		return this;
	}

	@Override
	public VertexConsumer setUv1(int u, int v) {
		return this;
	}

	@Override
	public VertexConsumer setUv2(int u, int v) {
		data[vertexIndex * STRIDE + 6] = (u & 0xFFFF) | (v & 0xFFFF) << 16;
		return this;
	}

	@Override
	public VertexConsumer setNormal(float x, float y, float z) {
		data[vertexIndex * STRIDE + 7] = ((int) (x * 127) & 255) | ((int) (y * 127) & 255) << 8
				| ((int) (z * 127) & 255) << 16;
		return this;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public void setSprite(TextureAtlasSprite sprite) {
		this.sprite = sprite;
	}

	public void setShade(boolean shade) {
		this.shade = shade;
	}

	public void setHasAmbientOcclusion(boolean hasAmbientOcclusion) {
		this.hasAmbientOcclusion = hasAmbientOcclusion;
	}

	public BakedQuad bakeQuad() {
		BakedQuad quad = new BakedQuad(data, tintIndex, direction, sprite, shade, hasAmbientOcclusion);
		data = new int[STRIDE * 4];
		vertexIndex = -1;
		return quad;
	}
}
