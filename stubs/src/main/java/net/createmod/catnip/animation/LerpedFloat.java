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

	public static LerpedFloat angular() {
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

	public void setValue(double value) {
		this.previousValue = this.value;
		this.value = (float) value;
	}

	public void setValueNoUpdate(double value) {
		this.previousValue = (float) value;
		this.value = (float) value;
	}

	public boolean updateChaseTarget(float target) {
		if (target == chaseTarget)
			return false;
		this.chaseTarget = target;
		return true;
	}

	public void tickChaser() {
		previousValue = value;
		if (chaseFunction == null)
			return;
		value = (float) chaseFunction.chase(value, chaseSpeed, chaseTarget);
	}

	public float getValue() {
		return getValue(1);
	}

	public float getValue(float partialTicks) {
		return previousValue + (value - previousValue) * partialTicks;
	}

	public float getChaseTarget() {
		return chaseTarget;
	}

	public boolean settled() {
		return Math.abs(value - chaseTarget) < 1 / 1024f;
	}

	@FunctionalInterface
	public interface Chaser {

		Chaser IDLE = (c, s, t) -> c;
		Chaser EXP = (c, s, t) -> c + (t - c) * s;
		Chaser LINEAR = (c, s, t) -> c + Math.max(-s, Math.min(s, t - c));

		double chase(double current, double speed, double target);
	}
}
