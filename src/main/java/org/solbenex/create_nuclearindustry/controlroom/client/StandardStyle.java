package org.solbenex.create_nuclearindustry.controlroom.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

import org.solbenex.create_nuclearindustry.controlroom.MonitorLayout;
import org.solbenex.create_nuclearindustry.controlroom.MonitorRow;
import org.solbenex.create_nuclearindustry.controlroom.MonitorStatus;

/**
 * The standard face: a title band, rows of values and a graph, or a single large value on a
 * one-block monitor.
 */
final class StandardStyle implements MonitorStyle {

    static final StandardStyle INSTANCE = new StandardStyle();

    private static final int LINE = 10;
    /**
     * The title rule is drawn from TOP-4 to TOP-3, just above where the rows start.
     */
    private static final float TOP = 17F; // where the body starts below the title band
    /**
     * One depth per trace, so overlapping series keep a fixed front-to-back order.
     */
    private static final float[] LINE_Z = {-0.014F, -0.015F, -0.016F};

    private StandardStyle() {}

    @Override
    public void draw(MonitorFrame f) {
        float w = f.width();
        float h = f.height();
        MonitorLayout layout = f.config().layout();

        if (f.single()) {
            // && binds before ||: CHART always draws the graph, while BOTH draws it only on the
            // last page.
            if (layout == MonitorLayout.CHART || layout == MonitorLayout.BOTH
                    && f.page() == f.pages() - 1) {
                graph(f, 3F, 3F, w - 6F, h - 6F);
            } else if (f.lines().isEmpty()) {
                ScreenDraw.textCentered(f.ms(), f.buffers(), f.font(),
                        MonitorDraw.label("no_rows"), w / 2F, h / 2F - 4F, f.palette().dim());
            } else {
                // floorMod wraps the page onto the rows, so any page count, even a negative one,
                // picks a valid row.
                big(f, f.lines().get(Math.floorMod(f.page(), f.lines().size())));
            }
            return;
        }

        title(f);
        float top = TOP;
        float bodyH = h - top;

        switch (layout) {
            case LIST -> rows(f, 3F, top, w - 6F, bodyH);
            case CHART -> graph(f, 3F, top, w - 6F, bodyH - 3F);
            case BOTH -> {
                if (w >= h) {
                    // A wide face: rows left, graph right.
                    float half = w * 0.5F;
                    rows(f, 3F, top, half - 6F, bodyH);
                    graph(f, half + 3F, top, w - half - 6F, bodyH - 3F);
                } else {
                    // A tall face: rows on top in whole lines, graph below.
                    float rowsH = (float) Math.floor(bodyH * 0.5F / LINE) * LINE;
                    rows(f, 3F, top, w - 6F, rowsH);
                    graph(f, 3F, top + rowsH + 2F, w - 6F, bodyH - rowsH - 5F);
                }
            }
            default -> {
                // Page 1 is the graph; other pages show the rows, with the graph beside them on large faces.
                if (f.page() == 1) {
                    graph(f, 3F, top, w - 6F, bodyH - 3F);
                } else {
                    // Only faces at least 160 by 100 have room to share with a side graph.
                    boolean wide = w >= 160F && h >= 100F;
                    float half = wide ? w * 0.5F : w;
                    rows(f, 3F, top, half - 6F, bodyH);
                    if (wide) {
                        graph(f, half + 3F, top, w - half - 6F, bodyH - 3F);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- title strip

    /** The title band: the status sits right, the title left, and a rule below them. */
    private static void title(MonitorFrame f) {
        Font font = f.font();
        Component status = MonitorDraw.status(f.reading());
        ScreenDraw.textRight(f.ms(), f.buffers(), font, status,
                f.width() - 3F, 3F, f.palette().status(MonitorStatus.tone(f.reading().status())));

        // 3 units of margin on each side plus a 6-unit gap keep the title clear of the status.
        float room = f.width() - 6F - font.width(status) - 6F;
        MonitorDraw.fitted(f.ms(), f.buffers(), font, MonitorDraw.title(f.reading(), f.config()),
                3F, 3F, room, f.palette().titleText(), false);

        ScreenDraw.rect(f.ms(), f.buffers(), 2F, TOP - 4F, f.width() - 2F, TOP - 3F,
                -0.02F, f.palette().titleRule());
    }

    // ---------------------------------------------------------------- rows

    /**
     * The rows: label left, value right-aligned, and a level bar beside the value when the row has
     * a gauge and there is room for it.
     */
    private static void rows(MonitorFrame f, float x, float y, float w, float h) {
        PoseStack ms = f.ms(); MultiBufferSource buffers = f.buffers(); Font font = f.font();
        List<MonitorRow.Line> lines = f.lines();
        if (lines.isEmpty()) {
            MonitorDraw.fitted(ms, buffers, font, MonitorDraw.label("no_rows"),
                    x, y, w, f.palette().dim(), false);
            return;
        }
        // At least one row is always drawn, even when the body is less than one line high.
        int fit = Math.max(1, (int) (h / LINE));
        float barW = Math.min(46F, w * 0.32F);
        for (int i = 0; i < Math.min(fit, lines.size()); i++) {
            MonitorRow.Line line = lines.get(i);
            Component label = Component.translatable(line.labelKey());
            Component value = MonitorDraw.value(line);
            int color = f.palette().tone(line.tone());
            float ry = y + i * LINE;

            ScreenDraw.text(ms, buffers, font, label, x, ry, f.palette().label());
            float room = w - font.width(label) - 6F;
            float vw = font.width(value);
            // A negative gauge means the row has no bar; a bar also needs room for the value, the
            // bar and a 4-unit gap after the label.
            boolean bar = line.gauge() >= 0F && vw + barW + 4F <= room;
            float vx = bar ? x + w - barW - 4F : x + w;
            float vRoom = bar ? room - barW - 4F : room;
            // A value is not shrunk when 4 units or less are left; it is drawn at full size and
            // may overlap the label.
            if (vw > vRoom && vRoom > 4F) {
                // Shrink a value that doesn't fit rather than cut it.
                float s = vRoom / vw;
                ms.pushPose();
                // The value is right-aligned at 0 after the translate, so the shrunk text keeps
                // its right edge at vx and stays centred on the line.
                ms.translate(vx, ry + (1F - s) * 4F, 0F);
                ms.scale(s, s, 1F);
                ScreenDraw.textRight(ms, buffers, font, value, 0F, 0F, color);
                ms.popPose();
            } else {
                ScreenDraw.textRight(ms, buffers, font, value, vx, ry, color);
            }
            if (bar) {
                ScreenDraw.bar(ms, buffers, x + w - barW, ry + 1F, barW, 6F, line.gauge());
            }
        }
    }

    // ---------------------------------------------------------------- big digits

    /** The selected line as a large value scaled to the face, with its label, bar and status. */
    private static void big(MonitorFrame f, MonitorRow.Line line) {
        PoseStack ms = f.ms(); MultiBufferSource buffers = f.buffers(); Font font = f.font();
        float w = f.width(); float h = f.height();

        ScreenDraw.textCentered(ms, buffers, font, Component.translatable(line.labelKey()),
                w / 2F, TOP - 13F, f.palette().label());

        Component value = MonitorDraw.value(line);
        // Scale is capped at 2.5, and the width is floored at 1 so an empty value cannot divide by
        // zero.
        float scale = Math.min(2.5F, (w - 6F) / Math.max(1, font.width(value)));
        ms.pushPose();
        ms.translate(w / 2F, h / 2F - 4F * scale, 0F);
        ms.scale(scale, scale, 1F);
        ScreenDraw.textCentered(ms, buffers, font, value, 0F, 0F, f.palette().tone(line.tone()));
        ms.popPose();

        if (line.gauge() >= 0F) {
            ScreenDraw.bar(ms, buffers, 6F, h - 22F, w - 12F, 6F, line.gauge());
        }
        MonitorDraw.centred(ms, buffers, font, MonitorDraw.status(f.reading()),
                w / 2F, h - 12F, w - 4F, f.palette().status(MonitorStatus.tone(f.reading().status())));
    }

    // ---------------------------------------------------------------- graph

    /**
     * A legend above a graph field with three grid lines and the sampled traces. The graph is
     * skipped when too little room is left below the legend.
     */
    private static void graph(MonitorFrame f, float x, float y, float w, float h) {
        PoseStack ms = f.ms(); MultiBufferSource buffers = f.buffers();
        List<Component> legend = MonitorDraw.legend(f.reading(), f.config());
        GraphLegend.Layout key = GraphLegend.layout(x, w, legend.size());
        for (int i = 0; i < legend.size(); i++) {
            GraphLegend.Slot at = key.slots()[i];
            MonitorDraw.fitted(ms, buffers, f.font(), legend.get(i),
                    at.x(), y + at.row() * LINE, at.room(), f.palette().legend(i), at.right());
        }
        float gy = y + key.height();
        float gh = h - key.height();
        // After the legend, the graph needs at least 8 units of height and 20 of width, or only
        // the legend is drawn.
        if (gh < 8F || w < 20F) {
            return;
        }
        ScreenDraw.rect(ms, buffers, x, gy, x + w, gy + gh, -0.03F, f.palette().graphBackground());
        // Three lines at quarter heights split the field into four bands.
        for (int i = 1; i < 4; i++) {
            float ly = gy + gh * i / 4F;
            ScreenDraw.rect(ms, buffers, x, ly, x + w, ly + 0.5F, -0.025F, f.palette().grid());
        }
        MonitorDraw.lines(ms, buffers, f.monitor(), x, gy, w, gh,
                MonitorDraw.lineColors(f.palette().series(), legend.size()), LINE_Z, 1F);
    }
}
