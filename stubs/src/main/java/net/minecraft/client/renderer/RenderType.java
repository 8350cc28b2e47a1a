// Stand-in for the host: render types; they keep their name, format and mode, nothing is drawn.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
	private static final RenderType SOLID = create("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 4194304,
			true, false, CompositeState.builder().setLightmapState(LIGHTMAP).setShaderState(RENDERTYPE_SOLID_SHADER)
					.setTextureState(BLOCK_SHEET_MIPPED).createCompositeState(true));
	private static final RenderType CUTOUT_MIPPED = create("cutout_mipped", DefaultVertexFormat.BLOCK,
			VertexFormat.Mode.QUADS, 4194304, true, false,
			CompositeState.builder().setLightmapState(LIGHTMAP).setTextureState(BLOCK_SHEET_MIPPED)
					.createCompositeState(true));
	private static final RenderType CUTOUT = create("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS,
			786432, true, false,
			CompositeState.builder().setLightmapState(LIGHTMAP).setTextureState(BLOCK_SHEET).createCompositeState(true));
	private static final RenderType TRANSLUCENT = create("translucent", DefaultVertexFormat.BLOCK,
			VertexFormat.Mode.QUADS, 786432, true, true,
			CompositeState.builder().setLightmapState(LIGHTMAP).setTextureState(BLOCK_SHEET_MIPPED)
					.setTransparencyState(TRANSLUCENT_TRANSPARENCY).createCompositeState(true));
	private static final RenderType TEXT_BACKGROUND = create("text_background",
			DefaultVertexFormat.POSITION_COLOR_LIGHTMAP, VertexFormat.Mode.QUADS, 1536, false, true,
			CompositeState.builder().setShaderState(RENDERTYPE_TEXT_BACKGROUND_SHADER).setTextureState(NO_TEXTURE)
					.setTransparencyState(TRANSLUCENT_TRANSPARENCY).setLightmapState(LIGHTMAP)
					.createCompositeState(false));
	private static final RenderType DEBUG_QUADS = create("debug_quads", DefaultVertexFormat.POSITION_COLOR,
			VertexFormat.Mode.QUADS, 1536, false, true,
			CompositeState.builder().setShaderState(POSITION_COLOR_SHADER)
					.setTransparencyState(TRANSLUCENT_TRANSPARENCY).setCullState(NO_CULL).createCompositeState(false));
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
		return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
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
				key -> create(kind, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, false,
						CompositeState.builder().setTextureState(new TextureStateShard(texture, false, false))
								.createCompositeState(true)));
	}

	public VertexFormat format() {
		return format;
	}

	public VertexFormat.Mode mode() {
		return mode;
	}

	public void draw(MeshData mesh) {
		mesh.close();
	}

	public static final class CompositeRenderType extends RenderType {

		CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
				boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
			super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {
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
