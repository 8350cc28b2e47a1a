package org.solbenex.create_nuclearindustry.antimatter.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Billboarded sprite math shared by the dose ball and the beam.
 *
 * <p>All geometry is built in the current local frame of the pose stack; the
 * camera-facing basis is derived from the model-view matrix combined with the
 * current pose.
 */
final class CloudLayers {

    static final ResourceLocation CLOUD = tex("antimatter_cloud");
    static final ResourceLocation WISP = tex("antimatter_cloud_wisp");
    static final ResourceLocation LIT = tex("penning_trap_led_lit");

    private CloudLayers() {}

    /** Screen-facing basis in the current local frame. */
    record View(Vector3f right, Vector3f up) {
        static View of(PoseStack ms) {
            Matrix3f toLocal = new Matrix3f();
            // Combines the view with the current pose so the basis is expressed in the local
            // frame, including orient's rotation.
            new Matrix4f(RenderSystem.getModelViewMatrix()).mul(ms.last().pose()).get3x3(toLocal);
            // Treat the rotation as orthonormal: the inverse is the transpose.
            toLocal.transpose();
            return new View(
                    toLocal.transform(new Vector3f(1, 0, 0)).normalize(),
                    toLocal.transform(new Vector3f(0, 1, 0)).normalize());
        }
    }

    /**
     * One cloud layer: a screen-facing square of {@code half} blocks,
     * rotated in the screen plane by {@code spin}.
     */
    static void layer(VertexConsumer buffer, PoseStack ms, View view, TextureAtlasSprite sprite,
                      float half, float spin, float r, float g, float b, float alpha) {
        // Near-invisible or zero-size layers emit no vertices at all.
        if (alpha <= 0.004f || half <= 0)
            return;
        // Spin rotates both axes in the screen plane; spin 0 leaves right and up unchanged, scaled
        // to half.
        float c = (float) Math.cos(spin) * half, s = (float) Math.sin(spin) * half;
        Vector3f ax = view.right(), ay = view.up();
        float ux = ax.x() * c + ay.x() * s, uy = ax.y() * c + ay.y() * s, uz = ax.z() * c + ay.z() * s;
        float vx = ay.x() * c - ax.x() * s, vy = ay.y() * c - ax.y() * s, vz = ay.z() * c - ax.z() * s;
        quad(buffer, ms.last(), sprite,
                -ux - vx, -uy - vy, -uz - vz,   //  left-bottom
                ux - vx, uy - vy, uz - vz,      // right-bottom
                ux + vx, uy + vy, uz + vz,      //    right-top
                -ux + vx, -uy + vy, -uz + vz,   //  left-top
                r, g, b, alpha);
    }

    /**
     * A streak from the origin along local +Z, turned about its axis to face
     * the camera as far as it can.
     */
    static void streak(VertexConsumer buffer, PoseStack ms, TextureAtlasSprite sprite,
                       float length, float half, float r, float g, float b, float alpha) {
        if (alpha <= 0.004f || half <= 0 || length <= 0)
            return;
        // Full inverse here, not a transpose, because a position (the eye) is needed, not just
        // directions.
        Matrix4f toLocal = new Matrix4f(RenderSystem.getModelViewMatrix())
                .mul(ms.last().pose()).invert();
        Vector3f eye = toLocal.transformPosition(new Vector3f(0, 0, 0));
        // Width direction: perpendicular to the axis and to the view from the streak's midpoint.
        Vector3f right = new Vector3f(0, 0, 1).cross(new Vector3f(eye.x(), eye.y(), eye.z() - length / 2f));
        // Looking straight down the axis the cross product vanishes; any fixed sideways axis then
        // stands in.
        if (right.lengthSquared() < 1e-8f)
            right.set(1, 0, 0);
        // Sets length to half, so the streak is 2 * half wide.
        right.normalize(half);
        quad(buffer, ms.last(), sprite,
                -right.x(), -right.y(), 0,
                right.x(), right.y(), 0,
                right.x(), right.y(), length,
                -right.x(), -right.y(), length,
                r, g, b, alpha);
    }

    /**
     * A solid screen-facing orb: three nested discs, each whiter than the one
     * behind it, stacked slightly along the view normal. {@code flare} pushes
     * all of them toward white.
     */
    static void orb(VertexConsumer buffer, PoseStack.Pose pose, View view, TextureAtlasSprite sprite,
                    float radius, int rgb, float flare, float time) {
        if (radius <= 0)
            return;
        // Each nested disc is nudged 2% of the radius toward the viewer so the whiter ones sit in
        // front without z-fighting.
        Vector3f toward = new Vector3f(view.right()).cross(view.up()).normalize(radius * 0.02f);
        float spin = time * 0.05f;
        float[] sizes = {1f, 0.62f, 0.3f};
        float[] whites = {0f, 0.45f, 0.9f};
        for (int i = 0; i < sizes.length; i++) {
            // At flare 1 the outer disc is 80% white and the inner one 98%.
            float white = whites[i] + (1f - whites[i]) * flare * 0.8f;
            int colour = lerp(rgb, 0xffffff, white);
            disc(buffer, pose, view, sprite, radius * sizes[i], spin,
                    toward.x() * i, toward.y() * i, toward.z() * i, colour);
        }
    }

    /**
     * A flat 8-segment disc around the given centre, sampling the sprite's
     * centre texel; each fan quad is emitted in both windings so it shows
     * from either side.
     */
    private static void disc(VertexConsumer buffer, PoseStack.Pose pose, View view, TextureAtlasSprite sprite,
                             float half, float spin, float ox, float oy, float oz, int rgb) {
        Vector3f ax = view.right(), ay = view.up();
        float u = (sprite.getU0() + sprite.getU1()) / 2f;
        float v = (sprite.getV0() + sprite.getV1()) / 2f;
        int r = rgb >> 16 & 0xff;
        int g = rgb >> 8 & 0xff;
        int bl = rgb & 0xff;
        int segments = 8;
        // Steps two segments at a time: each pass fans the centre with three rim points, so 8
        // segments give 4 quads.
        for (int k = 0; k < segments; k += 2) {
            float[] p = new float[9];
            for (int j = 0; j < 3; j++) {
                double angle = spin + Math.PI * 2 * (k + j) / segments;
                float c = (float) Math.cos(angle) * half;
                float sn = (float) Math.sin(angle) * half;
                p[j * 3] = ox + ax.x() * c + ay.x() * sn;
                p[j * 3 + 1] = oy + ax.y() * c + ay.y() * sn;
                p[j * 3 + 2] = oz + ax.z() * c + ay.z() * sn;
            }
            float[][] fan = {{ox, oy, oz}, {p[0], p[1], p[2]}, {p[3], p[4], p[5]}, {p[6], p[7], p[8]}};
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < 4; i++) {
                    // The second pass walks 0,3,2,1, the reverse winding, so backface culling
                    // hides neither side.
                    float[] q = fan[pass == 0 ? i : (4 - i) % 4];
                    buffer.addVertex(pose, q[0], q[1], q[2]).setColor(r, g, bl, 255).setUv(u, v)
                            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(pose, 0f, 1f, 0f);
                }
            }
        }
    }

    private static void quad(VertexConsumer buffer, PoseStack.Pose pose, TextureAtlasSprite sprite,
                             float x00, float y00, float z00, float x10, float y10, float z10,
                             float x11, float y11, float z11, float x01, float y01, float z01,
                             float r, float g, float b, float alpha) {
        // Insetting UVs by 1/32 of the sprite keeps sampling off its edges, away from neighbouring
        // atlas sprites.
        float du = (sprite.getU1() - sprite.getU0()) / 32f, dv = (sprite.getV1() - sprite.getV0()) / 32f;
        float u0 = sprite.getU0() + du, u1 = sprite.getU1() - du, v0 = sprite.getV0() + dv, v1 = sprite.getV1() - dv;
        buffer.addVertex(pose, x00, y00, z00).setUv(u0, v1).setColor(r, g, b, alpha);
        buffer.addVertex(pose, x10, y10, z10).setUv(u1, v1).setColor(r, g, b, alpha);
        buffer.addVertex(pose, x11, y11, z11).setUv(u1, v0).setColor(r, g, b, alpha);
        buffer.addVertex(pose, x01, y01, z01).setUv(u0, v0).setColor(r, g, b, alpha);
    }

    static TextureAtlasSprite sprite(ResourceLocation texture) {
        return Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(texture);
    }

    static float mix(float c, float w) {
        return c + (1f - c) * w;
    }

    static float red(int rgb) {
        return ((rgb >> 16) & 0xff) / 255f;
    }

    static float green(int rgb) {
        return ((rgb >> 8) & 0xff) / 255f;
    }

    static float blue(int rgb) {
        return (rgb & 0xff) / 255f;
    }

    /** Per-channel mix: {@code t = 0} keeps {@code from}, {@code 1} gives {@code to}. */
    static int lerp(int from, int to, float t) {
        // Clamping t keeps every channel within 0..255, so the shifts below cannot spill into a
        // neighbour.
        t = Math.max(0, Math.min(1, t));
        int r = Math.round(((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * t);
        int g = Math.round(((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * t);
        int b = Math.round((from & 0xff) + ((to & 0xff) - (from & 0xff)) * t);
        return (r << 16) | (g << 8) | b;
    }

    /** A colour at a fixed relative brightness (share of it, toward black). */
    static int scale(int rgb, float share) {
        // Share 0 gives black and 1 the colour unchanged; 0.5 halves each channel.
        return lerp(0, rgb, share);
    }

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "block/" + name);
    }
}
