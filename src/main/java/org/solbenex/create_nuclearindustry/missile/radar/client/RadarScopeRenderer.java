package org.solbenex.create_nuclearindustry.missile.radar.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.controlroom.client.MonitorRenderTypes;
import org.solbenex.create_nuclearindustry.missile.radar.RadarScopeBlockEntity;

/**
 * The radar scope face. Everything below lives in the screen-pixel space of
 * the origin block's face.
 *
 * <p>The painter models a rotating sweep: an antenna line turning at the
 * picture's reported speed, a fading trail behind it, and echoes that, with
 * {@link ClientConfig#radarPhosphor} on, are only repositioned when the beam
 * crosses them and then fade. The held state is pure client-side
 * presentation: a map from track id to the spot where the beam last touched
 * it.</p>
 *
 * <p>Echoes are extrapolated as {@code position + velocity * sinceSample},
 * with the elapsed time capped at 40 ticks.</p>
 */
public class RadarScopeRenderer implements BlockEntityRenderer<RadarScopeBlockEntity> {

    private static final float INSET = 0.0625F;                 // 1 px border, CRT bezel
    private static final float PIXEL = 1f / 96f;
    private static final int LIGHT = 0x00F0_00F0;
    private static final int GREEN = 0xFF7DFF9A;                // live track
    private static final int RED = 0xFFFF4A3A;                  // threat / alert
    private static final int AMBER = 0xFFFFB347;                // interceptor marker

    private final Font font;
    // Weak-keyed so removed scopes drop their phosphor state.
    private final Map<RadarScopeBlockEntity, Phosphor> phosphor = new WeakHashMap<>();

    private static final class Phosphor {
        /** Track id -> {heldWorldX, heldWorldZ, heldGameTime}. */
        final Map<UUID, double[]> painted = new HashMap<>();
        /** Sweep angle (deg) last frame - the edge the beam detects crossings of. */
        double lastSweep = Double.NaN;
    }

    public RadarScopeRenderer(BlockEntityRendererProvider.Context ctx) {
        this.font = ctx.getFont();
    }

    @Override
    public void render(RadarScopeBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (!be.isOrigin()) return;

        float w = be.screenWidth();
        float h = be.screenHeight();

        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-be.facing().toYRot()));
        // Push the face 0.002 past the block surface so the scope does not z-fight with the block
        // model.
        pose.translate(-0.5, -0.5, 0.5 + 0.002);
        pose.translate(INSET, h - INSET, 0);
        // Y is flipped so screen pixels grow downward from the top-left corner, which the text
        // renderer expects; one block spans 96 pixels.
        pose.scale(PIXEL, -PIXEL, PIXEL);

        // Pixel size of the drawable area inside the bezel, e.g. a 2-block-wide screen gives (2 -
        // 0.125) * 96 = 180 px.
        float screenW = (w - 2f * INSET) / PIXEL;
        float screenH = (h - 2f * INSET) / PIXEL;
        draw(be, pose, bufferSource, screenW, screenH, partialTick);
        pose.popPose();
    }

    private VertexConsumer flat(MultiBufferSource bufferSource) {
        return bufferSource.getBuffer(MonitorRenderTypes.FLAT);
    }

    // ------------------------------------------------------------------
    // Geometry
    // ------------------------------------------------------------------

    private static void quad(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1,
                             float x2, float y2, float x3, float y3, int c0, int c1) {
        // Each quad is emitted twice with reversed winding so it shows whatever the face culling.
        vc.addVertex(m, x0, y0, 0).setColor(c0).setLight(LIGHT);
        vc.addVertex(m, x1, y1, 0).setColor(c0).setLight(LIGHT);
        vc.addVertex(m, x2, y2, 0).setColor(c1).setLight(LIGHT);
        vc.addVertex(m, x3, y3, 0).setColor(c1).setLight(LIGHT);
        vc.addVertex(m, x3, y3, 0).setColor(c1).setLight(LIGHT);
        vc.addVertex(m, x2, y2, 0).setColor(c1).setLight(LIGHT);
        vc.addVertex(m, x1, y1, 0).setColor(c0).setLight(LIGHT);
        vc.addVertex(m, x0, y0, 0).setColor(c0).setLight(LIGHT);
    }

    private static void line(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1,
                             float width, int c0, int c1) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Zero-length segments are skipped to avoid dividing by zero.
        if (len < 1e-4f) return;
        // Unit normal scaled to half the width, so the strip is centred on the segment.
        float nx = (-dy / len) * width / 2f;
        float ny = (dx / len) * width / 2f;
        quad(vc, m, x0 + nx, y0 + ny, x0 - nx, y0 - ny, x1 - nx, y1 - ny, x1 + nx, y1 + ny, c0, c1);
    }

    /** A ring of the given radius, optionally dashed. */
    private static void ring(VertexConsumer vc, Matrix4f m, float cx, float cy, float r, float width,
                             int argb, boolean dashed) {
        // Segment count follows the radius in pixels, clamped to 24..160 so small rings stay round
        // and large ones stay cheap.
        int seg = Math.max(24, Math.min(160, (int) r));
        for (int i = 0; i < seg; i++) {
            // Dashing drops every odd segment, so half the circle is drawn.
            if (dashed && (i & 1) == 1) continue;
            double a0 = 2 * Math.PI * i / seg;
            double a1 = 2 * Math.PI * (i + 1) / seg;
            line(vc, m, cx + (float) Math.sin(a0) * r, cy - (float) Math.cos(a0) * r,
                    cx + (float) Math.sin(a1) * r, cy - (float) Math.cos(a1) * r, width, argb, argb);
        }
    }

    private static void disc(VertexConsumer vc, Matrix4f m, float cx, float cy, float r, int inner, int outer) {
        int seg = 16;
        for (int i = 0; i < seg; i++) {
            double a0 = 2 * Math.PI * i / seg;
            double a1 = 2 * Math.PI * (i + 1) / seg;
            // Fan from the centre colour to the rim colour.
            quad(vc, m, cx, cy, cx, cy,
                    cx + (float) Math.sin(a1) * r, cy - (float) Math.cos(a1) * r,
                    cx + (float) Math.sin(a0) * r, cy - (float) Math.cos(a0) * r, inner, outer);
        }
    }

    private static int alpha(int argb, float a) {
        // Scales the existing alpha rather than replacing it, e.g. 0x66 at 0.5 gives 0x33.
        return (argb & 0x00FF_FFFF) | (Mth.clamp((int) ((argb >>> 24) * a), 0, 255) << 24);
    }

    // ------------------------------------------------------------------
    // The scope itself
    // ------------------------------------------------------------------

    private void draw(RadarScopeBlockEntity be, PoseStack pose, MultiBufferSource bufferSource,
                      float w, float h, float partialTick) {
        RadarScopeBlockEntity.Picture pic = be.picture();
        Matrix4f m = pose.last().pose();
        float cx = w / 2f, cy = h / 2f;
        // The 3 px margin leaves room for the bezel disc drawn at r + 2.5.
        float r = Math.min(w, h) / 2f - 3f;
        // Text is queued and drawn after all flat geometry so labels sit on top of the scope.
        List<Runnable> text = new ArrayList<>();

        // Bezel and phosphor field.
        quad(flat(bufferSource), m, 0, 0, 0, h, w, h, w, 0, 0xFF1E2418, 0xFF1E2418);
        disc(flat(bufferSource), m, cx, cy, r + 2.5f, 0xFF6A7570, 0xFF4A5450);
        disc(flat(bufferSource), m, cx, cy, r, 0xFF0D2A14, 0xFF04120A);

        // Without a level the clock stays at 0, which freezes the sweep and fades.
        double gameTime = be.getLevel() == null ? 0 : be.getLevel().getGameTime() + (double) partialTick;

        // Negative status means no picture: -1 is unlinked, any other negative is no signal.
        if (pic.status() < 0) {
            Component msg = Component.translatable("radar.create_nuclearindustry.scope."
                    + (pic.status() == -1 ? "unlinked" : "no_signal"));
            text.add(() -> text(pose, bufferSource, msg, cx - font.width(msg) / 2f, cy - 4f, 0xFF3C8A50));
            text.forEach(Runnable::run);
            return;
        }

        // World units -> screen pixels.
        float scale = r / pic.range();
        VertexConsumer vc = flat(bufferSource);

        ring(vc, m, cx, cy, r * 0.25f, 0.6f, 0x6652D27A, false);
        ring(vc, m, cx, cy, r * 0.50f, 0.6f, 0x6652D27A, false);
        ring(vc, m, cx, cy, r * 0.75f, 0.6f, 0x6652D27A, false);
        ring(vc, m, cx, cy, r, 0.6f, 0x6652D27A, false);
        line(vc, m, cx, cy - r, cx, cy + r, 0.5f, 0x4452D27A, 0x4452D27A);
        line(vc, m, cx - r, cy, cx + r, cy, 0.5f, 0x4452D27A, 0x4452D27A);

        // The zone ring, dashed amber, drawn only when its centre is on the scope.
        if (pic.zoneRadius() > 0) {
            float zx = cx + pic.zoneDx() * scale, zy = cy + pic.zoneDz() * scale;
            // Only the centre is tested; the ring itself may extend past the scope edge and is
            // capped at twice the scope radius.
            if (Math.hypot(zx - cx, zy - cy) < r) {
                ring(vc, m, zx, zy, Math.min(r * 2f, pic.zoneRadius() * scale), 0.8f, 0xCCFFB347, true);
            }
        }

        // The antenna line, turning speed * 0.3 degrees per tick.
        boolean radiating = pic.status() == 1 && pic.speed() != 0f;
        // Speed 1 gives 0.3 degrees per tick, one full turn every 1200 ticks; NaN marks no sweep
        // for the crossing test.
        double sweep = radiating ? Mth.positiveModulo(gameTime * pic.speed() * 0.3, 360.0) : Double.NaN;
        if (radiating) {
            int steps = 20;
            // The trail fans 40 degrees behind the beam, fading from 0.35 alpha to zero across 20
            // wedges.
            double span = pic.speed() >= 0 ? -40.0 : 40.0; // trail behind the direction of rotation
            for (int i = 0; i < steps; i++) {
                double a0 = Math.toRadians(sweep + span * i / steps);
                double a1 = Math.toRadians(sweep + span * (i + 1) / steps);
                int c0 = alpha(0xFF40FF70, 0.35f * (1f - (float) i / steps));
                int c1 = alpha(0xFF40FF70, 0.35f * (1f - (float) (i + 1) / steps));
                quad(vc, m, cx, cy, cx, cy,
                        cx + (float) Math.sin(a1) * r, cy - (float) Math.cos(a1) * r,
                        cx + (float) Math.sin(a0) * r, cy - (float) Math.cos(a0) * r, c0, c1);
            }
            double a = Math.toRadians(sweep);
            line(vc, m, cx, cy, cx + (float) Math.sin(a) * r, cy - (float) Math.cos(a) * r, 1.2f,
                    0xEEB8FFC8, 0x8840FF70);
        }

        // Phosphor: paint the echoes the beam crosses, then let them decay.
        Phosphor state = phosphor.computeIfAbsent(be, b -> new Phosphor());
        // One sweep period in ticks, e.g. speed 10 gives 360 / 3 = 120 ticks; a stopped antenna
        // falls back to 40.
        double sweepPeriod = pic.speed() == 0f ? 40.0 : 360.0 / (Math.abs(pic.speed()) * 0.3);
        // Ticks since the sample was taken, capped at 40.
        double clipS = Math.max(0.0, Math.min(40.0, gameTime - pic.sample()));

        for (RadarScopeBlockEntity.Echo echo : pic.echoes()) {
            // Extrapolated world offset from the scope.
            float px = echo.dx() + echo.vx() * (float) clipS;
            float pz = echo.dz() + echo.vz() * (float) clipS;
            // Bearing measured clockwise from screen-up (negative Z), matching the sin/cos layout
            // of the sweep line.
            double bearing = Mth.positiveModulo(Math.toDegrees(Math.atan2(px, -pz)), 360.0);

            double[] painted = state.painted.get(echo.id());
            // Crossings need a previous sweep angle, so the first radiating frame paints nothing
            // new; new tracks are still painted at once because painted is null.
            boolean crossed = radiating && !Double.isNaN(state.lastSweep)
                    && crossed(bearing, state.lastSweep, sweep, pic.speed() >= 0);
            // Without phosphor every echo is repainted each frame.
            if (painted == null || crossed || !ClientConfig.radarPhosphor) {
                state.painted.put(echo.id(), new double[]{px, pz, gameTime});
            }
        }
        // Stored even when NaN, so after the antenna stops the next start skips one frame of
        // crossing tests.
        state.lastSweep = sweep;
        // Held spots for tracks no longer in the picture are dropped, so the map never outgrows
        // the echo list.
        state.painted.keySet().removeIf(id -> pic.echoes().stream().noneMatch(e -> e.id().equals(id)));

        // Draw the echoes.
        vc = flat(bufferSource);
        for (RadarScopeBlockEntity.Echo echo : pic.echoes()) {
            double[] painted = state.painted.get(echo.id());
            if (painted == null) continue;
            // Glow decays from 1 toward a 0.25 floor with time constant 0.7 of a sweep period, so
            // echoes stay faintly visible until the next pass.
            float glow = ClientConfig.radarPhosphor
                    ? (float) (0.25 + 0.75 * Math.exp(-(gameTime - painted[2]) / (sweepPeriod * 0.7)))
                    : 1f;

            float bx = cx + (float) painted[0] * scale, by = cy + (float) painted[1] * scale;
            // Held positions that drifted outside the scope are not drawn, but their state is
            // kept.
            if (Math.hypot(bx - cx, by - cy) > r) continue;

            int colour = echo.threat() ? RED : GREEN;

            // Velocity leader: where it will be in 30 s.
            line(vc, m, bx, by, bx + echo.vx() * 600f * scale, by + echo.vz() * 600f * scale, 0.7f,
                    alpha(colour, 0.7f * glow), alpha(colour, 0.05f));

            // Intercept marker: an X at the echo's intercept point.
            float ix = cx + echo.ix() * scale, iy = cy + echo.iz() * scale;
            if (Math.hypot(ix - cx, iy - cy) < r) {
                int ring = echo.threat() ? RED : AMBER;
                line(vc, m, ix - 2f, iy - 2f, ix + 2f, iy + 2f, 0.8f, alpha(ring, 0.9f), alpha(ring, 0.9f));
                line(vc, m, ix - 2f, iy + 2f, ix + 2f, iy - 2f, 0.8f, alpha(ring, 0.9f), alpha(ring, 0.9f));
            }

            // The contact: a bright pixel with a soft halo.
            disc(vc, m, bx, by, 4.5f, alpha(colour, 0.35f * glow), alpha(colour, 0.0f));
            disc(vc, m, bx, by, 1.8f, alpha(colour, glow), alpha(colour, 0.6f * glow));

            final String name = echo.designation();
            final float tx = bx + 4, ty = by - 7;
            // Captured into final locals because the label lambda runs after the loop ends.
            final float fa = glow;
            text.add(() -> small(pose, bufferSource, name, tx, ty,
                    alpha(echo.threat() ? RED : GREEN, Math.max(0.4f, fa))));
        }

        // Range legend.
        float range = pic.range();
        text.add(() -> small(pose, bufferSource,
                range >= 1000 ? String.format(Locale.ROOT, "%.0fk", range / 1000f) : String.format(Locale.ROOT, "%.0f", range),
                cx + r * 0.72f, cy + r * 0.72f, 0xAA68D88A));

        // Overlays: fault/static, and the unacknowledged-track flash.
        if (pic.status() != 1) {
            Component msg = Component.translatable("radar.create_nuclearindustry.screen."
                    + (pic.status() == 2 ? "static" : "offline"));
            text.add(() -> text(pose, bufferSource, msg, cx - font.width(msg) / 2f, cy - 4f, 0xFFFF8A70));
        } else if (pic.unacked() && ((int) (gameTime / 8)) % 2 == 0) {
            // Blink the threat warning until it is acknowledged.
            Component msg = Component.translatable("radar.create_nuclearindustry.screen.threat");
            text.add(() -> text(pose, bufferSource, msg, cx - font.width(msg) / 2f, cy + r * 0.5f, RED));
        }

        text.forEach(Runnable::run);
    }

    /** Did the sweep move from {@code from} to {@code to}, in the given direction, past bearing {@code b}? */
    private static boolean crossed(double b, double from, double to, boolean clockwise) {
        double span = clockwise ? Mth.positiveModulo(to - from, 360.0)
                : Mth.positiveModulo(from - to, 360.0);
        double off = clockwise ? Mth.positiveModulo(b - from, 360.0)
                : Mth.positiveModulo(from - b, 360.0);
        // Steps of 180 degrees or more count as no crossing, so a large frame-time jump is not
        // treated as a full sweep; a bearing exactly on the old edge counts as crossed.
        return span < 180.0 && off <= span; // ignore jumps of half a turn or more
    }

    private void text(PoseStack pose, MultiBufferSource bufferSource, Component text, float x, float y, int colour) {
        // Copies the matrix so the +0.5 z nudge toward the viewer does not alter the shared pose.
        Matrix4f m = new Matrix4f(pose.last().pose()).translate(0, 0, 0.5f);
        font.drawInBatch(text, x, y, colour, false, m, bufferSource, Font.DisplayMode.POLYGON_OFFSET, 0, LIGHT);
    }

    /** Half-size label. */
    private void small(PoseStack pose, MultiBufferSource bufferSource, String text, float x, float y, int colour) {
        Matrix4f m = new Matrix4f(pose.last().pose()).translate(x, y, 0.5f).scale(0.5f, 0.5f, 1f);
        font.drawInBatch(text, 0, 0, colour, false, m, bufferSource, Font.DisplayMode.POLYGON_OFFSET, 0, LIGHT);
    }

    @Override
    public AABB getRenderBoundingBox(RadarScopeBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        Direction right = be.right();
        // Screen extends to the block's right and upward from the origin, so the box spans the
        // whole multiblock face.
        BlockPos other = pos.relative(right, be.screenWidth() - 1).above(be.screenHeight() - 1);
        return new AABB(pos).minmax(new AABB(other));
    }

    @Override
    public int getViewDistance() {
        return 96;
    }
}
