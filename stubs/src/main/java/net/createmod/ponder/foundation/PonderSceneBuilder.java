// Stand-in for the host: Ponder's scene builder; it sets up the scene and keeps its instructions.
package net.createmod.ponder.foundation;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.foundation.instruction.PonderInstruction;

public class PonderSceneBuilder implements SceneBuilder {
	protected final PonderScene scene;

	public PonderSceneBuilder(PonderScene scene) {
		this.scene = scene;
	}

	public PonderScene getScene() {
		return scene;
	}

	@Override
	public void title(String sceneId, String title) {
		scene.title = title;
	}

	@Override
	public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
		scene.basePlateOffsetX = xOffset;
		scene.basePlateOffsetZ = zOffset;
		scene.basePlateSize = basePlateSize;
	}

	@Override
	public void showBasePlate() {
	}

	@Override
	public void scaleSceneView(float factor) {
		scene.scaleFactor = factor;
	}

	@Override
	public void removeShadow() {
		scene.hidePlatformShadow = true;
	}

	@Override
	public void setSceneOffsetY(float yOffset) {
		scene.yOffset = yOffset;
	}

	@Override
	public void idle(int ticks) {
		scene.idleTicks += ticks;
	}

	@Override
	public void idleSeconds(int seconds) {
		idle(seconds * 20);
	}

	@Override
	public void addKeyframe() {
		scene.keyframes++;
	}

	@Override
	public void addLazyKeyframe() {
		scene.keyframes++;
	}

	@Override
	public void rotateCameraY(float degrees) {
		scene.getTransform().rotateY(degrees);
	}

	@Override
	public void markAsFinished() {
		scene.finished = true;
	}

	@Override
	public void addInstruction(PonderInstruction instruction) {
		scene.addInstruction(instruction);
	}
}
