/*
 * Builds the two render types for antimatter cloud quads and loads the custom cloud shader they
 * share. Both types read the shader through a supplier, so they draw with the vanilla fallback
 * until registerShaders hands over the loaded instance.
 */
package org.solbenex.create_nuclearindustry.antimatter.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Extending RenderType gives access to its protected state shards, such as
 * TRANSLUCENT_TRANSPARENCY, LIGHTNING_TRANSPARENCY and COLOR_WRITE.
 */
public final class AntimatterRenderTypes extends RenderType {
    @Nullable
    private static ShaderInstance cloudShader;
    /**
     * The supplier runs when the type is drawn, so the shader stored later by registerShaders
     * takes effect without rebuilding the types.
     */
    private static final RenderStateShard.ShaderStateShard CLOUD_SHADER = new RenderStateShard.ShaderStateShard(() ->
        cloudShader != null ? cloudShader : GameRenderer.getPositionTexColorShader());

    public static final RenderType CLOUD_BODY = cloud("create_nuclearindustry_antimatter_cloud_body", TRANSLUCENT_TRANSPARENCY);
    /**
     * Glow uses lightning transparency, an additive blend; the body uses ordinary translucent
     * blending.
     */
    public static final RenderType CLOUD_GLOW = cloud("create_nuclearindustry_antimatter_cloud_glow", LIGHTNING_TRANSPARENCY);

    private AntimatterRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
        boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    private static RenderType cloud(String name, RenderStateShard.TransparencyStateShard transparency) {
        // Quads with position, block-atlas UV and colour. COLOR_WRITE skips depth writes, so
        // stacked cloud layers do not hide one another, and NO_CULL draws both faces.
        return RenderType.create(name, DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS,
            4096, false, false,
            RenderType.CompositeState.builder()
                .setShaderState(CLOUD_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(TextureAtlas.LOCATION_BLOCKS, true, false))
                .setTransparencyState(transparency)
                .setWriteMaskState(COLOR_WRITE)
                .setCullState(NO_CULL)
                .createCompositeState(false));
    }

    static void registerShaders(RegisterShadersEvent event) {
        // The loaded instance reaches cloudShader through the callback, and a load failure becomes
        // an unchecked exception.
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "antimatter_cloud"),
                    DefaultVertexFormat.POSITION_TEX_COLOR),
                    loaded -> cloudShader = loaded);
        } catch (IOException exception) {
            throw new RuntimeException("Could not load the antimatter cloud shader", exception);
        }
    }
}
