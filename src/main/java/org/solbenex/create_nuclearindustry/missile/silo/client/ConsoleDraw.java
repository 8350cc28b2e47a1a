/*
 * Draws scaled console text inside a box measured in screen pixels. The width is divided by the
 * scale to get the room in unscaled font pixels. Text is then fitted with ConsoleText.trim or
 * broken into lines. Each line is drawn under a pose translated to its position and scaled.
 */
package org.solbenex.create_nuclearindustry.missile.silo.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Text on the console screens: one scaled line trimmed to its box, or a paragraph wrapped to a box
 * with a line limit. Widths are screen pixels; the text itself is drawn at {@code scale}.
 */
public final class ConsoleDraw {
    private ConsoleDraw() {
    }

    /** One line at {@code scale}, cut with an ellipsis where it would run past {@code width}. */
    public static void line(GuiGraphics g, Font font, Component text, int x, int y, int width, int argb, float scale) {
        // For example, width 100 at scale 0.5 leaves 200 font pixels for the text.
        String shown = ConsoleText.trim(text.getString(), (int) (width / scale), font::width);
        if (shown.isEmpty()) return;
        draw(g, font, shown, x, y, argb, scale);
    }

    /**
     * Word-wrapped text at {@code scale}, at most {@code maxLines} lines; the last line ends in an
     * ellipsis when the text does not fit.
     */
    public static void wrap(GuiGraphics g, Font font, Component text, int x, int y, int width, int argb, float scale,
                            int maxLines) {
        int room = (int) (width / scale);
        // With no room or no lines allowed, nothing is drawn.
        if (room <= 0 || maxLines <= 0) return;
        List<String> lines = new ArrayList<>();
        String rest = text.getString().strip();
        while (!rest.isEmpty() && lines.size() < maxLines) {
            // The whole remainder is also taken at once when it already fits.
            if (lines.size() == maxLines - 1 || font.width(rest) <= room) {
                // The last allowed line takes all that is left, trimmed.
                lines.add(ConsoleText.trim(rest, room, font::width));
                break;
            }
            int cut = font.plainSubstrByWidth(rest, room).length();
            // The search runs backward from cut, so a space just past the part that fits still
            // counts as a break point.
            int space = rest.lastIndexOf(' ', cut);
            // Breaks at the last space that fits; a single word longer than the box is split.
            if (space > 0) cut = space;
            // cut is zero when even the first character is wider than the room. Taking one code
            // point keeps the loop moving and keeps a surrogate pair together.
            if (cut <= 0) cut = rest.offsetByCodePoints(0, 1);
            lines.add(rest.substring(0, cut).stripTrailing());
            rest = rest.substring(cut).stripLeading();
        }
        // Lines step down one pixel more than the font's line height, scaled: a line height of 9
        // at scale 0.5 gives 5.
        float step = (font.lineHeight + 1) * scale;
        for (int i = 0; i < lines.size(); i++) {
            draw(g, font, lines.get(i), x, y + i * step, argb, scale);
        }
    }

    /**
     * The push and pop restore the caller's pose. The string is drawn at the origin of the moved,
     * scaled pose, without a shadow.
     */
    private static void draw(GuiGraphics g, Font font, String text, float x, float y, int argb, float scale) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0.0f);
        g.pose().scale(scale, scale, 1.0f);
        g.drawString(font, text, 0, 0, argb, false);
        g.pose().popPose();
    }
}
