package org.solbenex.create_nuclearindustry.controlroom.desk;

/**
 * The control loop of a {@link ModuleType#CONTROLLER}: a PID with back-calculation against
 * saturation (the integral does not wind up past what the output can do), a deadband and an
 * optional rate limit on the output.
 *
 * <p>Pure: the caller feeds it a measurement and a time step and gets back a demand in 0–1.</p>
 */
public final class PidController {
	/** Gains and limits of the loop; {@link #scaled} scales the gains only. */
	public record Tuning(double kp, double ki, double kd, double deadband, double rateLimit) {
		public Tuning scaled(double factor) {
			// A NaN or infinite factor leaves the gains unscaled; a negative factor gives zero
			// gains.
			double f = Double.isFinite(factor) ? Math.max(0.0, factor) : 1.0;
			return new Tuning(kp * f, ki * f, kd * f, deadband, rateLimit);
		}
	}

	private boolean initialized;
	private double integral;
	private double output;
	private double previousMeasurement;

	public boolean initialized() {
		return initialized;
	}

	public double integral() {
		return integral;
	}

	public double output() {
		return output;
	}

	public double previousMeasurement() {
		return previousMeasurement;
	}

	public void reset() {
		initialized = false;
		integral = 0.0;
		output = 0.0;
		previousMeasurement = 0.0;
	}

	/**
	 * One step. Returns the demand quantized to {@code steps} levels.
	 *
	 * @param setpoint    target, in channel units
	 * @param measurement the channel now
	 * @param dt          seconds since the last step
	 * @param current     the current output, used to start without a bump
	 * @param steps       number of output levels, or 0 for continuous
	 * @param tuning      gains and limits
	 */
	public double step(double setpoint, double measurement, double dt, double current, int steps, Tuning tuning) {
		// The error is measurement minus setpoint, so a reading above target raises the output;
		// the gains assume this sign.
		double error = measurement - setpoint;
		if (!initialized) {
			initialized = true;
			// Bumpless start: begin at the current output, so the first step returns it unchanged.
			output = clamp01(current);
			// The integral is chosen so that kp·error + integral equals the starting output, e.g.
			// current 0.4, kp 0.1, error 2 gives integral 0.2.
			integral = output - tuning.kp() * error;
			previousMeasurement = measurement;
			return quantize(output, steps);
		}
		// The derivative is on the measurement, not the error, so setpoint changes cause no kick;
		// dt ≤ 0 drops it.
		double derivative = dt > 0.0 ? tuning.kd() * (measurement - previousMeasurement) / dt : 0.0;
		previousMeasurement = measurement;
		// previousMeasurement is still updated while holding, so leaving the deadband gives no
		// derivative spike.
		if (Math.abs(error) <= tuning.deadband()) return quantize(output, steps); // inside the deadband: hold
		double ideal = tuning.kp() * error + (integral + tuning.ki() * error * dt) + derivative;
		double limited = clamp01(ideal);
		// Limit how far the output may move per second.
		if (tuning.rateLimit() > 0.0) {
			double step = tuning.rateLimit() * dt;
			limited = Math.max(output - step, Math.min(output + step, limited));
		}
		// Back-calculate the integral when the output was clamped or rate limited.
		integral = limited != ideal ? limited - tuning.kp() * error - derivative : integral + tuning.ki() * error * dt;
		output = limited;
		return quantize(output, steps);
	}

	// --- persistence ----------------------------------------------------------------------

	/** Restores the saved loop state. */
	public void load(boolean initialized, double integral, double output, double previousMeasurement) {
		this.initialized = initialized;
		this.integral = finite(integral);
		this.output = clamp01(finite(output));
		this.previousMeasurement = finite(previousMeasurement);
	}

	/** Clamps to 0–1 and rounds to {@code steps} levels; {@code steps <= 0} → continuous. */
	public static double quantize(double value, int steps) {
		double clamped = clamp01(value);
		// Example: steps 4 and value 0.6 give round(2.4)/4 = 0.5.
		return steps > 0 ? (double) Math.round(clamped * steps) / steps : clamped;
	}

	private static double clamp01(double value) {
		return Math.max(0.0, Math.min(1.0, value));
	}

	/** Replaces NaN and infinities with zero. */
	private static double finite(double value) {
		return Double.isFinite(value) ? value : 0.0;
	}
}
