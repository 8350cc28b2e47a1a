// Stand-in for the host: the entity render dispatcher.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
	private final Quaternionf cameraOrientation = new Quaternionf();

	/**
	 * Stays the identity rotation; the game sets it from the camera each frame.
	 */
	public Quaternionf cameraOrientation() {
		return cameraOrientation;
	}
}
