// Stand-in for the host: catnip's float that moves towards a target each tick.
package net.createmod.catnip.animation;

public class LerpedFloat {

	protected float previousValue;
	protected float value;
	protected float chaseTarget;
	protected float chaseSpeed;
	protected Chaser chaseFunction;

	protected LerpedFloat() {
	}

	public static LerpedFloat linear() {
		return new LerpedFloat();
	}

	public LerpedFloat startWithValue(double value) {
		float f = (float) value;
		this.previousValue = f;
		this.chaseTarget = f;
		this.value = f;
		return this;
	}

	public LerpedFloat chase(double value, double speed, Chaser chaseFunction) {
		this.chaseTarget = (float) value;
		this.chaseSpeed = (float) speed;
		this.chaseFunction = chaseFunction;
		return this;
	}

	public void tickChaser() {
		previousValue = value;
		if (chaseFunction == null)
			return;
		value = (float) chaseFunction.chase(value, chaseSpeed, chaseTarget);
	}

	public float getValue(float partialTicks) {
		return previousValue + (value - previousValue) * partialTicks;
	}

	@FunctionalInterface
	public interface Chaser {

		Chaser EXP = (c, s, t) -> c + (t - c) * s;
		Chaser LINEAR = (c, s, t) -> c + Math.max(-s, Math.min(s, t - c));

		double chase(double current, double speed, double target);
	}
}
