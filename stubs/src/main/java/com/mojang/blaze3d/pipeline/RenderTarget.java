// Stand-in for the host: render targets.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
	public int width;
	public int height;

	protected RenderTarget() {
	}

	/**
	 * Binds nothing, unlike Minecraft's, which binds the framebuffer for drawing.
	 */
	public void bindWrite(boolean setViewport) {
	}
}
