// Stand-in for the host: catnip's transformable model buffer; drawing does nothing here.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class SuperByteBuffer {

	/**
	 * Every transform, light and colour call here ignores its arguments and returns the same
	 * buffer, while catnip's applies them before rendering.
	 */
	public SuperByteBuffer translate(float x, float y, float z) {
		return this;
	}

	public SuperByteBuffer translate(double x, double y, double z) {
		return this;
	}

	public SuperByteBuffer translate(Vec3 vec) {
		return this;
	}

	public SuperByteBuffer center() {
		return this;
	}

	public SuperByteBuffer uncenter() {
		return this;
	}

	public SuperByteBuffer rotate(float radians, Direction direction) {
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

	public SuperByteBuffer rotateCentered(float radians, Direction direction) {
		return this;
	}

	public SuperByteBuffer scale(float x, float y, float z) {
		return this;
	}

	public SuperByteBuffer light(int packedLight) {
		return this;
	}

	public SuperByteBuffer color(int argb) {
		return this;
	}

	public SuperByteBuffer color(int r, int g, int b, int a) {
		return this;
	}

	public SuperByteBuffer disableDiffuse() {
		return this;
	}

	public void renderInto(PoseStack input, VertexConsumer builder) {
	}
}
