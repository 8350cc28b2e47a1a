// Stand-in for the host: shader uniforms; a uniform keeps the last value set.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class Uniform {
	private Object value;

	public Uniform(String name) {
	}

	public void set(float x) {
		value = x;
	}

	public void set(float x, float y) {
		value = new float[] {x, y};
	}

	public void set(Matrix4f matrix) {
		value = new Matrix4f(matrix);
	}
}
