package org.solbenex.create_nuclearindustry.panel;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Helpers that build panel text. They only assemble translatable {@link Component}s and
 * locale-independent number strings; nothing is translated here.
 */
public final class PanelText {
    private PanelText() {}

    public static final String KEY = "create_nuclearindustry.panel.";

    /** Panel text: {@code create_nuclearindustry.panel.<id>}. */
    public static MutableComponent label(String id, Object... args) {
        return Component.translatable(KEY + id, args);
    }

    /** Value with a unit: {@code create_nuclearindustry.panel.unit.<key>}. */
    public static MutableComponent unit(String key, Object value) {
        return Component.translatable(KEY + "unit." + key, value);
    }

    /** The value with a fixed number of decimals, using {@link Locale#ROOT}. */
    public static String number(double value, int decimals) {
        // Locale.ROOT keeps the decimal point a dot regardless of the default locale, e.g.
        // number(3.14159, 2) gives 3.14.
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    /** The value rounded to a whole number, always with its sign. */
    public static String signed(double value) {
        // Math.round gives a long, which %+d needs; 2.5 gives +3 and -2.5 gives -2.
        return String.format(Locale.ROOT, "%+d", Math.round(value));
    }

    /** A fraction shown as a rounded percentage. */
    public static MutableComponent percent(double fraction) {
        // Rounds to a whole percent before translation, e.g. 0.456 becomes 46.
        return unit("percent", Math.round(fraction * 100));
    }

    /** "Amount of capacity", left to the translation so each language can order it. */
    public static MutableComponent of(Object value, Object capacity) {
        return Component.translatable(KEY + "unit.of", value, capacity);
    }
}
