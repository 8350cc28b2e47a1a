// Stand-in for the host: particle render types.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
	ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = named("PARTICLE_SHEET_TRANSLUCENT");

	BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);

	private static ParticleRenderType named(String name) {
		return new ParticleRenderType() {
			@Override
			public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
				// Sets no render state; the game's sheet binds the particle atlas and turns on
				// blending first.
				return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
			}

			@Override
			public String toString() {
				return name;
			}
		};
	}
}
