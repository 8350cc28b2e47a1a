// Stand-in for the host: ticking Ponder instructions (they last a number of ticks).
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderScene;

public abstract class TickingInstruction extends PonderInstruction {
	private final boolean blocking;
	protected int totalTicks;
	protected int remainingTicks;

	public TickingInstruction(boolean blocking, int ticks) {
		this.blocking = blocking;
		this.remainingTicks = this.totalTicks = ticks;
	}

	@Override
	public void reset(PonderScene scene) {
		super.reset(scene);
		remainingTicks = totalTicks;
	}

	protected void firstTick(PonderScene scene) {
	}

	@Override
	public void onScheduled(PonderScene scene) {
		super.onScheduled(scene);
		if (isComplete())
			return;
		firstTick(scene);
	}

	@Override
	public void tick(PonderScene scene) {
		if (remainingTicks > 0)
			remainingTicks--;
	}

	@Override
	public boolean isComplete() {
		return remainingTicks == 0;
	}

	@Override
	public boolean isBlocking() {
		return blocking;
	}
}
