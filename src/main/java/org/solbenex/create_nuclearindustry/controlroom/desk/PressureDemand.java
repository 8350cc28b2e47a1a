package org.solbenex.create_nuclearindustry.controlroom.desk;

/**
 * Splits a pressure lever position into pressuriser heater and spray demands.
 *
 * <p>The centre asks for nothing; below it, heaters; above it, spray.</p>
 */
public record PressureDemand(double heaters, double spray) {
	/** Lever position that asks for nothing (0-1). */
	public static final double NEUTRAL = 0.5;

	/** Heater and spray demands, each 0–1, for a lever position clamped to 0–1. */
	public static PressureDemand of(double position) {
		double clamped = Math.max(0.0, Math.min(1.0, position));
		// Example: position 0.25 gives heaters 0.5 and spray 0; 1.0 gives heaters 0 and spray 1.
		// Only one side is ever nonzero.
		return new PressureDemand(
				Math.max(0.0, (NEUTRAL - clamped) / NEUTRAL),
				Math.max(0.0, (clamped - NEUTRAL) / NEUTRAL));
	}

	/** The signed demand: positive = heating, negative = spray. */
	public double signed() {
		return heaters > 0 ? heaters : -spray;
	}
}
