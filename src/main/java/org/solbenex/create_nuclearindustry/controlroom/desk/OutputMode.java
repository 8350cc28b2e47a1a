/*
 * Defines where a module sends its output, lets callers cycle through the modes in declaration
 * order, and turns saved names back into modes.
 */
package org.solbenex.create_nuclearindustry.controlroom.desk;

import java.util.Locale;

/** Where a module sends its output signal. */
public enum OutputMode {
	/** No output. */
	NONE,
	BELOW,
	LINK,
	ADVANCED_LINK;

	public OutputMode next() {
		// Wraps around at the end, so ADVANCED_LINK steps back to NONE.
		return values()[(ordinal() + 1) % values().length];
	}

	public String translationKey() {
		return "create_nuclearindustry.control_module.output." + name().toLowerCase(Locale.ROOT);
	}

	public static OutputMode byName(String name) {
		try {
			return OutputMode.valueOf(name);
		} catch (IllegalArgumentException ignored) {
			// An unknown name falls back to no output.
			return NONE;
		}
	}
}
