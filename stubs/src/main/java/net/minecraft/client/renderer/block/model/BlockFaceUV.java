// Stand-in for the host: block model face texture coordinates.
package net.minecraft.client.renderer.block.model;

public class BlockFaceUV {
	public float[] uvs;

	/**
	 * Ignores face rotation, which the game applies.
	 */
	public float getU(int index) {
		return uvs[index % 4 < 2 ? 0 : 2];
	}

	public float getV(int index) {
		return uvs[index % 4 != 0 && index % 4 != 3 ? 3 : 1];
	}
}
