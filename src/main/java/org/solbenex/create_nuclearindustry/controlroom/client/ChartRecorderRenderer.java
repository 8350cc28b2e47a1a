package org.solbenex.create_nuclearindustry.controlroom.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.network.chat.Component;

import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartBuffer;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRecorderBlockEntity;

/**
 * Draws the record on the recorder's front face: the paper sheet with the grid,
 * the pen traces of the newest samples, and the remaining paper as a strip
 * below the sheet.
 *
 * <p>While the recorder is running the sheet is cream under the grid; without
 * paper it turns dark and shows a warning instead.
 *
 * <p>The newest sample stays at the right edge, every column to its left
 * carries an older sample from the {@link ChartBuffer}, and the grid moves
 * with the traces.
 */
public class ChartRecorderRenderer implements BlockEntityRenderer<ChartRecorderBlockEntity> {

    /** The insert face, in block pixels from the corners. */
    private static final float WINDOW_X0 = 2.0f;
    private static final float WINDOW_X1 = 14.0f;
    private static final float WINDOW_Y0 = 4.0f;
    private static final float WINDOW_Y1 = 14.0f;

    /** Sheet units per block pixel. */
    private static final float UNIT = 10.0f;

    private static final int PAPER = 0xFFEDE6CC; // cream
    private static final int GRID_MAJOR = 0xFFB4C7AA;
    private static final int GRID_MINOR = 0xFFD3DCC2;
    private static final int ROLLER = 0xFF2A2F2C;

    /** Samples between vertical grid lines; every fifth line is major. */
    private static final int GRID_EVERY = 10;

    private static final String KEY = "create_nuclearindustry.chart_recorder.";

    private final Font font;

    public ChartRecorderRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(ChartRecorderBlockEntity recorder, float partialTick, PoseStack ms,
                       MultiBufferSource buffers, int light, int overlay) {
        ms.pushPose();
        ScreenDraw.onFrontFace(ms, recorder.facing());
        // Local sheet coordinates: X -> right along the face, Y -> DOWN.
        ms.translate(WINDOW_X0 / 16.0f, WINDOW_Y1 / 16.0f, 0.001);
        // Negative Y makes sheet Y grow downward; one block pixel becomes ten sheet units, so the
        // sheet is 120 by 100 units.
        ms.scale(1.0f / (16.0f * UNIT), -1.0f / (16.0f * UNIT), 1.0f / (16.0f * UNIT));
        float w = (WINDOW_X1 - WINDOW_X0) * UNIT;
        float h = (WINDOW_Y1 - WINDOW_Y0) * UNIT;

        // Without paper no grid or traces are drawn, only the dark sheet, gauge and warning.
        if (!recorder.running()) {
            // Out of paper: a dark sheet with a warning.
            ScreenDraw.rect(ms, buffers, 0, 0, w, h, -0.05f, ROLLER);
            paperGauge(recorder, ms, buffers, w, h);
            ScreenDraw.textCentered(ms, buffers, this.font,
                    Component.translatable(KEY + "no_paper_short"), w / 2.0f, h / 2.0f - 4.0f,
                    0xFFFF5A4A);
            ms.popPose();
            return;
        }
        ScreenDraw.rect(ms, buffers, 0, 0, w, h, -0.05f, PAPER);
        drawGrid(recorder, ms, buffers, w, h);
        drawTraces(recorder, ms, buffers, w, h);
        paperGauge(recorder, ms, buffers, w, h);
        if (recorder.kind() == TargetKind.NONE) {
            ScreenDraw.textCentered(ms, buffers, this.font,
                    Component.translatable("create_nuclearindustry.monitor.unlinked"),
                    w / 2.0f, h / 2.0f - 4.0f, 0xFF8A8270);
        }
        ms.popPose();
    }

    /** Horizontal units between two consecutive samples. */
    private static float step(float w) {
        // Sixty samples span the width with 59 gaps, so the newest lands on the right edge and the
        // oldest on the left: 120 / 59 is about 2.03 units.
        return w / 59.0f;
    }

    private static void drawGrid(ChartRecorderBlockEntity recorder, PoseStack ms,
                                 MultiBufferSource buffers, float w, float h) {
        for (int line = 1; line < 4; line++) {
            float y = h * line / 4.0f;
            ScreenDraw.rect(ms, buffers, 0, y - 0.4f, w, y + 0.4f, -0.04f,
                    line == 2 ? GRID_MAJOR : GRID_MINOR);
        }
        float step = step(w);
        long newest = recorder.drawn();
        for (int back = 0; back < 60; back++) {
            // Keyed on the sample, not the column, so the marks move with the traces.
            if (Math.floorMod(newest - back, GRID_EVERY) == 0) {
                float x = w - back * step;
                // GRID_EVERY * 5 = 50 samples between major lines.
                boolean major = Math.floorMod(newest - back, GRID_EVERY * 5) == 0;
                ScreenDraw.rect(ms, buffers, x - 0.4f, 0, x + 0.4f, h, -0.04f,
                        major ? GRID_MAJOR : GRID_MINOR);
            }
        }
    }

    private static void drawTraces(ChartRecorderBlockEntity recorder, PoseStack ms,
                                   MultiBufferSource buffers, float w, float h) {
        ChartBuffer chart = recorder.chart();
        // At most the 60 newest samples are drawn; a short record starts from the right edge.
        int visible = Math.min(chart.size(), 60);
        int first = chart.size() - visible;
        float step = step(w);
        // The first pen is drawn last, on top of the others.
        for (int current = 2; current >= 0; current--) {
            if (recorder.pen(current) == null) {
                continue;
            }
            int color = ChartRecorderBlockEntity.PEN_COLORS[current];
            // Each sample is a short dash, joined to the previous one by a vertical segment.
            float lastY = Float.NaN;
            for (int t = 0; t < visible; t++) {
                float x = w - (visible - 1 - t) * step;
                float y = valueY(chart.get(current, first + t), h);
                // The dash reaches back one step and is clamped at 0 so the oldest column does not
                // spill past the left edge.
                ScreenDraw.rect(ms, buffers, Math.max(0.0f, x - step), y - 0.6f, x,
                        y + 0.6f, -0.03f - current * 0.001f, color);
                if (!Float.isNaN(lastY)) {
                    ScreenDraw.rect(ms, buffers, x - step - 0.6f, Math.min(y, lastY) - 0.6f,
                            x - step + 0.6f, Math.max(y, lastY) + 0.6f,
                            -0.03f - current * 0.001f, color);
                }
                lastY = y;
            }
            // The pen's head marks the newest value at the right edge.
            float head = valueY(visible > 0 ? chart.latest(current) : 0.0f, h);
            ScreenDraw.rect(ms, buffers, w - 3.0f, head - 2.0f, w, head + 2.0f, -0.02f,
                    0xFF1E1E1E);
            ScreenDraw.rect(ms, buffers, w - 2.4f, head - 1.4f, w - 0.6f, head + 1.4f,
                    -0.019f, color);
        }
    }

    /** Y of a value's fraction, clamped to the sheet; 1 is the top. */
    private static float valueY(float fraction, float h) {
        // One unit of margin top and bottom keeps a full or empty value inside the sheet: with h
        // 100, fraction 1 gives y 1 and 0 gives y 99.
        return h - 1.0f - Math.max(0.0f, Math.min(1.0f, fraction)) * (h - 2.0f);
    }

    /** The remaining paper as a strip below the sheet; turns red when low. */
    private static void paperGauge(ChartRecorderBlockEntity recorder, PoseStack ms,
                                   MultiBufferSource buffers, float w, float h) {
        float y0 = h + 10.0f + 2.0f;
        float y1 = h + 10.0f + 15.0f;
        ScreenDraw.rect(ms, buffers, 0, y0, w, y1, -0.04f, 0xFF161A18);
        // Full paper is 64; 32 fills half the width, 120 / 2 = 60 units.
        float fill = w * recorder.paper() / ChartRecorderBlockEntity.MAX_PAPER;
        ScreenDraw.rect(ms, buffers, 0, y0, fill, y1, -0.035f,
                recorder.paper() < 8 ? 0xFFE8A93A : PAPER);
    }

    @Override
    public int getViewDistance() {
        // Rendered up to 64 blocks away so the chart stays visible across a control room.
        return 64;
    }

}
