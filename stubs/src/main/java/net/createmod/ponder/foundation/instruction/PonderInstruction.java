// Stand-in for the host: Ponder instructions.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderScene;

public abstract class PonderInstruction {

	public abstract void tick(PonderScene scene);
}
