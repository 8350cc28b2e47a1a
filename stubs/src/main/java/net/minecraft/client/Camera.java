// Stand-in for the host: the camera; it keeps where it was put.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
	private Vec3 position = Vec3.ZERO;
	private float xRot;
	private float yRot;
	private final Quaternionf rotation = new Quaternionf();
	private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
	private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
	private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
	private Entity entity;
	private FogType fluidInCamera = FogType.NONE;
	private boolean initialized;

	public Vec3 getPosition() {
		return position;
	}

	public BlockPos getBlockPosition() {
		return BlockPos.containing(position);
	}

	public void setPosition(Vec3 position) {
		this.position = position;
		this.initialized = true;
	}

	public void setRotation(float yRot, float xRot) {
		this.xRot = xRot;
		this.yRot = yRot;
		rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
		forwards.set(0.0F, 0.0F, -1.0F).rotate(rotation);
		up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
		left.set(-1.0F, 0.0F, 0.0F).rotate(rotation);
	}

	public float getXRot() {
		return xRot;
	}

	public float getYRot() {
		return yRot;
	}

	public Quaternionf rotation() {
		return rotation;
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

	public Entity getEntity() {
		return entity;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public FogType getFluidInCamera() {
		return fluidInCamera;
	}
}
