// Stand-in for the host: native images.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
	private final int width;
	private final int[] pixels;

	public NativeImage(int width, int height, boolean clear) {
		this.width = width;
		this.pixels = new int[width * height];
	}

	public void setPixelRGBA(int x, int y, int abgr) {
		pixels[y * width + x] = abgr;
	}

	/**
	 * Frees nothing, while the real image releases its native memory here.
	 */
	@Override
	public void close() {
	}
}
