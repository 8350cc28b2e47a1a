// Stand-in for the host: shader programs; a shader keeps its name and its uniform values, nothing is compiled.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
	private final String name;
	private final VertexFormat vertexFormat;
	private final Map<String, Uniform> uniforms = new HashMap<>();

	public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
		this(location.toString(), format);
	}

	public ShaderInstance(ResourceProvider provider, String name, VertexFormat format) throws IOException {
		this(name, format);
	}

	private ShaderInstance(String name, VertexFormat format) {
		this.name = name;
		this.vertexFormat = format;
	}

	public String getName() {
		return name;
	}

	public VertexFormat getVertexFormat() {
		return vertexFormat;
	}

	public Uniform safeGetUniform(String uniformName) {
		return uniforms.computeIfAbsent(uniformName, Uniform::new);
	}

	public Uniform getUniform(String uniformName) {
		return uniforms.get(uniformName);
	}

	public void setSampler(String samplerName, Object texture) {
	}

	public void apply() {
	}

	public void clear() {
	}

	@Override
	public void close() {
	}
}
