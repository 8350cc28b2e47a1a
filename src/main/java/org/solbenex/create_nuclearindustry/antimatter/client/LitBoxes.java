/*
 * Emits six quads for one axis-aligned box straight into a vertex consumer, each with colour, the
 * full UV span, no overlay, full-bright light and its own face normal. box unpacks the colour and
 * the sprite bounds once. quad sets how the four corners map onto the sprite, and vertex writes
 * each corner.
 */
package org.solbenex.create_nuclearindustry.antimatter.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Full-bright, axis-aligned boxes for the lit details (quench bands, conduit pulses), drawn into a
 * block-format buffer such as {@code RenderType.cutout()}.
 */
final class LitBoxes {

    /**
     * Only static helpers; there are no instances.
     */
    private LitBoxes() {}

    /**
     * One box from (x0, y0, z0) to (x1, y1, z1) in the pose's frame: six outward faces, each
     * spanning the whole sprite, tinted {@code rgb} (0xRRGGBB) and lit at full brightness.
     */
    static void box(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite sprite, int rgb,
                    float x0, float y0, float z0, float x1, float y1, float z1) {
        // Shift binds tighter than the mask, so 0x33CCFF gives r = 0x33 = 51, g = 0xCC = 204 and b
        // = 0xFF = 255; bits above the low 24 are dropped.
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        // The sprite bounds are atlas coordinates, so each face shows exactly this sprite and none
        // of its neighbours in the atlas.
        float u0 = sprite.getU0(), u1 = sprite.getU1();
        float v0 = sprite.getV0(), v1 = sprite.getV1();

        // Corners run counter-clockwise seen from outside, so each face survives back-face culling.
        // down
        quad(vc, pose, r, g, b, u0, u1, v0, v1, 0, -1, 0,
                x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        // up
        quad(vc, pose, r, g, b, u0, u1, v0, v1, 0, 1, 0,
                x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        // north
        quad(vc, pose, r, g, b, u0, u1, v0, v1, 0, 0, -1,
                x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0);
        // south
        quad(vc, pose, r, g, b, u0, u1, v0, v1, 0, 0, 1,
                x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1);
        // west
        quad(vc, pose, r, g, b, u0, u1, v0, v1, -1, 0, 0,
                x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1);
        // east
        quad(vc, pose, r, g, b, u0, u1, v0, v1, 1, 0, 0,
                x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0);
    }

    /**
     * Corners a, b, c and d get UV (u0,v0), (u0,v1), (u1,v1) and (u1,v0). The box needs x0 ≤ x1,
     * y0 ≤ y1 and z0 ≤ z1, since swapped bounds reverse the winding.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose pose, int r, int g, int b,
                             float u0, float u1, float v0, float v1, float nx, float ny, float nz,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        vertex(vc, pose, r, g, b, u0, v0, nx, ny, nz, ax, ay, az);
        vertex(vc, pose, r, g, b, u0, v1, nx, ny, nz, bx, by, bz);
        vertex(vc, pose, r, g, b, u1, v1, nx, ny, nz, cx, cy, cz);
        vertex(vc, pose, r, g, b, u1, v0, nx, ny, nz, dx, dy, dz);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, int r, int g, int b, float u, float v,
                               float nx, float ny, float nz, float x, float y, float z) {
        // The pose maps both the position and the normal; alpha is always 255, and full-bright
        // light means world light never dims the box.
        vc.addVertex(pose, x, y, z)
                .setColor(r, g, b, 255)
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT).setNormal(pose, nx, ny, nz);
    }
}
