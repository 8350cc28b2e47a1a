/*
 * Shortens text to a pixel width using a caller-supplied measure, cutting only between code points
 * and ending in an ellipsis.
 */
package org.solbenex.create_nuclearindustry.missile.silo.client;

import java.util.function.ToIntFunction;

/** Recorta texto a un ancho medido sin partir un code point, añadiendo puntos suspensivos. */
public final class ConsoleText {
    private ConsoleText() {
    }

    public static String trim(String text, int width, ToIntFunction<String> measure) {
        if (width <= 0) {
            return "";
        }
        if (measure.applyAsInt(text) <= width) {
            return text;
        }
        String ellipsis = "…";
        // If even the ellipsis alone is too wide, nothing fits, so the result is empty.
        if (measure.applyAsInt(ellipsis) > width) {
            return "";
        }
        int end = 0;
        // The prefix grows one code point at a time while prefix plus ellipsis still fits, which
        // keeps surrogate pairs whole. Trailing spaces are stripped before the ellipsis is added.
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            if (measure.applyAsInt(text.substring(0, next) + ellipsis) > width) {
                break;
            }
            end = next;
        }
        return text.substring(0, end).stripTrailing() + ellipsis;
    }
}
