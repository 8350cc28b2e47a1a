package org.solbenex.create_nuclearindustry.controlroom.desk;

import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;

/**
 * The wire format of the plasma section display: the tokamak phase, five plasma readings as
 * fractions and a trip flag, plus the pure translation of those values into a picture.
 */
public final class PlasmaSection {
	private PlasmaSection() {
	}

	/** Fixed layout: phase, five readings and the trip flag. */
	public static final int BYTES = 7;
	private static final int LEVELS = 255;
	private static final TokamakPhase[] PHASES = TokamakPhase.values();
	public static final int MAX_FIELD_LINES = 6;

	public static byte[] encode(TokamakPhase phase, float temperature, float density,
								float instability, float field, float confinement, boolean tripped) {
		return new byte[] {
				(byte) phase.ordinal(), level(temperature), level(density),
				level(instability), level(field), level(confinement), (byte) (tripped ? 1 : 0),
		};
	}

	/** Everything needed to draw the plasma. */
	public record Look(boolean plasma, float radius, float brightness, int color, float wobble,
					   int fieldLines, boolean coils, boolean tripped) {
	}

	public static Look decode(byte[] data) {
		// Short arrays decode to null; callers must handle a missing picture.
		if (data.length < BYTES) return null;
		int ordinal = data[0] & 0xFF;
		// Unknown phase ordinals show as OFFLINE rather than failing.
		TokamakPhase phase = ordinal < PHASES.length
				? PHASES[ordinal] : TokamakPhase.OFFLINE;
		return look(phase, fraction(data[1]), fraction(data[2]), fraction(data[3]),
				fraction(data[4]), fraction(data[5]), data[6] != 0);
	}

	/**
	 * Translates the phase and the readings (fractions in 0–1) into the picture; same inputs,
	 * same image.
	 */
	public static Look look(TokamakPhase phase, float temperature, float density,
							float instability, float field, float confinement, boolean tripped) {
		// && binds tighter than ||: any plasma phase counts, and RAMP_DOWN counts only above 1%
		// temperature.
		boolean plasma = phase.hasPlasma() || phase == TokamakPhase.RAMP_DOWN
				&& temperature > 0.01F;
		// Density and confinement set the size of the cloud.
		float radius = plasma ? 0.3F + 0.55F * clamp(density) * (0.7F + 0.3F * clamp(confinement)) : 0F;
		float brightness = plasma ? 0.25F + 0.75F * clamp(temperature) : 0F;
		if (phase == TokamakPhase.RAMP_DOWN) brightness *= 0.5F;
		// The wobble grows faster than linearly with the instability.
		float wobble = plasma ? 0.30F * (float) Math.pow(clamp(instability), 1.5) : 0F;
		// The coils are shown from the energize phase on.
		boolean coils = phase.ordinal() >= TokamakPhase.ENERGIZE.ordinal();
		int lines = coils ? Math.round(clamp(field) * MAX_FIELD_LINES) : 0;
		return new Look(plasma, radius, brightness, color(phase, temperature), wobble, lines, coils, tripped);
	}

	/** Base colour per phase; during heating and burn it whitens with temperature. */
	private static int color(TokamakPhase phase, float temperature) {
		int base = switch (phase) {
			case BREAKDOWN -> 0xFFB07CFF;
			case HEATING -> 0xFFFF9A4A;
			case BURN -> 0xFFFF6FD0;
			default -> 0xFF8A6AB0;
		};
		float white = phase == TokamakPhase.BURN
				|| phase == TokamakPhase.HEATING ? 0.6F * clamp(temperature) : 0F;
		return mix(base, 0xFFFFFFFF, white);
	}

	public static int mix(int a, int b, float t) {
		int r = Math.round((a >> 16 & 0xFF) + ((b >> 16 & 0xFF) - (a >> 16 & 0xFF)) * t);
		int g = Math.round((a >> 8 & 0xFF) + ((b >> 8 & 0xFF) - (a >> 8 & 0xFF)) * t);
		int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
		// Alpha is always forced opaque; only the RGB channels are blended.
		return 0xFF000000 | r << 16 | g << 8 | bl;
	}

	private static byte level(float fraction) {
		// Fractions become 0–255; the byte cast wraps values above 127, which fraction() reads
		// back with & 0xFF.
		return (byte) Math.round(clamp(fraction) * LEVELS);
	}

	private static float fraction(byte stored) {
		return (stored & 0xFF) / (float) LEVELS;
	}

	private static float clamp(float value) {
		// NaN maps to 0, so a bad reading draws as empty rather than propagating.
		return Float.isNaN(value) ? 0F : Math.max(0F, Math.min(1F, value));
	}
}
