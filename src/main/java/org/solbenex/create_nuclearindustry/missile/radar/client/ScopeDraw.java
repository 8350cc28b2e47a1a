/*
 * Collects coloured quads for radar-scope vector graphics into one buffer opened in begin, then
 * draws them in close with the position-colour shader and default blending. Every shape comes down
 * to the private quad. A line is a rectangle across its segment, plus two fringe quads when
 * smooth. Discs and wedges are fans of quads whose first two corners share the centre. Ellipses
 * are a polyline of line calls through sampled points, with an optional fan fill. The matrix of
 * the pose entry current at begin is used for every vertex. texture is separate and draws its own
 * quad at once.
 */
package org.solbenex.create_nuclearindustry.missile.radar.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * One batch of scope vector drawing on a GUI: lines, rings, discs, ellipses and the sweep wedge, in
 * GUI pixels under the graphics' current pose. Everything is collected into one mesh and drawn with
 * blending when the batch is closed, so it is used in try-with-resources.
 *
 * <p>Bearings follow the scope: 0 is up the screen (world -Z), growing clockwise, and an ellipse
 * heading of 0 points its long axis along +Z, as {@code RadarModel.Ellipse} does. With
 * {@code smooth}, lines get a soft fringe that fades to nothing on both sides, which stands in for
 * antialiasing on thin strokes.</p>
 */
public final class ScopeDraw implements AutoCloseable {

    /** Width of the soft fringe drawn outside a smooth stroke, in GUI pixels. */
    private static final float FRINGE = 0.6f;

    /**
     * The matrix of the pose entry that was current when the batch began.
     */
    private final Matrix4f pose;
    private final boolean smooth;
    /**
     * Open from construction until close builds it.
     */
    private final BufferBuilder builder;

    private ScopeDraw(GuiGraphics g, boolean smooth) {
        this.pose = g.pose().last().pose();
        this.smooth = smooth;
        // In QUADS mode every four vertices make one quad, so quad() must always add exactly four.
        this.builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
    }

    public static ScopeDraw begin(GuiGraphics g, boolean smooth) {
        return new ScopeDraw(g, smooth);
    }

    /** Scales the existing alpha rather than replacing it, e.g. 0x66 at 0.5 gives 0x33. */
    public static int alpha(int argb, float k) {
        // The unsigned shift reads alpha 0xFF as 255, not -1. The clamp stops a factor above one
        // from spilling past a byte: 0xC0 at 2 gives 384, which is clamped to 255.
        return (argb & 0x00FF_FFFF) | (Mth.clamp((int) ((argb >>> 24) * k), 0, 255) << 24);
    }

    /** A tinted textured quad, drawn at once with blending; used for terrain tiles. */
    public static void texture(GuiGraphics g, ResourceLocation texture, float x0, float y0, float x1, float y1,
                               float u0, float v0, float u1, float v1, int argb) {
        Matrix4f m = g.pose().last().pose();
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // Corners go (x0,y0), (x0,y1), (x1,y1), (x1,y0), each paired with the matching texture
        // coordinates.
        b.addVertex(m, x0, y0, 0).setUv(u0, v0).setColor(argb);
        b.addVertex(m, x0, y1, 0).setUv(u0, v1).setColor(argb);
        b.addVertex(m, x1, y1, 0).setUv(u1, v1).setColor(argb);
        b.addVertex(m, x1, y0, 0).setUv(u1, v0).setColor(argb);
        MeshData mesh = b.build();
        if (mesh == null) return;
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        // Blending lets the tint's alpha show and is switched off again afterwards, so later GUI
        // drawing is not blended by this call.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        BufferUploader.drawWithShader(mesh);
        RenderSystem.disableBlend();
    }

    // ------------------------------------------------------------------
    // Primitives
    // ------------------------------------------------------------------

    private void quad(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3,
                      int c0, int c1, int c2, int c3) {
        // Each corner has its own colour, and the colours blend across the quad; line and wedge
        // rely on this for gradients.
        builder.addVertex(pose, x0, y0, 0).setColor(c0);
        builder.addVertex(pose, x1, y1, 0).setColor(c1);
        builder.addVertex(pose, x2, y2, 0).setColor(c2);
        builder.addVertex(pose, x3, y3, 0).setColor(c3);
    }

    public void line(float x0, float y0, float x1, float y1, float width, int argb) {
        line(x0, y0, x1, y1, width, argb, argb);
    }

    /** A stroke whose colour runs from {@code from} at the start to {@code to} at the end. */
    public void line(float x0, float y0, float x1, float y1, float width, int from, int to) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Zero-length segments are skipped to avoid dividing by zero.
        if (len < 1e-4f) return;
        // (ux, uy) is the unit normal (-dy, dx) / len. For (0,0) to (10,0) at width 2 it is (0,
        // 1), so the stroke spans y -1 to 1.
        float ux = -dy / len, uy = dx / len;
        float h = width / 2f;
        float nx = ux * h, ny = uy * h;
        quad(x0 + nx, y0 + ny, x0 - nx, y0 - ny, x1 - nx, y1 - ny, x1 + nx, y1 + ny, from, from, to, to);
        if (!smooth) return;
        // Each fringe runs from the stroke's edge out to h + FRINGE, shading from the stroke
        // colour to the same colour at zero alpha. At width 2 it covers distances 1 to 1.6 from
        // the centre line.
        float fx = ux * (h + FRINGE), fy = uy * (h + FRINGE);
        int f0 = alpha(from, 0f), f1 = alpha(to, 0f);
        quad(x0 + fx, y0 + fy, x0 + nx, y0 + ny, x1 + nx, y1 + ny, x1 + fx, y1 + fy, f0, from, to, f1);
        quad(x0 - nx, y0 - ny, x0 - fx, y0 - fy, x1 - fx, y1 - fy, x1 - nx, y1 - ny, from, f0, f1, to);
    }

    /** A ring; dashed drops every other segment. */
    public void circle(float cx, float cy, float r, float width, int argb, boolean dashed) {
        ellipse(cx, cy, r, r, 0, width, argb, dashed, 0);
    }

    /** A filled disc, shaded from {@code inner} at the centre to {@code outer} at the rim. */
    public void disc(float cx, float cy, float r, int inner, int outer) {
        // The angle is taken clockwise from up: x uses sin and y uses -cos, so angle 0 lands at
        // (cx, cy - r), the top. The two centre corners make each quad a triangle.
        int seg = segments(r);
        for (int i = 0; i < seg; i++) {
            double a0 = 2 * Math.PI * i / seg;
            double a1 = 2 * Math.PI * (i + 1) / seg;
            quad(cx, cy, cx, cy,
                    cx + (float) Math.sin(a1) * r, cy - (float) Math.cos(a1) * r,
                    cx + (float) Math.sin(a0) * r, cy - (float) Math.cos(a0) * r, inner, inner, outer, outer);
        }
    }

    /** A filled axis-aligned rectangle. */
    public void rect(float x0, float y0, float x1, float y1, int argb) {
        quad(x0, y0, x0, y1, x1, y1, x1, y0, argb, argb, argb, argb);
    }

    /**
     * An ellipse with semi-axis {@code along} pointing at {@code heading} (radians, 0 along +Z, which is
     * down the screen) and semi-axis {@code across} at right angles; its outline in {@code argb}, its
     * inside filled with {@code fill} unless that is fully transparent.
     */
    public void ellipse(float cx, float cy, float along, float across, double heading, float width, int argb,
                        boolean dashed, int fill) {
        // The long axis (sin h, cos h) points down the screen for heading 0. The short axis (cos
        // h, -sin h) is at right angles to it, pointing right for heading 0.
        float ax = (float) Math.sin(heading), ay = (float) Math.cos(heading);
        float bx = ay, by = -ax;
        int seg = segments(Math.max(along, across));
        // seg + 1 points, with the last at t = 2*PI, back on the first, so the outline closes.
        float[] px = new float[seg + 1], py = new float[seg + 1];
        for (int i = 0; i <= seg; i++) {
            double t = 2 * Math.PI * i / seg;
            float u = (float) Math.cos(t) * along, v = (float) Math.sin(t) * across;
            px[i] = cx + ax * u + bx * v;
            py[i] = cy + ay * u + by * v;
        }
        // The fill is skipped when its alpha is zero. It is added before the outline, so the
        // outline is drawn over it.
        if ((fill >>> 24) != 0) {
            for (int i = 0; i < seg; i++) quad(cx, cy, cx, cy, px[i + 1], py[i + 1], px[i], py[i], fill, fill, fill, fill);
        }
        for (int i = 0; i < seg; i++) {
            // Dashed outlines skip odd segments, so a ring of 24 segments draws 12.
            if (dashed && (i & 1) == 1) continue;
            line(px[i], py[i], px[i + 1], py[i + 1], width, argb);
        }
    }

    /**
     * A filled sector from bearing {@code fromDeg} to {@code toDeg} (degrees, clockwise from up), shaded
     * from {@code fromArgb} along the first edge to {@code toArgb} along the second: the fading trail
     * behind a sweep hand.
     */
    public void wedge(float cx, float cy, float r, double fromDeg, double toDeg, int fromArgb, int toArgb) {
        double span = toDeg - fromDeg;
        // One slice per two degrees, with at least two: a 90-degree wedge gets 45 slices and a
        // 3-degree wedge gets 2.
        int seg = Math.max(2, (int) Math.ceil(Math.abs(span) / 2));
        for (int i = 0; i < seg; i++) {
            double a0 = Math.toRadians(fromDeg + span * i / seg);
            double a1 = Math.toRadians(fromDeg + span * (i + 1) / seg);
            // Each slice shades from c0 on its a0 edge to c1 on its a1 edge, so neighbouring
            // slices meet with equal colours.
            int c0 = mix(fromArgb, toArgb, (float) i / seg);
            int c1 = mix(fromArgb, toArgb, (float) (i + 1) / seg);
            quad(cx, cy, cx, cy,
                    cx + (float) Math.sin(a1) * r, cy - (float) Math.cos(a1) * r,
                    cx + (float) Math.sin(a0) * r, cy - (float) Math.cos(a0) * r, c0, c1, c1, c0);
        }
    }

    /** Draws the batch. */
    @Override
    public void close() {
        // Building ends the buffer, so a batch is closed once, after all drawing.
        MeshData mesh = builder.build();
        // An empty batch builds no mesh, so nothing is drawn then.
        if (mesh == null) return;
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        BufferUploader.drawWithShader(mesh);
        RenderSystem.disableBlend();
    }

    // Segment count follows the radius in pixels, clamped to 24..160 so small rings stay round and
    // large ones stay cheap.
    private static int segments(float r) {
        // For example, r 10 gives 24, r 90.7 gives 90 and r 500 gives 160.
        return Math.max(24, Math.min(160, (int) r));
    }

    /**
     * Blends each byte, alpha included, separately and rounds it. Mixing 0xFF000000 with 0 at 0.5
     * gives alpha 127.5, which rounds to 128, so the result is 0x80000000.
     */
    private static int mix(int a, int b, float t) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >>> shift) & 0xFF, cb = (b >>> shift) & 0xFF;
            out |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }
}
