// Stand-in for the host: shader uniforms; setting a value does nothing, as no shader runs.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class Uniform {
	public Uniform(String name) {
	}

	public void set(float x) {
	}

	public void set(float x, float y) {
	}

	public void set(Matrix4f matrix) {
	}
}
