// Stand-in for the host: render state shards; they keep their name and set nothing up.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
	protected final String name;

	/**
	 * Drops setupState and clearState, so drawing a type sets no state; the game keeps them and
	 * runs them around each draw.
	 */
	public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	private static final Runnable NOTHING = () -> {
	};

	protected static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency", NOTHING, NOTHING);
	protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", NOTHING, NOTHING);

	protected static final ShaderStateShard RENDERTYPE_TEXT_BACKGROUND_SHADER = new ShaderStateShard(() -> null);

	protected static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();

	protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
	protected static final CullStateShard NO_CULL = new CullStateShard(false);
	protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
	protected static final WriteMaskStateShard DEPTH_WRITE = new WriteMaskStateShard(false, true);

	public static class BooleanStateShard extends RenderStateShard {

		public BooleanStateShard(String name, Runnable setupState, Runnable clearState, boolean enabled) {
			super(name, setupState, clearState);
		}
	}

	public static class TransparencyStateShard extends RenderStateShard {
		public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
			super(name, setupState, clearState);
		}
	}

	public static class ShaderStateShard extends RenderStateShard {
		/**
		 * The shader supplier is dropped; the game keeps it to bind the shader.
		 */
		public ShaderStateShard(Supplier<ShaderInstance> shader) {
			super("shader", NOTHING, NOTHING);
		}
	}

	public static class EmptyTextureStateShard extends RenderStateShard {
		public EmptyTextureStateShard(Runnable setupState, Runnable clearState) {
			super("texture", setupState, clearState);
		}

		private EmptyTextureStateShard() {
			this(NOTHING, NOTHING);
		}
	}

	public static class TextureStateShard extends EmptyTextureStateShard {
		/**
		 * The texture and its blur and mipmap flags are dropped; the game binds that texture.
		 */
		public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
			super(NOTHING, NOTHING);
		}
	}

	public static class LightmapStateShard extends BooleanStateShard {
		public LightmapStateShard(boolean enabled) {
			super("lightmap", NOTHING, NOTHING, enabled);
		}
	}

	public static class CullStateShard extends BooleanStateShard {
		public CullStateShard(boolean enabled) {
			super("cull", NOTHING, NOTHING, enabled);
		}
	}

	public static class WriteMaskStateShard extends RenderStateShard {
		public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
			super("write_mask_state", NOTHING, NOTHING);
		}
	}
}
