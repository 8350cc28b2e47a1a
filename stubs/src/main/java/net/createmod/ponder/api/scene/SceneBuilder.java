// Stand-in for the host: Ponder's scene builder (the scene-wide calls; the instruction groups are the implementation's).
package net.createmod.ponder.api.scene;

import net.createmod.ponder.foundation.instruction.PonderInstruction;

public interface SceneBuilder {
	void idle(int ticks);

	void rotateCameraY(float degrees);

	void addInstruction(PonderInstruction instruction);
}
