package org.solbenex.create_nuclearindustry.panel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Data model of a panel card: a header (kicker, title, optional tag), an optional status line,
 * a list of typed body elements and an optional footer.
 *
 * <p>To add an element type: a new nested record implementing {@link Element}.
 */
public final class PanelCard {

    public static final int CYAN = 0xFF46_E8FF;
    public static final int AMBER = 0xFFFF_B347;
    public static final int GREEN = 0xFF6C_FF9A;
    public static final int RED = 0xFFFF_5A4A;
    public static final int TEXT = 0xFFE8_F4F8;
    public static final int DIM = 0xFF7F_98A3;

    public final Component kicker;
    public final Component title;
    public final @Nullable Component tag;
    public final int accent;

    /**
     * Identity key for the card; defaults to 0 when key is never called.
     */
    public int key;

    public @Nullable Component status;
    /**
     * Kept even when no status is set; texts only reads status, so the color matters only once
     * status is given.
     */
    public int statusColor = GREEN;
    public boolean statusBlinks;

    public final List<Element> elements = new ArrayList<>();

    public @Nullable Component footer;

    public PanelCard(Component kicker, Component title, @Nullable Component tag, int accent) {
        this.kicker = kicker;
        this.title = title;
        this.tag = tag;
        this.accent = accent;
    }

    public PanelCard key(int key) {
        this.key = key;
        return this;
    }

    public PanelCard status(Component text, int color, boolean blinks) {
        this.status = text;
        this.statusColor = color;
        this.statusBlinks = blinks;
        return this;
    }

    public PanelCard add(Element element) {
        elements.add(element);
        return this;
    }

    public PanelCard footer(Component text) {
        this.footer = text;
        return this;
    }

    /** Every text component on the card, in drawing order. */
    public List<Component> texts() {
        // Order must follow drawing order; Code's code string, BigValue's unit and Items' stacks
        // are not Components and are left out.
        var out = new ArrayList<Component>();
        out.add(kicker);
        out.add(title);
        if (tag != null) {
            out.add(tag);
        }
        if (status != null) {
            out.add(status);
        }
        for (var element : elements) {
            // Switch over the sealed Element must stay exhaustive, so a new element record fails
            // to compile until a case is added here.
            switch (element) {
                case Section s -> out.add(s.title());
                case Field f -> {
                    out.add(f.label());
                    out.add(f.value());
                }
                case BigValue b -> out.add(b.value());
                case Bar b -> {
                    out.add(b.label());
                    out.add(b.right());
                }
                case Signal s -> out.add(s.label());
                case Code c -> out.add(c.label());
                case Items it -> out.add(it.label());
                case Note n -> out.add(n.text());
                case Alert a -> out.add(a.text());
                case Grid g -> g.cells().forEach(c -> {
                    out.add(c.label());
                    out.add(c.value());
                });
            }
        }
        if (footer != null) {
            out.add(footer);
        }
        return out;
    }

    /** A body element of the card. */
    public sealed interface Element permits Section, Field, BigValue, Bar, Signal, Code, Items, Note, Grid, Alert {
        /** Height of the element; the card's height is the sum of its elements. */
        int height();
    }

    /** Sub-header of the body. */
    public record Section(Component title) implements Element {
        public int height() { return 11; }
    }

    /** Label and value. */
    public record Field(Component label, Component value, int color) implements Element {
        public int height() { return 10; }
    }

    /** Large value with a unit. */
    public record BigValue(Component value, String unit, int color) implements Element {
        public int height() { return 24; }
    }

    /** Horizontal bar filled to {@code fraction}, with a label and a right-hand text. */
    public record Bar(Component label, float fraction, Component right, int color) implements Element {
        public int height() { return 16; }
    }

    /** Labelled signal with a level. */
    public record Signal(Component label, int level) implements Element {
        public int height() { return 15; }
    }

    /** Labelled code shown in a colored chip. */
    public record Code(Component label, String code, int color) implements Element {
        public int height() { return 21; }
    }

    /** Labelled row of item stacks. */
    public record Items(Component label, List<ItemStack> stacks) implements Element {
        public int height() { return 20; }
    }

    /** Free text. */
    public record Note(Component text) implements Element {
        public int height() { return 9; }
    }

    /** Fields laid out two per row. */
    public record Grid(List<Field> cells) implements Element {
        /**
         * Rounds up so an odd last cell gets its own row: 5 cells give 3 rows, 30 high; no cells
         * give 0.
         */
        public int height() { return ((cells.size() + 1) / 2) * 10; }
    }

    /** Alert text in the given color. */
    public record Alert(Component text, int color) implements Element {
        public int height() { return 12; }
    }
}
