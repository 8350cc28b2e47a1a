package org.solbenex.create_nuclearindustry.missile.fx.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The render types of the rocket world effects: shaded variants that use the mod's own shaders,
 * and plain vertex-coloured variants on the vanilla shader, used when the mod's shaders are not
 * loaded or an Iris/Oculus shader pack is in use.
 */
public final class RocketRenderTypes extends RenderType {
    /**
     * Reports a failed Iris probe once; the effects then fall back to the plain types.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    // Set once the effect shaders are registered; null until then.
    @Nullable
    private static ShaderInstance glowShader;

    /**
     * Set by registerShaders; null until then, and shaded() reports false while it is.
     */
    @Nullable
    private static ShaderInstance smokeShader;

    // Additive glow drawn with the mod's glow shader.
    public static final RenderType GLOW = create(
            "create_nuclearindustry_rocket_glow", DefaultVertexFormat.POSITION_TEX_COLOR,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(() -> glowShader))
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .createCompositeState(false));

    // Translucent smoke drawn with the mod's smoke shader.
    public static final RenderType SMOKE = create(
            "create_nuclearindustry_rocket_smoke", DefaultVertexFormat.POSITION_TEX_COLOR,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(() -> smokeShader))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .createCompositeState(false));

    // Same families, but position+color with the vanilla shader.
    public static final RenderType GLOW_PLAIN = create(
            "create_nuclearindustry_rocket_glow_plain", DefaultVertexFormat.POSITION_COLOR,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionColorShader))
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .createCompositeState(false));
    public static final RenderType SMOKE_PLAIN = create(
            "create_nuclearindustry_rocket_smoke_plain", DefaultVertexFormat.POSITION_COLOR,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionColorShader))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .createCompositeState(false));

    // Bound {@code net.irisshaders.iris.api.v0.IrisApi#isShaderPackInUse}, resolved reflectively
    // so the mod runs without Iris; stays null when neither Iris nor Oculus is loaded.
    @Nullable
    private static MethodHandle shaderPackInUse;

    /**
     * The Iris probe runs only once; after that only the resolved handle is used.
     */
    private static boolean irisChecked;

    /**
     * Never called; extending RenderType gives access to its protected shard constants and
     * create().
     */
    private RocketRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode,
                              int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
                              Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    private static RenderType create(String name, VertexFormat format,
                                     RenderType.CompositeState state) {
        // All effect types draw quads, with a 4096-byte initial buffer, no crumbling and no
        // sorting on upload.
        return RenderType.create(name, format, VertexFormat.Mode.QUADS, 4096, false, false, state);
    }

    /** Loads the two effect shaders. */
    static void registerShaders(RegisterShadersEvent event) {
        // A load failure is rethrown unchecked, stopping resource loading instead of leaving the
        // shaded types with no shader.
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "rocket_glow"),
                    DefaultVertexFormat.POSITION_TEX_COLOR), shader -> glowShader = shader);
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "rocket_smoke"),
                    DefaultVertexFormat.POSITION_TEX_COLOR), shader -> smokeShader = shader);
        } catch (IOException exception) {
            // Any IOException from either shader ends up here, so a half-loaded pair is never
            // kept.
            throw new RuntimeException("Could not load the rocket effect shaders", exception);
        }
    }

    /**
     * Whether the shaded render types can be used: both shaders are loaded and no shader pack is
     * currently in use.
     */
    public static boolean shaded() {
        // Callers should pick both glow and smoke from one call, so a frame never mixes shaded and
        // plain types.
        return glowShader != null && smokeShader != null && !shaderPackInUse();
    }

    /** The glow render type matching {@link #shaded()}. */
    public static RenderType glow(boolean shaded) {
        return shaded ? GLOW : GLOW_PLAIN;
    }

    /** The smoke render type matching {@link #shaded()}. */
    public static RenderType smoke(boolean shaded) {
        return shaded ? SMOKE : SMOKE_PLAIN;
    }

    private static boolean shaderPackInUse() {
        if (!irisChecked) {
            irisChecked = true;
            // ModList can be null very early; the check then counts as no shader pack, and the
            // null handle makes every later call return false.
            if (ModList.get() != null && (ModList.get().isLoaded("iris") || ModList.get().isLoaded("oculus"))) {
                try {
                    Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                    Object instance = api.getMethod("getInstance").invoke(null);
                    // Bound to the Iris instance, so later calls need no arguments.
                    shaderPackInUse = MethodHandles.publicLookup()
                            .findVirtual(api, "isShaderPackInUse", MethodType.methodType(boolean.class))
                            .bindTo(instance);
                } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
                    LOGGER.warn("Could not ask Iris whether a shader pack is on; "
                            + "rocket effects use their plain look", exception);
                    // Treat it as always-in-pack, so the plain look is always chosen.
                    shaderPackInUse = MethodHandles.constant(boolean.class, true);
                }
            }
        }
        // Null only when neither Iris nor Oculus is loaded.
        if (shaderPackInUse == null) {
            return false;
        }
        try {
            // Asked on each call, since shader packs can be switched on and off while the game
            // runs.
            return (boolean) shaderPackInUse.invoke();
        } catch (Throwable throwable) {
            // If the call fails, fall back to the plain look.
            return true;
        }
    }
}
