// Stand-in for the host: Ponder's colour palette.
package net.createmod.ponder.api;

public enum PonderPalette {
	WHITE(0xFF_EEEEEE),
	BLACK(0xFF_221111),
	RED(0xFF_FF5D6C),
	GREEN(0xFF_8CBA51),
	BLUE(0xFF_5F6CAF),
	SLOW(0xFF_22FF22),
	MEDIUM(0xFF_0084FF),
	FAST(0xFF_FF55FF),
	INPUT(0xFF_7FCDE0),
	OUTPUT(0xFF_DDC166);

	private final int color;

	PonderPalette(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
