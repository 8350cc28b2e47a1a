// Stand-in for the host: the buffer uploader.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
	public static void invalidate() {
	}

	/**
	 * Closes the mesh without drawing it, while Minecraft's draws it first.
	 */
	public static void drawWithShader(MeshData data) {
		data.close();
	}
}
