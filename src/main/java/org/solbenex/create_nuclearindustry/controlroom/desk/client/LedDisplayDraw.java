package org.solbenex.create_nuclearindustry.controlroom.desk.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

import org.solbenex.create_nuclearindustry.controlroom.client.ScreenDraw;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.LedLayout;
import org.solbenex.create_nuclearindustry.controlroom.desk.LedText;
import org.solbenex.create_nuclearindustry.controlroom.desk.ReadingValue;
import org.solbenex.create_nuclearindustry.controlroom.desk.SevenSegment;

/**
 * The 2D draw of an LED display window: a seven-segment readout with unlit ghost segments,
 * plus the unit and label text, drawn in pixel units on the window pose.
 */
final class LedDisplayDraw {
    /** One block pixel. */
    private static final float PX = 1 / 16f;
    /** Height of the window face, in pixels. */
    private static final float FACE_Y = 1.22f;
    /**
     * Colours are ARGB with full alpha.
     */
    private static final int LIT = 0xFFFF5A36;
    private static final int GHOST = 0xFF2B1712;
    private static final int UNIT = 0xFFE89A7A;
    private static final int LABEL = 0xFFB9CBB9;
    // Font glyph height, in font pixels.
    private static final float GLYPH = 8;

    private LedDisplayDraw() {}

    /** Moves the pose onto the window glass, in pixel units. */
    private static void toWindow(PoseStack ms) {
        // Offsets place the origin at the window corner; values are block units, so 0.21875 is 3.5
        // pixels.
        ms.translate(0.21875f, FACE_Y * PX, 0.1875f);
        ms.mulPose(Axis.YP.rotationDegrees(180f));
        ms.mulPose(Axis.XP.rotationDegrees(-90f));
        // Negative y scale flips the axis so text and rects grow downward as in screen space.
        ms.scale(PX, -PX, PX);
    }

    /**
     * The readout: every cell lays down its ghost segments, then its lit ones, then its decimal point.
     */
    static void segments(ControlModule head, int bays, PoseStack ms, MultiBufferSource buffers) {
        LedLayout layout = LedLayout.of(bays);
        // The value is formatted to the layout's digit count using the reading's decimal places.
        LedText.Readout seq = LedText.format(head.value(), layout.digits(), ReadingValue.decimals(head.reading()));

        ms.pushPose();
        toWindow(ms);

        float dw = layout.digitWidth(), dh = layout.digitHeight();
        // Segment thickness is 14 percent of digit height, but never under 0.22 pixels so small
        // digits stay visible.
        float bar = Math.max(0.22f, dh * 0.14f);
        for (int c = 0; c < layout.digits(); c++) {
            float left = layout.digitLeft(c), top = layout.digitsTop();
            int mask = SevenSegment.mask(seq.cells().charAt(c));
            // All seven ghost bars are drawn first at z 0; the lit bars sit 0.02 above them to win
            // the depth test.
            digit(ms, buffers, left, top, dw, dh, bar, SevenSegment.ALL, GHOST, 0f);
            digit(ms, buffers, left, top, dw, dh, bar, mask, LIT, 0.02f);
            // Decimal point after the digit, lit only where the readout places it.
            float sepL = left + dw + Math.max(0.05f, (layout.pitch() - dw - bar) / 2);
            ScreenDraw.rect(ms, buffers, sepL, top + dh - bar, sepL + bar, top + dh,
                    c == seq.dotAfter() ? 0.02f : 0f, c == seq.dotAfter() ? LIT : GHOST);
        }
        ms.popPose();
    }

    /** One seven-segment cell: {@code mask} selects which bars draw, so the ghost frame wears the same geometry. */
    private static void digit(PoseStack ms, MultiBufferSource buffers, float l, float top, float dw, float dh,
                              float bar, int mask, int color, float z) {
        // Bars are inset by half a bar at their ends so horizontal and vertical bars do not
        // overlap at corners.
        float t = top + dh / 2, in = bar * 0.5f;
        if (SevenSegment.lit(mask, SevenSegment.A)) ScreenDraw.rect(ms, buffers, l + in, top, l + dw - in, top + bar, z, color);
        if (SevenSegment.lit(mask, SevenSegment.G)) ScreenDraw.rect(ms, buffers, l + in, t - bar / 2, l + dw - in, t + bar / 2, z, color);
        if (SevenSegment.lit(mask, SevenSegment.D)) ScreenDraw.rect(ms, buffers, l + in, top + dh - bar, l + dw - in, top + dh, z, color);
        if (SevenSegment.lit(mask, SevenSegment.F)) ScreenDraw.rect(ms, buffers, l, top + in, l + bar, t, z, color);
        if (SevenSegment.lit(mask, SevenSegment.B)) ScreenDraw.rect(ms, buffers, l + dw - bar, top + in, l + dw, t, z, color);
        if (SevenSegment.lit(mask, SevenSegment.E)) ScreenDraw.rect(ms, buffers, l, t, l + bar, top + dh - in, z, color);
        if (SevenSegment.lit(mask, SevenSegment.C)) ScreenDraw.rect(ms, buffers, l + dw - bar, t, l + dw, top + dh - in, z, color);
    }

    /** The unit and label text, drawn in glyph scale. */
    static void text(ControlModule head, int bays, Font font, PoseStack ms, MultiBufferSource buffers) {
        LedLayout layout = LedLayout.of(bays);
        ms.pushPose();
        toWindow(ms);

        String unit = ReadingValue.unit(head.reading());
        if (!unit.isEmpty()) {
            // Scale maps the 8-pixel glyph to the layout's unit height.
            float scale = layout.unitHeight() / GLYPH;
            draw(font, ms, buffers, Component.literal(unit),
                    layout.unitRight() - font.width(unit) * scale, layout.unitTop(), scale, UNIT);
        }
        // The module's own label, or the reading's name if it has none, cut to fit the window.
        if (layout.label()) {
            float scale = layout.labelHeight() / GLYPH;
            Component name = head.label().isEmpty()
                    ? Component.translatable(head.reading().translationKey())
                    : Component.literal(head.label());
            // The width limit is in font pixels: window width less one pixel of margin, divided by
            // the scale.
            String glyphs = font.plainSubstrByWidth(name.getString(), (int) ((layout.width() - 1) / scale));
            draw(font, ms, buffers, Component.literal(glyphs), 0.5f, 0.5f, scale, LABEL);
        }
        ms.popPose();
    }

    /** Draws one string at full brightness, scaled from font pixels to window pixels. */
    private static void draw(Font font, PoseStack ms, MultiBufferSource buffers, Component text, float x, float y,
                             float scale, int color) {
        ms.pushPose();
        // Text sits at z 0.03, above the lit segments, so it is not hidden by them.
        ms.translate(x, y, 0.03f);
        ms.scale(scale, scale, scale);
        font.drawInBatch(text, 0, 0, color, false, ms.last().pose(), buffers,
                Font.DisplayMode.POLYGON_OFFSET, 0, LightTexture.FULL_BRIGHT);
        ms.popPose();
    }
}
