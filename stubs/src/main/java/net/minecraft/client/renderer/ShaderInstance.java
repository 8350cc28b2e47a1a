// Stand-in for the host: shader programs; a shader reads its definition and its two programs, hands out one uniform
// per name, and compiles nothing.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
	private final Map<String, Uniform> uniforms = new HashMap<>();

	/** Throws, as the game does, when the definition (shaders/core/&lt;name&gt;.json) or a program it names is missing. */
	public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
		JsonObject definition;
		try (Reader reader = new InputStreamReader(provider.getResourceOrThrow(core(location, ".json")).open(), StandardCharsets.UTF_8)) {
			definition = JsonParser.parseReader(reader).getAsJsonObject();
		}
		for (String[] program : new String[][] {{"vertex", ".vsh"}, {"fragment", ".fsh"}}) {
			try (InputStream in = provider.getResourceOrThrow(core(ResourceLocation.parse(definition.get(program[0]).getAsString()), program[1])).open()) {
				in.readAllBytes();
			}
		}
	}

	private static ResourceLocation core(ResourceLocation name, String extension) {
		return ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "shaders/core/" + name.getPath() + extension);
	}

	public Uniform safeGetUniform(String uniformName) {
		// Makes and keeps a uniform for any name; the game gives a shared uniform that does
		// nothing for a name the shader does not declare.
		return uniforms.computeIfAbsent(uniformName, Uniform::new);
	}

	@Override
	public void close() {
	}
}
