/*
 * Shows a chart roll's recorded data in a read-only screen that does not pause the game; it is
 * opened through open with a ChartData. Each frame, render centres a fixed 256×168 panel and
 * titles it with the watched kind. It then hands the paper area to drawTraces and the three-row
 * legend to drawLegend. Both read one ChartBuffer, taken from the data when the screen is built,
 * and the data's per-pen readings. A pen with no reading draws no trace and is shown as off; an
 * empty buffer shows a blank-roll message and no last values.
 */
package org.solbenex.create_nuclearindustry.controlroom.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartBuffer;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartData;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRecorderBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;

/**
 * The chart roll on screen. A blank roll has no trace data and says so; a
 * written one shows what the recorder was watching, the span it covers, the
 * traces and every pen's last value.
 */
public class ChartRollScreen extends Screen {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "create_nuclearindustry", "textures/gui/chart_roll.png");

    /**
     * Panel size in px, equal to the texture's full size, so blit draws the whole image unscaled.
     */
    private static final int WIDTH = 256;
    private static final int HEIGHT = 168;

    /**
     * The paper rectangle; traces stay 1 px inside it, leaving a 230×106 px drawing area.
     */
    private static final int PAPER_X0 = 12;
    private static final int PAPER_Y0 = 20;
    private static final int PAPER_X1 = 244;
    private static final int PAPER_Y1 = 128;

    private static final int LEGEND_Y = 134;

    private static final String KEY = "create_nuclearindustry.chart_roll.";

    private final ChartData data;
    private final ChartBuffer chart;

    /**
     * Private, so a roll screen is made only through open.
     */
    private ChartRollScreen(ChartData data) {
        super(Component.translatable("item.create_nuclearindustry.chart_roll"));
        this.data = data;
        this.chart = data.buffer();
    }

    public static void open(ChartData data) {
        Minecraft.getInstance().setScreen(new ChartRollScreen(data));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Recomputed every frame, so the panel stays centred after a window resize.
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        graphics.blit(TEXTURE, left, top, 0.0F, 0.0F, WIDTH, HEIGHT, WIDTH, HEIGHT);

        Component kind = Component.translatable(TargetKind.byName(data.kind()).translationKey());
        graphics.drawString(font, Component.translatable(KEY + "title", kind),
                left + PAPER_X0, top + PAPER_Y0 - 13, 0xFF3A3324, false);

        drawTraces(graphics, left, top);

        // Ticks divided by 20 per second, rounded to whole seconds: 1200 ticks prints as "60".
        String span = String.format(Locale.ROOT, "%.0f", data.spanTicks() / 20.0);
        graphics.drawString(font, Component.translatable(KEY + "span", span),
                left + PAPER_X0 + 2, top + PAPER_Y0 + 2, 0xFF6F6650, false);
        Component now = Component.translatable(KEY + "now");
        // Right-aligned 2 px inside the paper's right edge, where the newest sample lands.
        graphics.drawString(font, now, left + PAPER_X1 - 2 - font.width(now),
                top + PAPER_Y0 + 2, 0xFF6F6650, false);

        drawLegend(graphics, left, top);
    }

    private void drawTraces(GuiGraphics graphics, int left, int top) {
        int count = chart.size();
        if (count == 0) {
            graphics.drawCenteredString(font, Component.translatable(KEY + "blank"),
                    left + WIDTH / 2, top + 70, 0xFF8A8270);
            return;
        }
        int x0 = left + PAPER_X0 + 1;
        int y0 = top + PAPER_Y0 + 1;
        int w = PAPER_X1 - PAPER_X0 - 2;
        int h = PAPER_Y1 - PAPER_Y0 - 2;
        // Pen 2 first, so pen 0 ends up drawn on top.
        for (int pen = 2; pen >= 0; pen--) {
            // A pen that was off while recording leaves no trace.
            if (data.pen(pen) == null) continue;
            int color = ChartRecorderBlockEntity.PEN_COLORS[pen];
            int previousPy = Integer.MIN_VALUE;
            // Sample i sits at slot 240 - count + i of a 240-slot scale stretched over w - 1 = 229
            // px, so a shorter buffer fills from the right: with 10 samples, i = 9 is slot 239, at
            // x0 + 229.
            for (int i = 0; i < count; i++) {
                // Newest sample last, at the paper's right edge.
                int px = x0 + Math.round((240 - count + i) * (w - 1f) / 239.0F);
                // Value 1 is the top row and 0 the bottom: 0.5 gives round(0.5 × 105) = 53 px
                // below y0.
                int py = y0 + Math.round((1f - chart.get(pen, i)) * (h - 1));
                // Join consecutive samples so coarse spans don't break the line.
                int from = previousPy == Integer.MIN_VALUE ? py : Math.min(py, previousPy);
                int to = previousPy == Integer.MIN_VALUE ? py : Math.max(py, previousPy);
                // A 1 px wide column spanning this and the previous sample's y, so steep jumps
                // stay joined; the first sample has no predecessor and gets a single px.
                graphics.fill(px, from, px + 1, to + 1, color);
                previousPy = py;
            }
        }
    }

    private void drawLegend(GuiGraphics graphics, int left, int top) {
        for (int pen = 0; pen < 3; pen++) {
            int y = top + LEGEND_Y + pen * 10;
            GaugeReading reading = data.pen(pen);
            graphics.fill(left + 13, y + 1, left + 19, y + 7,
                    reading == null ? 0xFFB8B09A : ChartRecorderBlockEntity.PEN_COLORS[pen]);
            // Reuses the recorder's pen-off key, so the roll and the recorder panel word an idle
            // pen alike.
            Component name = reading == null
                    ? Component.translatable("create_nuclearindustry.chart_recorder.pen.off")
                    : Component.translatable(reading.translationKey());
            graphics.drawString(font, name, left + 24, y, 0xFF3A3324, false);
            // A last value needs a pen and at least one sample; the 0–1 value is shown as a
            // percentage, so 0.734 prints as "73%".
            if (reading == null || chart.size() == 0) continue;
            // The pen's last value, as a percentage.
            String last = String.format(Locale.ROOT, "%.0f%%", chart.latest(pen) * 100f);
            graphics.drawString(font, Component.translatable(KEY + "last", last),
                    left + WIDTH - 12 - font.width(Component.translatable(KEY + "last", last)),
                    y, 0xFF6F6650, false);
        }
    }

    /** A reading window; the world under it carries on. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
