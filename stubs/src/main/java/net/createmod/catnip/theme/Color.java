// Stand-in for the host: catnip's colour value.
package net.createmod.catnip.theme;

public class Color {

	private final int value;

	public Color(int rgb) {
		this.value = 0xff000000 | rgb;
	}

	public Color(int rgba, boolean hasAlpha) {
		this.value = hasAlpha ? rgba : 0xff000000 | rgba;
	}

	public int getRGB() {
		return value;
	}
}
