package org.solbenex.create_nuclearindustry.accelerator.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

import org.solbenex.create_nuclearindustry.accelerator.blockentity.TargetStationBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.heating.client.PlasmaRenderTypes;

/**
 * The target station's glow.
 *
 * The model is turned so its north side faces the beam window. The incoming
 * beam shows as a flickering spot on the north face, sized by power; the
 * products show as a pulsing green glow on the south face.
 */
public class TargetStationRenderer extends SafeBlockEntityRenderer<TargetStationBlockEntity> {

    /**
     * One model pixel in block units.
     */
    private static final float PX = 1f / 16f;

    /**
     * The context is not needed.
     */
    public TargetStationRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(TargetStationBlockEntity station, float partialTicks, PoseStack ms,
            MultiBufferSource buffers, int light, int overlay) {
        if (station.getLevel() == null) {
            return;
        }
        double power = station.incomingPower();
        double production = station.displayedProduction();
        if (power <= 0.0 && production <= 0.0) {
            return;
        }
        float time = AnimationTickHolder.getRenderTime(station.getLevel());
        Direction window = station.beamWindow();

        ms.pushPose();
        ms.translate(0.5, 0.5, 0.5);
        // Rotates about the block centre. A NORTH window gives 0°, so there is no turn. SOUTH
        // gives -180°.
        ms.mulPose(Axis.YP.rotationDegrees(-((window.toYRot() + 180.0f) % 360.0f)));
        ms.translate(-0.5, -0.5, -0.5);
        VertexConsumer buffer = buffers.getBuffer(PlasmaRenderTypes.PLASMA);
        PoseStack.Pose pose = ms.last();

        // The beam spot: a bright core and a pale halo.
        if (power > 0.0) {
            // Log scale capped at 1. Power 9 gives 1/3, and 999 or more gives 1.
            float strength = (float) Math.min(1.0, Math.log10(1.0 + power) / 3.0);
            float flicker = 0.9f + 0.1f * (float) Math.sin(time * 1.7);
            // Base alpha runs 0.35 to 0.9, and flicker scales it by 0.8 to 1.0.
            float a = (0.35f + 0.55f * strength) * flicker;
            // Offsets are in pixels. The core sits just off the face, and the larger halo sits
            // farther out in front of it.
            north(buffer, pose, 6, 6, 11, 11, -0.03f, 0.75f, 0.85f, 1.0f, a);
            north(buffer, pose, 4.5f, 4.5f, 12.5f, 12.5f, -0.06f, 0.55f, 0.7f, 1.0f, a * 0.3f);
        }

        // The products: a slow pulse on the far side.
        if (production > 0.0) {
            float pulse = 0.65f + 0.35f * (float) Math.sin(time * 0.35);
            // The same colour is used for core and glow. Only size, offset and alpha differ.
            south(buffer, pose, 5.0f, 6.0f, 10.0f, 11.0f, 0.03f, 0.41960785f, 1.0f, 0.5411765f, 0.7f * pulse);
            south(buffer, pose, 3.5f, 4.5f, 11.5f, 12.5f, 0.06f, 0.41960785f, 1.0f, 0.5411765f, 0.25f * pulse);
        }
        ms.popPose();
    }

    /** A quad on the station's north face, from pixel coordinates. */
    private static void north(VertexConsumer b, PoseStack.Pose pose, float x0, float y0, float x1, float y1,
            float out, float r, float g, float bl, float a) {
        // z=0 is the north face, and a negative out moves the quad outward toward -z.
        float z = out * PX;
        // Vertex order mirrors south's, so each quad winds facing out of its own side.
        quad(b, pose, r, g, bl, a,
                x1 * PX, y0 * PX, z, x0 * PX, y0 * PX, z, x0 * PX, y1 * PX, z, x1 * PX, y1 * PX, z);
    }

    /** A quad on the station's south face, from pixel coordinates. */
    private static void south(VertexConsumer b, PoseStack.Pose pose, float x0, float y0, float x1, float y1,
            float out, float r, float g, float bl, float a) {
        // z=1 is the south face, and a positive out moves the quad outward.
        float z = 1 + out * PX;
        quad(b, pose, r, g, bl, a,
                x0 * PX, y0 * PX, z, x1 * PX, y0 * PX, z, x1 * PX, y1 * PX, z, x0 * PX, y1 * PX, z);
    }

    private static void quad(VertexConsumer b, PoseStack.Pose pose, float r, float g, float bl, float a, float... v) {
        for (int c = 0; c < 4; c++) {
            b.addVertex(pose, v[c * 3], v[c * 3 + 1], v[c * 3 + 2]).setColor(r, g, bl, a);
        }
    }
}
