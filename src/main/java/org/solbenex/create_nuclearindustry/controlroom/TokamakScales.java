package org.solbenex.create_nuclearindustry.controlroom;

import java.util.Locale;

import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.physics.VacuumModel;

/**
 * What a tokamak's raw numbers mean once they reach a player: the scales, thresholds and formats
 * used by the control room devices.
 */
public final class TokamakScales {
	private TokamakScales() {
	}

	public static final float IGNITION_TEMPERATURE = 1_500F;

	public static final float DANGER_TEMPERATURE = 5_000F;

	public static final float MAX_TEMPERATURE = 6_000F;

	public static final float MIN_BURN_CONFINEMENT = 0.55F;

	public static final float DISRUPTION_INSTABILITY = 100F;

	public static final float SUPERCONDUCTING_LIMIT = 20F;

	public static final float PLASMA_VACUUM_LIMIT = (float) VacuumModel.Params.DEFAULT.plasmaLimit();
	/**
	 * Warns at 60 percent of the disruption level, which is 60.
	 */
	public static final float INSTABILITY_WARNING = DISRUPTION_INSTABILITY * 0.6F;

	public static final float POWER_MAX = 1_000F;
	public static final float GAIN_MAX = 20F;
	/** The stored gain that stands for ignition, shown as Q = infinity. */
	public static final float GAIN_IGNITED = 1_000_000F;
	public static final float NET_GAIN = 3F;
	public static final float DENSITY_MAX = 1.2F;
	public static final float ASH_MAX = 0.25F;
	public static final float MAGNET_TEMPERATURE_MAX = 300F;
	public static final float VACUUM_MIN = -5F;
	public static final float VACUUM_MAX = 5F;
	public static final float HEATING_MAX = 100F;

	/**
	 * What a reading stores for a gain: NaN and non-positive gains become zero, infinite or very large
	 * gains become {@link #GAIN_IGNITED}.
	 */
	public static float storedGain(double gain) {
		if (Double.isNaN(gain) || gain <= 0) {
			return 0F;
		}
		if (Double.isInfinite(gain) || gain >= GAIN_IGNITED) {
			return GAIN_IGNITED;
		}
		return (float) gain;
	}

	public static boolean ignited(float storedGain) {
		return storedGain >= GAIN_IGNITED;
	}

	/** Enums are stored by ordinal, so an out-of-range value must still land on something. */
	public static TokamakPhase phase(float stored) {
		// Rounding absorbs float error in the stored ordinal; an out-of-range value lands on
		// OFFLINE.
		int ordinal = Math.round(stored);
		TokamakPhase[] phases = TokamakPhase.values();
		return ordinal >= 0 && ordinal < phases.length ? phases[ordinal] : TokamakPhase.OFFLINE;
	}

	public static TripCause trip(float stored) {
		int ordinal = Math.round(stored);
		TripCause[] causes = TripCause.values();
		// Out-of-range causes land on NONE, which never counts as a trip.
		return ordinal >= 0 && ordinal < causes.length ? causes[ordinal] : TripCause.NONE;
	}

	/** A trip is a shutdown phase with a cause other than none or the operator. */
	public static boolean tripped(TokamakPhase phase, TripCause cause) {
		return (phase == TokamakPhase.OFFLINE || phase == TokamakPhase.RAMP_DOWN)
				&& cause != TripCause.NONE
				&& cause != TripCause.OPERATOR;
	}

	/** Gain only counts as low while burning. */
	public static boolean gainLow(TokamakPhase phase, float storedGain, float threshold) {
		return phase == TokamakPhase.BURN && storedGain <= threshold;
	}

	/** The magnets are in use while they carry a field, while energizing, or while there is plasma. */
	public static boolean magnetsInUse(TokamakPhase phase, float field) {
		return field > 0.01F || phase == TokamakPhase.ENERGIZE || phase.hasPlasma();
	}

	public static float gainThreshold(int setting) {
		// A setting of 50 gives a gain threshold of 10.
		return setting * GAIN_MAX / 100F;
	}

	public static float vacuumThreshold(int setting) {
		// Maps 0 to 100 onto -5 to 5 in log pascals, so 50 is 0, one pascal.
		return VACUUM_MIN + setting * (VACUUM_MAX - VACUUM_MIN) / 100F;
	}

	public static float magnetThreshold(int setting) {
		// Half a kelvin per step, so the full range is 0 to 50 kelvin.
		return setting * 0.5F;
	}

	/** The inverse of the thresholds above: a measured value as a 0 to 100 setting. */
	public static int gainSetting(double gain) {
		return clampSetting(Math.round(gain / GAIN_MAX * 100));
	}

	public static int vacuumSetting(double logPascals) {
		return clampSetting(Math.round((logPascals - VACUUM_MIN) / (VACUUM_MAX - VACUUM_MIN) * 100));
	}

	public static int magnetSetting(double kelvin) {
		// Above 50 kelvin the setting clamps to 100.
		return clampSetting(Math.round(kelvin / 0.5));
	}

	private static int clampSetting(long setting) {
		// Keeps measured values outside the scale inside the 0 to 100 range of the editor.
		return (int) Math.max(0, Math.min(100, setting));
	}

	/** Formats a log10 pressure in pascals as a rounded mantissa and exponent, e.g. {@code 3e-4 Pa}. */
	public static String formatPressure(double logPascals) {
		if (!Double.isFinite(logPascals)) {
			return "-";
		}
		int exponent = (int) Math.floor(logPascals);
		long mantissa = Math.round(Math.pow(10, logPascals - exponent));
		// Rounding can push the mantissa to 10, e.g. log 2.99 gives 9.77, which rounds to 10 and
		// becomes 1e3.
		if (mantissa >= 10) {
			mantissa = 1;
			exponent++;
		}
		return mantissa + "e" + exponent + " Pa";
	}

	public static String formatGain(float gain) {
		if (ignited(gain)) {
			// Ignition is shown as an infinite gain rather than the stored number.
			return "Q ∞";
		}
		// Gains of 10 or more drop the decimal, so 12.4 prints as Q 12 and 3.25 as Q 3.3 under the
		// root locale.
		return String.format(java.util.Locale.ROOT, gain >= 10 ? "Q %.0f" : "Q %.1f", gain);
	}

}
