// Stand-in for the host: Ponder's colour palette.
package net.createmod.ponder.api;

public enum PonderPalette {
	WHITE(0xFF_EEEEEE),
	RED(0xFF_FF5D6C),
	GREEN(0xFF_8CBA51),
	BLUE(0xFF_5F6CAF),
	MEDIUM(0xFF_0084FF),
	INPUT(0xFF_7FCDE0),
	OUTPUT(0xFF_DDC166);

	PonderPalette(int color) {
	}
}
