// Stand-in for the host: render state shards; they keep their name and set nothing up.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
	protected final String name;
	private final Runnable setupState;
	private final Runnable clearState;

	public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
		this.name = name;
		this.setupState = setupState;
		this.clearState = clearState;
	}

	public void setupRenderState() {
		setupState.run();
	}

	public void clearRenderState() {
		clearState.run();
	}

	@Override
	public String toString() {
		return name;
	}

	private static final Runnable NOTHING = () -> {
	};

	protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", NOTHING, NOTHING);
	protected static final TransparencyStateShard ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency", NOTHING, NOTHING);
	protected static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency", NOTHING, NOTHING);
	protected static final TransparencyStateShard GLINT_TRANSPARENCY = new TransparencyStateShard("glint_transparency", NOTHING, NOTHING);
	protected static final TransparencyStateShard CRUMBLING_TRANSPARENCY = new TransparencyStateShard("crumbling_transparency", NOTHING, NOTHING);
	protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", NOTHING, NOTHING);

	protected static final ShaderStateShard NO_SHADER = new ShaderStateShard();
	protected static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard(GameRenderer::getPositionColorShader);
	protected static final ShaderStateShard POSITION_TEX_SHADER = new ShaderStateShard(GameRenderer::getPositionTexShader);
	protected static final ShaderStateShard POSITION_COLOR_TEX_LIGHTMAP_SHADER = new ShaderStateShard(GameRenderer::getPositionColorTexLightmapShader);
	protected static final ShaderStateShard POSITION_TEX_COLOR_SHADER = new ShaderStateShard(GameRenderer::getPositionTexColorShader);
	protected static final ShaderStateShard RENDERTYPE_SOLID_SHADER = new ShaderStateShard(() -> null);
	protected static final ShaderStateShard RENDERTYPE_CUTOUT_SHADER = new ShaderStateShard(() -> null);
	protected static final ShaderStateShard RENDERTYPE_TRANSLUCENT_SHADER = new ShaderStateShard(() -> null);
	protected static final ShaderStateShard RENDERTYPE_ENTITY_CUTOUT_SHADER = new ShaderStateShard(() -> null);
	protected static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = new ShaderStateShard(() -> null);
	protected static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER = new ShaderStateShard(() -> null);
	protected static final ShaderStateShard RENDERTYPE_BEACON_BEAM_SHADER = new ShaderStateShard(() -> null);
	protected static final ShaderStateShard RENDERTYPE_LIGHTNING_SHADER = new ShaderStateShard(() -> null);
	protected static final ShaderStateShard RENDERTYPE_LINES_SHADER = new ShaderStateShard(() -> null);
	protected static final ShaderStateShard RENDERTYPE_TEXT_SHADER = new ShaderStateShard(() -> null);
	protected static final ShaderStateShard RENDERTYPE_TEXT_BACKGROUND_SHADER = new ShaderStateShard(() -> null);
	protected static final ShaderStateShard RENDERTYPE_GUI_SHADER = new ShaderStateShard(() -> null);

	protected static final TextureStateShard BLOCK_SHEET_MIPPED = new TextureStateShard(
			ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"), false, true);
	protected static final TextureStateShard BLOCK_SHEET = new TextureStateShard(
			ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"), false, false);
	protected static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();

	protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
	protected static final LightmapStateShard NO_LIGHTMAP = new LightmapStateShard(false);
	protected static final OverlayStateShard OVERLAY = new OverlayStateShard(true);
	protected static final OverlayStateShard NO_OVERLAY = new OverlayStateShard(false);
	protected static final CullStateShard CULL = new CullStateShard(true);
	protected static final CullStateShard NO_CULL = new CullStateShard(false);
	protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always", 519);
	protected static final DepthTestStateShard EQUAL_DEPTH_TEST = new DepthTestStateShard("==", 514);
	protected static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=", 515);
	protected static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
	protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
	protected static final WriteMaskStateShard DEPTH_WRITE = new WriteMaskStateShard(false, true);
	protected static final LayeringStateShard NO_LAYERING = new LayeringStateShard("no_layering", NOTHING, NOTHING);
	protected static final LayeringStateShard POLYGON_OFFSET_LAYERING = new LayeringStateShard("polygon_offset_layering", NOTHING, NOTHING);
	protected static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering", NOTHING, NOTHING);
	protected static final OutputStateShard MAIN_TARGET = new OutputStateShard("main_target", NOTHING, NOTHING);
	protected static final OutputStateShard TRANSLUCENT_TARGET = new OutputStateShard("translucent_target", NOTHING, NOTHING);
	protected static final OutputStateShard PARTICLES_TARGET = new OutputStateShard("particles_target", NOTHING, NOTHING);
	protected static final OutputStateShard WEATHER_TARGET = new OutputStateShard("weather_target", NOTHING, NOTHING);
	protected static final LineStateShard DEFAULT_LINE = new LineStateShard(java.util.OptionalDouble.of(1.0));

	public static class BooleanStateShard extends RenderStateShard {
		protected final boolean enabled;

		public BooleanStateShard(String name, Runnable setupState, Runnable clearState, boolean enabled) {
			super(name, setupState, clearState);
			this.enabled = enabled;
		}
	}

	public static class TransparencyStateShard extends RenderStateShard {
		public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
			super(name, setupState, clearState);
		}
	}

	public static class ShaderStateShard extends RenderStateShard {
		private final Optional<Supplier<ShaderInstance>> shader;

		public ShaderStateShard(Supplier<ShaderInstance> shader) {
			super("shader", NOTHING, NOTHING);
			this.shader = Optional.of(shader);
		}

		public ShaderStateShard() {
			super("shader", NOTHING, NOTHING);
			this.shader = Optional.empty();
		}
	}

	public static class EmptyTextureStateShard extends RenderStateShard {
		public EmptyTextureStateShard(Runnable setupState, Runnable clearState) {
			super("texture", setupState, clearState);
		}

		private EmptyTextureStateShard() {
			this(NOTHING, NOTHING);
		}

		protected Optional<ResourceLocation> cutoutTexture() {
			return Optional.empty();
		}
	}

	public static class TextureStateShard extends EmptyTextureStateShard {
		private final Optional<ResourceLocation> texture;
		protected final boolean blur;
		protected final boolean mipmap;

		public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
			super(NOTHING, NOTHING);
			this.texture = Optional.of(texture);
			this.blur = blur;
			this.mipmap = mipmap;
		}

		@Override
		protected Optional<ResourceLocation> cutoutTexture() {
			return texture;
		}
	}

	public static class LightmapStateShard extends BooleanStateShard {
		public LightmapStateShard(boolean enabled) {
			super("lightmap", NOTHING, NOTHING, enabled);
		}
	}

	public static class OverlayStateShard extends BooleanStateShard {
		public OverlayStateShard(boolean enabled) {
			super("overlay", NOTHING, NOTHING, enabled);
		}
	}

	public static class CullStateShard extends BooleanStateShard {
		public CullStateShard(boolean enabled) {
			super("cull", NOTHING, NOTHING, enabled);
		}
	}

	public static class DepthTestStateShard extends RenderStateShard {
		public DepthTestStateShard(String name, int function) {
			super("depth_test", NOTHING, NOTHING);
		}
	}

	public static class WriteMaskStateShard extends RenderStateShard {
		public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
			super("write_mask_state", NOTHING, NOTHING);
		}
	}

	public static class LayeringStateShard extends RenderStateShard {
		public LayeringStateShard(String name, Runnable setupState, Runnable clearState) {
			super(name, setupState, clearState);
		}
	}

	public static class OutputStateShard extends RenderStateShard {
		public OutputStateShard(String name, Runnable setupState, Runnable clearState) {
			super(name, setupState, clearState);
		}
	}

	public static class LineStateShard extends RenderStateShard {
		public LineStateShard(java.util.OptionalDouble width) {
			super("line_width", NOTHING, NOTHING);
		}
	}
}
