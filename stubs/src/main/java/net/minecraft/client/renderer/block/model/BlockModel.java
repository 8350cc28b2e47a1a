// Stand-in for the host: block models.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;

public class BlockModel {
	/**
	 * Bakes one face of an element into a quad: the four corners of the face on the element's box,
	 * with the sprite and direction. Positions are kept as float bits, eight ints per vertex.
	 */
	public static BakedQuad bakeFace(BlockElement element, BlockElementFace face, TextureAtlasSprite sprite,
			Direction direction, ModelState state) {
		// The model state is ignored, so rotated variants bake unrotated; the game's face baker
		// applies it and fills the light and normal ints, which stay 0 here.
		float[][] corners = faceCorners(element, direction);
		int[] data = new int[32];
		for (int i = 0; i < 4; i++) {
			data[i * 8] = Float.floatToRawIntBits(corners[i][0] / 16F);
			data[i * 8 + 1] = Float.floatToRawIntBits(corners[i][1] / 16F);
			data[i * 8 + 2] = Float.floatToRawIntBits(corners[i][2] / 16F);
			data[i * 8 + 3] = -1;
			data[i * 8 + 4] = Float.floatToRawIntBits(sprite.getU(face.uv() == null ? 0F : face.uv().getU(i) / 16F));
			data[i * 8 + 5] = Float.floatToRawIntBits(sprite.getV(face.uv() == null ? 0F : face.uv().getV(i) / 16F));
		}
		return new BakedQuad(data, face.tintIndex(), direction, sprite, element.shade);
	}

	private static float[][] faceCorners(BlockElement e, Direction direction) {
		float x0 = e.from.x(), y0 = e.from.y(), z0 = e.from.z();
		float x1 = e.to.x(), y1 = e.to.y(), z1 = e.to.z();
		return switch (direction) {
			case DOWN -> new float[][] {{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
			case UP -> new float[][] {{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
			case NORTH -> new float[][] {{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
			case SOUTH -> new float[][] {{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
			case WEST -> new float[][] {{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
			case EAST -> new float[][] {{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
		};
	}
}
