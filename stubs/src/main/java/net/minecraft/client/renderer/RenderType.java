// Stand-in for the host: render types; they keep their name, format and mode, nothing is drawn.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
	private static final RenderType SOLID = new CompositeRenderType("solid", DefaultVertexFormat.BLOCK,
			VertexFormat.Mode.QUADS);
	private static final RenderType CUTOUT_MIPPED = new CompositeRenderType("cutout_mipped", DefaultVertexFormat.BLOCK,
			VertexFormat.Mode.QUADS);
	private static final RenderType CUTOUT = new CompositeRenderType("cutout", DefaultVertexFormat.BLOCK,
			VertexFormat.Mode.QUADS);
	private static final RenderType TRANSLUCENT = new CompositeRenderType("translucent", DefaultVertexFormat.BLOCK,
			VertexFormat.Mode.QUADS);
	private static final RenderType TEXT_BACKGROUND = new CompositeRenderType("text_background",
			DefaultVertexFormat.POSITION_COLOR_LIGHTMAP, VertexFormat.Mode.QUADS);
	private static final RenderType DEBUG_QUADS = new CompositeRenderType("debug_quads", DefaultVertexFormat.POSITION_COLOR,
			VertexFormat.Mode.QUADS);
	private static final Map<String, RenderType> ENTITY_TYPES = new HashMap<>();

	private final VertexFormat format;
	private final VertexFormat.Mode mode;

	public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
			boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
		super(name, setupState, clearState);
		this.format = format;
		this.mode = mode;
	}

	public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
			boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
		// Keeps only the name, format and mode; the composite state, buffer size and sort flag are
		// dropped, so none of the game's texture, shader or blending setup happens.
		return new CompositeRenderType(name, format, mode);
	}

	public static RenderType solid() {
		return SOLID;
	}

	public static RenderType cutoutMipped() {
		return CUTOUT_MIPPED;
	}

	public static RenderType cutout() {
		return CUTOUT;
	}

	public static RenderType translucent() {
		return TRANSLUCENT;
	}

	public static RenderType textBackground() {
		return TEXT_BACKGROUND;
	}

	public static RenderType debugQuads() {
		return DEBUG_QUADS;
	}

	public static RenderType entityCutout(ResourceLocation texture) {
		return entity("entity_cutout", texture);
	}

	public static RenderType entityTranslucentCull(ResourceLocation texture) {
		return entity("entity_translucent_cull", texture);
	}

	public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
		return entity("entity_translucent_emissive", texture);
	}

	private static RenderType entity(String kind, ResourceLocation texture) {
		return ENTITY_TYPES.computeIfAbsent(kind + ":" + texture,
				key -> new CompositeRenderType(kind, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS));
	}

	public VertexFormat format() {
		return format;
	}

	public VertexFormat.Mode mode() {
		return mode;
	}

	public void draw(MeshData mesh) {
		// Frees the mesh without drawing it; the game uploads it and draws it with this type's
		// state.
		mesh.close();
	}

	public static final class CompositeRenderType extends RenderType {

		CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode) {
			super(name, format, mode, 0, false, false, () -> {
			}, () -> {
			});
		}
	}

	public static final class CompositeState {

		CompositeState() {
		}

		public static CompositeStateBuilder builder() {
			return new CompositeStateBuilder();
		}

		public static class CompositeStateBuilder {
			CompositeStateBuilder() {
			}

			/**
			 * Every setter here ignores its argument and createCompositeState builds an empty
			 * state; the game's builder records each shard.
			 */
			public CompositeStateBuilder setTextureState(EmptyTextureStateShard state) {
				return this;
			}

			public CompositeStateBuilder setShaderState(ShaderStateShard state) {
				return this;
			}

			public CompositeStateBuilder setTransparencyState(TransparencyStateShard state) {
				return this;
			}

			public CompositeStateBuilder setCullState(CullStateShard state) {
				return this;
			}

			public CompositeStateBuilder setLightmapState(LightmapStateShard state) {
				return this;
			}

			public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard state) {
				return this;
			}

			public CompositeState createCompositeState(boolean outline) {
				return new CompositeState();
			}
		}
	}
}
