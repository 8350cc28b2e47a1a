// Stand-in for the host: the camera; it keeps where it was put.
package net.minecraft.client;

import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
	/**
	 * Nothing here moves these, while Minecraft's camera updates them in setup each frame.
	 */
	private Vec3 position = Vec3.ZERO;
	private final Vector3f forwards = new Vector3f(0.0F, 0.0F, -1.0F);
	private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
	private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
	private FogType fluidInCamera = FogType.NONE;

	public Vec3 getPosition() {
		return position;
	}

	public Vector3f getLookVector() {
		return forwards;
	}

	public Vector3f getUpVector() {
		return up;
	}

	public Vector3f getLeftVector() {
		return left;
	}

	public FogType getFluidInCamera() {
		return fluidInCamera;
	}
}
