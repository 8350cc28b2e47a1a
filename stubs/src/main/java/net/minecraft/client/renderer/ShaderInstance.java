// Stand-in for the host: shader programs; a shader hands out one uniform per name, nothing is compiled.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
	private final Map<String, Uniform> uniforms = new HashMap<>();

	public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
	}

	public Uniform safeGetUniform(String uniformName) {
		return uniforms.computeIfAbsent(uniformName, Uniform::new);
	}

	@Override
	public void close() {
	}
}
