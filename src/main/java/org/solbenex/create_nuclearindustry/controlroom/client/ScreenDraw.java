package org.solbenex.create_nuclearindustry.controlroom.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

/**
 * Geometry shared by the monitor styles: flat rects, text draws, bars and the front-face transform.
 */
public final class ScreenDraw {

    /** Full brightness, so the face reads the same day and night. */
    public static final int LIGHT = 0x00F000F0;

    /**
     * Holds only static helpers.
     */
    private ScreenDraw() {}

    // ---------------------------------------------------------------- rotation

    /** Rotates the pose about the block centre to the given facing and moves onto its front face. */
    static void onFrontFace(PoseStack ms, Direction facing) {
        // Turns about the block centre, then steps 0.002 past the front face so the face does not
        // z-fight with the block.
        ms.translate(0.5, 0.5, 0.5);
        ms.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        ms.translate(-0.5, -0.5, 0.502);
    }

    // ------------------------------------------------------------------ rects

    /** A flat quad, drawn with both windings, in the plane {@code z}. */
    public static void rect(PoseStack ms, MultiBufferSource buffers,
                            float x0, float y0, float x1, float y1, float z, int argb) {
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        // Both windings are written so the quad shows from either side whatever the cull setting.
        VertexConsumer vc = buffers.getBuffer(RenderType.textBackground());
        Matrix4f pose = ms.last().pose();
        vertex(vc, pose, x0, y0, z, argb);
        vertex(vc, pose, x0, y1, z, argb);
        vertex(vc, pose, x1, y1, z, argb);
        vertex(vc, pose, x1, y0, z, argb);
        vertex(vc, pose, x1, y0, z, argb);
        vertex(vc, pose, x1, y1, z, argb);
        vertex(vc, pose, x0, y1, z, argb);
        vertex(vc, pose, x0, y0, z, argb);
    }

    private static void vertex(VertexConsumer vc, Matrix4f pose, float x, float y, float z, int argb) {
        vc.addVertex(pose, x, y, z).setColor(argb).setLight(LIGHT);
    }

    // ------------------------------------------------------------------ text

    /** Text with its top-left at {@code (x, y)}. */
    static void text(PoseStack ms, MultiBufferSource buffers, Font font, Component text,
                     float x, float y, int argb) {
        font.drawInBatch(text, x, y, argb, false, ms.last().pose(), buffers,
                Font.DisplayMode.POLYGON_OFFSET, 0, LIGHT);
    }

    /** Right-aligned to a pen {@code right}. */
    static void textRight(PoseStack ms, MultiBufferSource buffers, Font font, Component text,
                          float right, float y, int argb) {
        text(ms, buffers, font, text, right - font.width(text), y, argb);
    }

    /** Centred on {@code cx}. */
    static void textCentered(PoseStack ms, MultiBufferSource buffers, Font font, Component text,
                             float cx, float y, int argb) {
        text(ms, buffers, font, text, cx - font.width(text) / 2F, y, argb);
    }

    // ------------------------------------------------------------------ bars

    /**
     * A dark track filled to {@code level} in [0,1]; the fill turns from green to amber above 0.6
     * and to red above 0.85.
     */
    static void bar(PoseStack ms, MultiBufferSource buffers,
                            float x, float y, float w, float h, float level) {
        // The level is clamped, so values outside [0,1] draw an empty or full bar rather than
        // overflowing the track.
        level = Math.max(0F, Math.min(1F, level));
        rect(ms, buffers, x, y, x + w, y + h, -0.02F, -14733784);
        // The fill sits at -0.01, in front of the track at -0.02.
        int color = level > 0.85F ? -2078150 : level > 0.6F ? -1529542 : -9453746;
        rect(ms, buffers, x, y, x + w * level, y + h, -0.01F, color);
    }
}
