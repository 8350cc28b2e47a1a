// Stand-in for the host: catnip's colour value.
package net.createmod.catnip.theme;

public class Color {

	private final int value;

	public Color(int rgb) {
		this.value = 0xff000000 | rgb;
	}

	public int getRGB() {
		return value;
	}
}
