// Stand-in for the host: shader uniforms; a uniform keeps the last value set.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class Uniform {
	private final String name;
	private Object value;

	public Uniform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object value() {
		return value;
	}

	public void set(float x) {
		value = x;
	}

	public void set(float x, float y) {
		value = new float[] {x, y};
	}

	public void set(float x, float y, float z) {
		value = new float[] {x, y, z};
	}

	public void set(float x, float y, float z, float w) {
		value = new float[] {x, y, z, w};
	}

	public void set(int x) {
		value = x;
	}

	public void set(Matrix4f matrix) {
		value = new Matrix4f(matrix);
	}

	public void set(float[] values) {
		value = values.clone();
	}
}
