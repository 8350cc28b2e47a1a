// Stand-in for the host: mesh data.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {

	/**
	 * Keeps no vertex data, unlike the real mesh.
	 */
	public MeshData(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
	}

	@Override
	public void close() {
	}
}
