// Stand-in for the host: ticking Ponder instructions (they last a number of ticks).
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderScene;

public abstract class TickingInstruction extends PonderInstruction {
	protected int totalTicks;
	protected int remainingTicks;

	public TickingInstruction(boolean blocking, int ticks) {
		this.remainingTicks = this.totalTicks = ticks;
	}

	protected void firstTick(PonderScene scene) {
	}

	@Override
	public void tick(PonderScene scene) {
		// Never calls firstTick, unlike Ponder, which calls it first.
		if (remainingTicks > 0)
			remainingTicks--;
	}
}
