// Stand-in for the host: the entity render dispatcher.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
	public Camera camera;
	private final Quaternionf cameraOrientation = new Quaternionf();

	public Quaternionf cameraOrientation() {
		return cameraOrientation;
	}

	public void prepare(Camera camera) {
		this.camera = camera;
		cameraOrientation.set(camera.rotation());
	}
}
