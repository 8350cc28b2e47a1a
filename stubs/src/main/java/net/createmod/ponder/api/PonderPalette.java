// Stand-in for the host: Ponder's colour palette.
package net.createmod.ponder.api;

public enum PonderPalette {
	/**
	 * Ponder's palette also has BLACK, SLOW and FAST, each entry carrying a colour.
	 */
	WHITE,
	RED,
	GREEN,
	BLUE,
	MEDIUM,
	INPUT,
	OUTPUT;
}
