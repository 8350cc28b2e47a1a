package org.solbenex.create_nuclearindustry.fusion.heating.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/**
 * The glowing plasma's render type: vertex-coloured quads on the vanilla position-colour shader,
 * blended additively, seen from both sides and writing no depth, so overlapping glows add up.
 * Shared by the tokamak torus and the beam and conduit renderers.
 */
public final class PlasmaRenderTypes extends RenderType {

    public static final RenderType PLASMA = create(
            "create_nuclearindustry_plasma", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 4096, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionColorShader))
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .createCompositeState(false));

    // Never instantiated; extending RenderType only opens its protected states.
    private PlasmaRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                              boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
    }
}
