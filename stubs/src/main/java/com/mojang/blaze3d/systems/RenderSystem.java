// Stand-in for the host: the render system.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public class RenderSystem {
	private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
	private static final Matrix4f MODEL_VIEW = new Matrix4f();
	private static Matrix4f projection = new Matrix4f();
	private static Matrix4f savedProjection = new Matrix4f();
	private static final float[] FOG_COLOR = {0F, 0F, 0F, 0F};

	/**
	 * These state calls change no GL state, unlike Minecraft's, which set blending, depth and
	 * culling.
	 */
	public static void enableBlend() {
	}

	public static void disableBlend() {
	}

	public static void defaultBlendFunc() {
	}

	public static void depthMask(boolean mask) {
	}

	public static void enableDepthTest() {
	}

	public static void disableDepthTest() {
	}

	public static void enableCull() {
	}

	public static void disableCull() {
	}

	public static void setShader(Supplier<ShaderInstance> supplier) {
	}

	public static void setShaderTexture(int unit, ResourceLocation texture) {
	}

	public static void setShaderTexture(int unit, int texture) {
	}

	public static float[] getShaderFogColor() {
		return FOG_COLOR;
	}

	public static Matrix4fStack getModelViewStack() {
		return MODEL_VIEW_STACK;
	}

	public static Matrix4f getModelViewMatrix() {
		return MODEL_VIEW;
	}

	public static void applyModelViewMatrix() {
		MODEL_VIEW.set(MODEL_VIEW_STACK);
	}

	/**
	 * The sorting argument is dropped here, while Minecraft's keeps it for later draws.
	 */
	public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
		projection = new Matrix4f(matrix);
	}

	public static void backupProjectionMatrix() {
		savedProjection = projection;
	}

	public static void restoreProjectionMatrix() {
		projection = savedProjection;
	}
}
