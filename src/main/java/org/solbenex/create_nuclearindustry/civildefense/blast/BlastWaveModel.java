package org.solbenex.create_nuclearindustry.civildefense.blast;

/**
 * Free-field overpressure of an air blast from an equivalent TNT yield: no reflection against
 * walls and no cover. Cover is applied separately by the ray walk through the blocks in between.
 *
 * The peak overpressure follows an empirical rational fit over cube-root scaled distance.
 */
public final class BlastWaveModel
{
	/** Standard sea-level ambient air pressure, kPa. */
	public static final double AMBIENT_KPA = 101.325;

	/** Scaled distances below this are clamped to it. */
	private static final double MIN_SCALED_DISTANCE = 0.05;

	private BlastWaveModel()
	{
	}

	/** Equivalent TNT mass (kg) for an explosion of {@code power}. */
	public static double yieldKgFor(double power, double kgPerPower)
	{
		// A negative power gives zero yield, which start then treats as nothing to open.
		return Math.max(0.0, power) * kgPerPower;
	}

	/** Cube-root scaling: `Z = R / W^(1/3)`, metres over kg^(1/3). */
	public static double scaledDistance(double distance, double yieldKg)
	{
		if(yieldKg <= 0.0)
			return Double.POSITIVE_INFINITY;

		// A negative distance counts as zero.
		return Math.max(0.0, distance) / Math.cbrt(yieldKg);
	}

	/**
	 * Positive overpressure at a scaled distance, in kPa.
	 */
	public static double overpressureAtScaled(double z)
	{
		// A non-positive yield gives infinite scaled distance, which yields zero pressure here.
		if(Double.isInfinite(z))
			return 0.0;

		// Very small distances are clamped so pressure near the centre stays finite instead of
		// growing without bound.
		double s = Math.max(MIN_SCALED_DISTANCE, z);

		// Ratio of peak overpressure to ambient pressure.
		double ratio = 808.0 * (1.0 + square(s / 4.5))
				/ Math.sqrt((1.0 + square(s / 0.048))
						* (1.0 + square(s / 0.32))
						* (1.0 + square(s / 1.35)));
		
		// The fit gives a ratio to ambient pressure; multiplying by ambient turns it into kPa.
		return ratio * AMBIENT_KPA;
	}

	/**
	 * Positive overpressure at {@code distance} metres from a burst of {@code yieldKg} kg of TNT, kPa.
	 */
	public static double overpressure(double distance, double yieldKg)
	{
		return overpressureAtScaled(scaledDistance(distance, yieldKg));
	}

	/**
	 * Fraction of the blast one block lets through: {@code exp(-resistance / scale)}.
	 * A block without resistance lets everything through.
	 */
	public static double blockTransmission(double resistance, double scale)
	{
		if(resistance <= 0)
			return 1.0;

		// e.g. resistance 6 with scale 6 lets through exp(-1), about 0.37; a scale at or below
		// zero is floored to 1e-6, so almost nothing gets through.
		return Math.exp(-resistance / Math.max(1.0e-6, scale));
	}

	/** Damage dealt for {@code kPa} of overpressure above {@code thresholdKPa}. */
	public static double damage(double kPa, double thresholdKPa, double perKPa)
	{
		return Math.max(0.0, kPa - thresholdKPa) * perKPa;
	}

	/**
	 * Knockback strength for {@code kPa} of overpressure, capped at {@link #MAX_KNOCKBACK}.
	 */
	public static double knockback(double kPa, double perKPa)
	{
		// A negative overpressure gives no knockback rather than a pull towards the centre.
		return Math.min(MAX_KNOCKBACK, Math.max(0.0, kPa) * perKPa);
	}

	/** Maximum knockback strength. */
	public static final double MAX_KNOCKBACK = 4.0;

	/** Reach of the front per unit of crater radius. */
	public static final double CRATER_REACH = 4.0;

	/**
	 * How far the front is allowed to travel for a crater of radius {@code craterRadius}.
	 *
	 * @param cap the global ceiling, in blocks
	 */
	public static double maxRadius(int craterRadius, double cap)
	{
		// A negative crater radius or cap gives 0, which start treats as nothing to open.
		return Math.max(0.0, Math.min(cap, CRATER_REACH * craterRadius));
	}

	private static double square(double value)
	{
		return value * value;
	}
}
