// Stand-in for the host: catnip's transformable model buffer; drawing does nothing here.
package net.createmod.catnip.render;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class SuperByteBuffer {

	public SuperByteBuffer translate(float x, float y, float z) {
		return this;
	}

	public SuperByteBuffer translate(double x, double y, double z) {
		return this;
	}

	public SuperByteBuffer translate(Vec3 vec) {
		return this;
	}

	public SuperByteBuffer translate(Vector3f vec) {
		return this;
	}

	public SuperByteBuffer center() {
		return this;
	}

	public SuperByteBuffer uncenter() {
		return this;
	}

	public SuperByteBuffer rotate(Quaternionfc quaternion) {
		return this;
	}

	public SuperByteBuffer rotate(float radians, Direction.Axis axis) {
		return this;
	}

	public SuperByteBuffer rotate(float radians, Direction direction) {
		return this;
	}

	public SuperByteBuffer rotate(float radians, float axisX, float axisY, float axisZ) {
		return this;
	}

	public SuperByteBuffer rotate(Quaternionfc quaternion, float originX, float originY, float originZ) {
		return this;
	}

	public SuperByteBuffer rotateDegrees(float degrees, Direction.Axis axis) {
		return this;
	}

	public SuperByteBuffer rotateXDegrees(float degrees) {
		return this;
	}

	public SuperByteBuffer rotateYDegrees(float degrees) {
		return this;
	}

	public SuperByteBuffer rotateZDegrees(float degrees) {
		return this;
	}

	public SuperByteBuffer rotateX(float radians) {
		return this;
	}

	public SuperByteBuffer rotateY(float radians) {
		return this;
	}

	public SuperByteBuffer rotateZ(float radians) {
		return this;
	}

	public SuperByteBuffer rotateCentered(float radians, Direction.Axis axis) {
		return this;
	}

	public SuperByteBuffer rotateCentered(float radians, Direction direction) {
		return this;
	}

	public SuperByteBuffer mulPose(Matrix4f pose) {
		return this;
	}

	public SuperByteBuffer mulPose(Quaternionfc quaternion) {
		return this;
	}

	public SuperByteBuffer scale(float factor) {
		return this;
	}

	public SuperByteBuffer scale(float x, float y, float z) {
		return this;
	}

	public SuperByteBuffer transform(PoseStack stack) {
		return this;
	}

	public SuperByteBuffer light(int packedLight) {
		return this;
	}

	public SuperByteBuffer overlay(int packedOverlay) {
		return this;
	}

	public SuperByteBuffer color(int argb) {
		return this;
	}

	public SuperByteBuffer color(int r, int g, int b, int a) {
		return this;
	}

	public SuperByteBuffer color(float r, float g, float b, float a) {
		return this;
	}

	public SuperByteBuffer disableDiffuse() {
		return this;
	}

	public SuperByteBuffer useLevelLight(net.minecraft.world.level.BlockAndTintGetter level) {
		return this;
	}

	public SuperByteBuffer shiftUV(Object spriteShift) {
		return this;
	}

	public void renderInto(PoseStack input, VertexConsumer builder) {
	}

	public void renderInto(Matrix4f pose, VertexConsumer builder) {
	}
}
