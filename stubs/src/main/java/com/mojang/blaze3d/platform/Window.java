// Stand-in for the host: the game window.
package com.mojang.blaze3d.platform;

/**
 * Sizes and scale are fixed and the handle is zero, while the real window tracks its GLFW state.
 */
public class Window {
	private long handle;
	private int guiScaledWidth = 427;
	private int guiScaledHeight = 240;
	private double guiScale = 2.0;

	public long getWindow() {
		return handle;
	}

	public double getGuiScale() {
		return guiScale;
	}

	public int getGuiScaledWidth() {
		return guiScaledWidth;
	}

	public int getGuiScaledHeight() {
		return guiScaledHeight;
	}
}
