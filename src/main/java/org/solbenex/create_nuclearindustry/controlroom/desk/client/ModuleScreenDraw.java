package org.solbenex.create_nuclearindustry.controlroom.desk.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;
import org.solbenex.create_nuclearindustry.controlroom.client.ScreenDraw;
import org.solbenex.create_nuclearindustry.controlroom.desk.BarGraph;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.CoreMap;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.PlasmaSection;
import org.solbenex.create_nuclearindustry.controlroom.desk.TrendRing;

/**
 * Draws a module register's screen.
 *
 * <p>A register's screen is one logical window: a single module uses its own
 * window, a merged register uses one window spanning both rows, so the picture
 * is drawn once across it.
 *
 * <p>Screen-pixel coordinates run 16 px per block.
 */
final class ModuleScreenDraw {
    private static final float PX = 1 / 16f;
    private static final float FACE_Y = 1.22f;
    /** The glyph size, in font pixels. */
    private static final float GLYPH = 8f;
    private static final int BACKGROUND = 0xFF080B0D;
    private static final int BEZEL = 0xFF2A3236;

    private ModuleScreenDraw() {}

    /** The logical window a register's screen spans, in screen-pixel coordinates. */
    record Window(float centreX, float centreZ, float width, float height) {
        static Window single(ModuleType type) {
            return new Window(0, 0,
                type == ModuleType.BAR_GRAPH ? 5f : 7f,
                6f);
        }

        /** The window of a merged register spanning two rows at the given pitch. */
        static Window merged(float rowPitch) {
            // The merged window is 15 px wide and spans both rows plus 6 px; at a 10 px pitch it
            // is 16 px tall and centred 5 px down.
            return new Window(-4f,
                rowPitch / 2f, 15f, rowPitch + 6);
        }
    }

    /** Maps screen-pixel coordinates onto the window. */
    private static void toWindow(PoseStack ms, Window window) {
        // Moves the origin to the window's far corner before the 180 degree turn, so screen-pixel
        // (0,0) lands at the top-left after rotating; a single bar graph shifts by 2.5 px by 3 px.
        ms.translate(
            (window.centreX() + window.width() / 2f) * PX,
            0.07625f,
            (window.centreZ() + window.height() / 2f) * PX);
        ms.mulPose(Axis.YP.rotationDegrees(180));
        ms.mulPose(Axis.XP.rotationDegrees(-90));
        // The negative Y scale makes screen y grow downwards, matching the top-to-bottom layout
        // used by every drawing routine.
        ms.scale(PX, -PX, PX);
    }

    /**
     * The whole picture. {@code merged} draws the frame bezel and dark
     * backdrop; a single module only gets a backdrop while it is
     * {@code active}.
     */
    static void picture(ControlModule module, Window window, boolean merged, float time, PoseStack ms,
        MultiBufferSource buffers) {
        ms.pushPose();
        toWindow(ms, window);
        float w = window.width(), h = window.height();
        if (merged) {
            ScreenDraw.rect(ms, buffers, -0.5f, -0.5f, w + 0.5f, h + 0.5f, -0.01f, BEZEL);
            ScreenDraw.rect(ms, buffers, 0, 0, w, h, 0, BACKGROUND);
        } else if (module.active()) {
            ScreenDraw.rect(ms, buffers, 0, 0, w, h, 0, BACKGROUND);
        }
        switch (module.type()) {
            case BAR_GRAPH -> barGraph(module, w, h, ms, buffers);
            case TREND_RECORDER -> trend(module, w, h, ms, buffers);
            case CORE_MAP -> coreMap(module.display(), w, h, ms, buffers);
            case PLASMA_SECTION -> plasma(module.display(), w, h, merged, time, ms, buffers);
        }
        ms.popPose();
    }

    /**
     * Text drawn through the font: the core map's "N" marker.
     */
    static void text(ControlModule module, Window window, Font font, PoseStack ms, MultiBufferSource buffers) {
        // Only a core map with a non-empty grid shows the marker, matching coreMap, which draws
        // nothing when the side is 0.
        if (module.type() != ModuleType.CORE_MAP || CoreMap.side(module.display()) == 0) return;
        ms.pushPose();
        toWindow(ms, window);
        // The glyph height is capped at 2 px and shrinks to a fifth of the window height, so a 6
        // px single window gives 1.2 px, a scale of 0.15.
        float size = Math.min(2f, window.height() / 5f);
        float scale = size / GLYPH;
        // Top-left corner of the window.
        ms.translate(0.35f, 0.3f, 0.03f);
        ms.scale(scale, scale, scale);
        font.drawInBatch(Component.literal("N"), 0, 0, 0xFF9FB4C8, false, ms.last().pose(), buffers,
            Font.DisplayMode.POLYGON_OFFSET, 0, 0xF000F0);
        ms.popPose();
    }

    // --- Bar graph: a column of bars lit from the bottom up, coloured by
    // their zone, with an alarm marker at the setting.
    private static void barGraph(ControlModule module, float w, float h, PoseStack ms, MultiBufferSource buffers) {
        float top = 0.4f, bottom = h - 0.4f;
        float pitch = (bottom - top) / BarGraph.SEGMENTS;
        // An inactive module lights no bars but still draws every ghost bar.
        int lit = module.active() ? BarGraph.lit(module.shown()) : 0;
        for (int i = 0; i < BarGraph.SEGMENTS; i++) {
            float y1 = bottom - i * pitch;
            // Each bar fills 72% of its pitch and leaves the rest as a gap above it.
            float y0 = y1 - pitch * 0.72f;
            BarGraph.Zone zone = BarGraph.zone(i, module.setting());
            boolean on = i < lit;
            // Lit bars glow in their zone colour and sit above their ghost.
            ScreenDraw.rect(ms, buffers, 2f, y0, 3.6f, y1, on ? 0.02f : 0.01f, on ? litColor(zone) : ghostColor(zone));
        }
        // A dim scale tick at every quarter, then the alarm marker.
        for (int q = 0; q <= 4; q++) {
            float y = bottom - q / 4f * (bottom - top);
            ScreenDraw.rect(ms, buffers, 0.6f, y - 0.06f, 1.4f, y + 0.06f, 0.01f, 0xFF3A4A3E);
        }
        // The setting is read on a 0 to 100 scale, mapped onto the same span as the bars; 50
        // places the marker halfway up.
        float alarm = bottom - module.setting() / 100f * (bottom - top);
        ScreenDraw.rect(ms, buffers, 0.3f, alarm - 0.08f, 1.8f, alarm + 0.08f, 0.02f,
            module.active() ? 0xFFFF4A3A : 0xFF5A2A22);
    }

    private static int litColor(BarGraph.Zone zone) {
        return switch (zone) {
            case GREEN -> 0xFF4CE05A;
            case AMBER -> 0xFFFFB13A;
            case RED -> 0xFFFF4A3A;
        };
    }

    private static int ghostColor(BarGraph.Zone zone) {
        return switch (zone) {
            case GREEN -> 0xFF132617;
            case AMBER -> 0xFF2A2210;
            case RED -> 0xFF2B1712;
        };
    }

    // --- Trend recorder: scrolling waveform, newest right, faint grid.
    private static void trend(ControlModule module, float w, float h, PoseStack ms, MultiBufferSource buffers) {
        float left = 0.4f, right = w - 0.4f, top = 0.4f, bottom = h - 0.4f;
        int grid = 0xFF12301A;
        for (int q = 1; q < 4; q++) {
            float y = bottom - q / 4f * (bottom - top);
            ScreenDraw.rect(ms, buffers, left, y - 0.03f, right, y + 0.03f, 0.005f, grid);
        }
        // The 47 gaps between 48 sample positions give the step; the vertical grid lines fall
        // every 12 samples back from the newest.
        float step = (right - left) / 47f;
        for (int i = 0; i < 48; i += 12) {
            float x = right - i * step;
            ScreenDraw.rect(ms, buffers, x - 0.03f, top, x + 0.03f, bottom, 0.005f, grid);
        }
        byte[] samples = module.display();
        int n = samples.length;
        float prevX = 0, prevY = 0;
        boolean have = false;
        for (int i = 0; i < n; i++) {
            float v = TrendRing.value(samples[i]);
            // A NaN sample breaks the trace, so the next valid sample starts a fresh segment
            // instead of joining across the gap.
            if (Float.isNaN(v)) { have = false; continue; }
            // The newest sample, at index n - 1, sits on the right edge and older ones step left;
            // 48 samples at step (right - left) / 47 fill the width exactly.
            float x = right - (n - 1 - i) * step;
            float y = bottom - v * (bottom - top);
            if (have) line(ms, buffers, prevX, prevY, x, y, 0.18f, 0.02f, 0xFF6CFF8A);
            have = true;
            prevX = x;
            prevY = y;
        }
        // The marker only goes on the newest sample; prevX/prevY hold the last valid point, which
        // is not the newest one when that sample is NaN.
        if (have && n > 0 && !Float.isNaN(TrendRing.value(samples[n - 1]))) {
            ScreenDraw.rect(ms, buffers, prevX - 0.22f, prevY - 0.22f, prevX + 0.22f, prevY + 0.22f, 0.03f, 0xFFCFFFD8);
        }
    }

    // --- Core map: centred grid of cells.
    private static void coreMap(byte[] map, float w, float h, PoseStack ms, MultiBufferSource buffers) {
        int n = CoreMap.side(map);
        if (n == 0) return;
        // One pixel of the shorter side is left as margin and the square grid is centred, pushed
        // 0.3 px right.
        float usable = Math.min(w, h) - 1f;
        float cell = usable / n;
        // The gap is 12% of a cell but never under 0.08 px, so small cells stay apart.
        float gap = Math.max(0.08f, cell * 0.12f);
        float x0 = (w - n * cell) / 2f + 0.3f, y0 = (h - n * cell) / 2f;
        for (int row = 0; row < n; row++) {
            for (int column = 0; column < n; column++) {
                float l = x0 + column * cell + gap / 2f, t = y0 + row * cell + gap / 2f;
                float r = l + cell - gap, b = t + cell - gap;
                CoreMap.Kind kind = CoreMap.kind(map, column, row);
                float value = CoreMap.value(map, column, row);
                if (kind == CoreMap.Kind.CONTROL) {
                    ScreenDraw.rect(ms, buffers, l, t, r, b, 0.01f, 0xFF14243A);
                    // The insertion fraction fills the control cell from its top down; NaN or zero
                    // leaves only the base.
                    if (!Float.isNaN(value) && value > 0) // insertion fraction fills up
                        ScreenDraw.rect(ms, buffers, l, t, r, t + (b - t) * value, 0.02f, 0xFF5AA0FF);
                } else {
                    ScreenDraw.rect(ms, buffers, l, t, r, b, 0.01f, cellColor(kind, value));
                }
            }
        }
    }

    private static int cellColor(CoreMap.Kind kind, float value) {
        return switch (kind) {
            case EMPTY -> 0xFF0E1214;
            case CONTROL -> 0xFF14243A;
            case MODERATOR -> 0xFF4A4F55;
            case REFLECTOR -> 0xFF8FA3AE;
            case EXCHANGER -> 0xFF2F6F8F;
            // Fuel fades green to amber over 0 to 0.5, then amber to red over 0.5 to 1; NaN gives
            // a dim unknown colour.
            case FUEL -> Float.isNaN(value) ? 0xFF2A332D
                : value < 0.5f ? PlasmaSection.mix(0xFF4CD06A, 0xFFE8B040, value * 2f)
                : PlasmaSection.mix(0xFFE8B040, 0xFFB04030, (value - 0.5f) * 2f);
        };
    }

    // --- Plasma section: the toroidal cross-section.
    private static void plasma(byte[] data, float w, float h, boolean merged, float time, PoseStack ms,
        MultiBufferSource buffers) {
        PlasmaSection.Look look = PlasmaSection.decode(data);
        // An undecodable payload draws nothing of the section, not even the vessel.
        if (look == null) return;
        float cx = w / 2f, cy = h / 2f;
        float ax = w * 0.30f, ay = h * 0.40f; // outer radius of the vessel walls
        int strips = merged ? 28 : 14;
        float wall = merged ? 0.35f : 0.22f;
        // The vessel: the annulus between its outer wall and its hole.
        ellipseRing(ms, buffers, cx, cy, ax, ay, wall, strips, 0.01f, 0xFF56636C);
        // Coil cross-sections just outside the vessel (lit while energised).
        int coil = look.coils() ? 0xFF3FC8FF : 0xFF243038;
        float c = merged ? 0.9f : 0.5f;
        for (float[] at : new float[][] {
                {cx - ax - c * 1.4f, cy}, {cx + ax + c * 1.4f, cy},
                {cx, cy - ay - c * 1.2f}, {cx, cy + ay + c * 1.2f},
                {cx - ax - c, cy - ay}, {cx + ax + c, cy - ay},
                {cx - ax - c, cy + ay}, {cx + ax + c, cy + ay}})
            ScreenDraw.rect(ms, buffers, at[0] - c / 2, at[1] - c / 2, at[0] + c / 2, at[1] + c / 2, 0.01f, coil);
        if (look.plasma()) {
            float px = ax * 0.72f * look.radius(), py = ay * 0.92f * look.radius();
            // Field lines rotate in alternating directions around the plasma.
            for (int line = 0; line < look.fieldLines(); line++) {
                float grow = 1.12f + 0.11f * line;
                // Each field line is 11% wider than the one before, capped just inside the vessel
                // so it never crosses the wall.
                dottedEllipse(ms, buffers, cx, cy, Math.min(ax * 0.95f, px * grow), Math.min(ay * 0.95f, py * grow),
                    merged ? 0.16f : 0.10f, merged ? 28 : 18,
                    time * 0.05f * (line % 2 == 0 ? 1 : -1), 0xFF2E8FB0);
            }
            int halo = PlasmaSection.mix(0xFF080B0D, look.color(), look.brightness() * 0.35f);
            int core = PlasmaSection.mix(0xFF080B0D, look.color(), look.brightness());
            // A hot centre blended towards white with the brightness.
            int hot = PlasmaSection.mix(core, 0xFFFFFFFF, 0.5f * look.brightness());
            // Halo, core and hot centre are drawn at rising depth so each smaller ellipse lies on
            // top.
            filledEllipse(ms, buffers, cx, cy, px * 1.25f, py * 1.18f, strips, look.wobble(), time, 0.015f, halo);
            filledEllipse(ms, buffers, cx, cy, px, py, strips, look.wobble(), time, 0.02f, core);
            filledEllipse(ms, buffers, cx, cy, px * 0.45f, py * 0.45f, strips / 2, look.wobble(), time, 0.025f, hot);
        }
        if (look.tripped()) {
            float t = merged ? 0.35f : 0.2f;
            ScreenDraw.rect(ms, buffers, 0, 0, w, t, 0.03f, 0xFFFF4A3A);
            ScreenDraw.rect(ms, buffers, 0, h - t, w, h, 0.03f, 0xFFFF4A3A);
            ScreenDraw.rect(ms, buffers, 0, 0, t, h, 0.03f, 0xFFFF4A3A);
            ScreenDraw.rect(ms, buffers, w - t, 0, w, h, 0.03f, 0xFFFF4A3A);
        }
    }

    /** A filled ellipse as horizontal strips, with a slow lateral wobble. */
    private static void filledEllipse(PoseStack ms, MultiBufferSource buffers, float cx, float cy, float rx, float ry,
        int strips, float wobble, float time, float z, int color) {
        float height = 2 * ry / strips;
        for (int k = 0; k < strips; k++) {
            float y0 = cy - ry + k * height;
            // mid is the strip centre as a fraction of the radius, -1 to 1; the chord half-width
            // follows the ellipse equation, clamped at zero against rounding.
            float mid = (y0 + height / 2 - cy) / ry;
            float half = rx * (float) Math.sqrt(Math.max(0, 1 - mid * mid));
            float shift = wobble * rx * (float) Math.sin(time * 0.9f + k * 1.3f);
            // The extra 0.01 px overlaps neighbouring strips so no seams show between them.
            ScreenDraw.rect(ms, buffers, cx - half + shift, y0, cx + half + shift, y0 + height + 0.01f, z, color);
        }
    }

    /** The vessel wall as an elliptical annulus drawn in horizontal strips,
     *  thickening towards the top and bottom, with a cap bar at each pole. */
    private static void ellipseRing(PoseStack ms, MultiBufferSource buffers, float cx, float cy, float rx, float ry,
        float thickness, int strips, float z, int color) {
        float height = 2 * ry / strips;
        for (int k = 0; k < strips; k++) {
            float y0 = cy - ry + k * height;
            float mid = (y0 + height / 2 - cy) / ry;
            float half = rx * (float) Math.sqrt(Math.max(0, 1 - mid * mid)); // outer edge
            // The wall grows thicker towards the top/bottom.
            float inner = Math.max(0, half - thickness * (1 + 2 * Math.abs(mid) * Math.abs(mid)));
            ScreenDraw.rect(ms, buffers, cx - half, y0, cx - inner, y0 + height + 0.01f, z, color);
            ScreenDraw.rect(ms, buffers, cx + inner, y0, cx + half, y0 + height + 0.01f, z, color);
        }
        ScreenDraw.rect(ms, buffers, cx - rx * 0.4f, cy - ry - thickness / 2, cx + rx * 0.4f, cy - ry + thickness / 2, z, color);
        ScreenDraw.rect(ms, buffers, cx - rx * 0.4f, cy + ry - thickness / 2, cx + rx * 0.4f, cy + ry + thickness / 2, z, color);
    }

    /** A dotted ellipse; {@code phase} rotates the dots around it. */
    private static void dottedEllipse(PoseStack ms, MultiBufferSource buffers, float cx, float cy, float rx, float ry,
        float dot, int dots, float phase, int color) {
        for (int i = 0; i < dots; i++) {
            // The phase adds a constant angle, so all dots turn together as time advances.
            double angle = phase + i * 2 * Math.PI / dots;
            float x = cx + rx * (float) Math.cos(angle);
            float y = cy + ry * (float) Math.sin(angle);
            ScreenDraw.rect(ms, buffers, x - dot / 2, y - dot / 2, x + dot / 2, y + dot / 2, 0.012f, color);
        }
    }

    /** A thick line as a quad in the screen plane. */
    private static void line(PoseStack ms, MultiBufferSource buffers, float x0, float y0, float x1, float y1,
        float thickness, float z, int argb) {
        float dx = x1 - x0, dy = y1 - y0;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Coincident points would divide by a zero length and give NaN corners, so such a segment
        // is dropped.
        if (length < 1e-4f) return;
        // The offset is the unit normal (-dy, dx) scaled to half the thickness, so the quad's
        // width is thickness whatever the slope; a 0.18 line from (0,0) to (3,4) gets normal
        // (-0.072, 0.054).
        float nx = -dy / length * thickness / 2, ny = dx / length * thickness / 2;
        VertexConsumer consumer = buffers.getBuffer(RenderType.textBackground());
        Matrix4f pose = ms.last().pose();
        float[][] corners = {{x0 + nx, y0 + ny}, {x1 + nx, y1 + ny}, {x1 - nx, y1 - ny}, {x0 - nx, y0 - ny}};
        for (int i = 0; i < 4; i++)
            consumer.addVertex(pose, corners[i][0], corners[i][1], z).setColor(argb).setLight(0xF000F0);
        // The same four corners in reverse order wind the other way, giving a second face seen
        // from behind.
        for (int i = 3; i >= 0; i--) // back face too, so the line isn't one-sided
            consumer.addVertex(pose, corners[i][0], corners[i][1], z).setColor(argb).setLight(0xF000F0);
    }
}
