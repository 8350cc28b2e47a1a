// Stand-in for the host: vertex formats.
package com.mojang.blaze3d.vertex;

/**
 * Only QUADS is defined here, where Minecraft's VertexFormat.Mode also lists line and triangle
 * modes.
 */
public class VertexFormat {
	private final String name;

	public VertexFormat(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public enum Mode {
		QUADS
	}
}
