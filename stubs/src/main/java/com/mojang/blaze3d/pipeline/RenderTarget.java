// Stand-in for the host: render targets.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
	public int width;
	public int height;
	public int viewWidth;
	public int viewHeight;

	protected RenderTarget() {
	}

	public void bindWrite(boolean setViewport) {
	}

	public void unbindWrite() {
	}

	public int getDepthTextureId() {
		return 0;
	}

	public int getColorTextureId() {
		return 0;
	}
}
