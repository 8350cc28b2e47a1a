// Stand-in for the host: Ponder's scene builder (the scene-wide calls; the instruction groups are the implementation's).
package net.createmod.ponder.api.scene;

import net.createmod.ponder.foundation.instruction.PonderInstruction;

public interface SceneBuilder {
	void title(String sceneId, String title);

	void configureBasePlate(int xOffset, int zOffset, int basePlateSize);

	void showBasePlate();

	void scaleSceneView(float factor);

	void removeShadow();

	void setSceneOffsetY(float yOffset);

	void idle(int ticks);

	void addKeyframe();

	void rotateCameraY(float degrees);

	void addInstruction(PonderInstruction instruction);
}
