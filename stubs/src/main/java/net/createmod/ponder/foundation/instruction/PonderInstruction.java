// Stand-in for the host: Ponder instructions.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderScene;

public abstract class PonderInstruction {
	public boolean isBlocking() {
		return false;
	}

	public void reset(PonderScene scene) {
	}

	public abstract boolean isComplete();

	public void onScheduled(PonderScene scene) {
	}

	public abstract void tick(PonderScene scene);
}
