package org.solbenex.create_nuclearindustry.controlroom;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;

/**
 * A Nuclear Monitor's persistent state: title, layout, row order, hidden rows, up to three trended series and the
 * theme.
 *
 * <p>An immutable record; every {@code with...} method returns a new config. A {@code null} series means none has
 * been chosen.
 */
public record MonitorConfig(
        String title,
        MonitorLayout layout,
        List<MonitorRow> rows,
        Set<MonitorRow> hidden,
        @Nullable GaugeReading seriesA,
        @Nullable GaugeReading seriesB,
        @Nullable GaugeReading seriesC,
        MonitorTheme theme) {

    /** Maximum title length in characters. */
    public static final int TITLE_MAX = 24;

    /** Nothing configured. */
    public static final MonitorConfig DEFAULT =
        new MonitorConfig("", MonitorLayout.AUTO, List.of(), Set.of(), null, null);

    /** Without a third series and with the standard theme. */
    public MonitorConfig(String title, MonitorLayout layout, List<MonitorRow> rows, Set<MonitorRow> hidden,
            @Nullable GaugeReading seriesA, @Nullable GaugeReading seriesB) {
        this(title, layout, rows, hidden, seriesA, seriesB, null, MonitorTheme.STANDARD);
    }

    public MonitorConfig {
        title = title == null ? "" : title;
        layout = layout == null ? MonitorLayout.AUTO : layout;
        // Replace nulls with empty values and keep immutable copies of the collections.
        rows = rows == null ? List.of() : List.copyOf(rows);
        // An empty set is stored as Set.of(), so an empty EnumSet and an empty HashSet compare
        // equal and isDefault still holds.
        hidden = hidden == null || hidden.isEmpty() ? Set.of() : Set.copyOf(hidden);
        theme = theme == null ? MonitorTheme.STANDARD : theme;
    }

    /** Whether this config equals {@link #DEFAULT}. */
    public boolean isDefault() {
        // Relies on the compact constructor turning nulls into empty values, so a config built
        // with nulls can still equal DEFAULT.
        return equals(DEFAULT);
    }

    /** Whether rows have been reordered or hidden. */
    public boolean customRows() {
        return !rows.isEmpty() || !hidden.isEmpty();
    }

    public MonitorConfig withTitle(String newTitle) {
        return new MonitorConfig(newTitle, layout, rows, hidden, seriesA, seriesB, seriesC, theme);
    }

    public MonitorConfig withLayout(MonitorLayout newLayout) {
        return new MonitorConfig(title, newLayout, rows, hidden, seriesA, seriesB, seriesC, theme);
    }

    public MonitorConfig withRows(List<MonitorRow> newRows, Set<MonitorRow> newHidden) {
        return new MonitorConfig(title, layout, newRows, newHidden, seriesA, seriesB, seriesC, theme);
    }

    public MonitorConfig withSeries(@Nullable GaugeReading newA, @Nullable GaugeReading newB) {
        return new MonitorConfig(title, layout, rows, hidden, newA, newB, seriesC, theme);
    }

    public MonitorConfig withSeriesC(@Nullable GaugeReading newC) {
        return new MonitorConfig(title, layout, rows, hidden, seriesA, seriesB, newC, theme);
    }

    public MonitorConfig withTheme(MonitorTheme newTheme) {
        return new MonitorConfig(title, layout, rows, hidden, seriesA, seriesB, seriesC, newTheme);
    }

    /**
     * Cleans a config that may come from a save file or the network for the given target kind.
     *
     * <p>Without a known kind ({@link TargetKind#NONE} or {@link TargetKind#NO_SIGNAL}) only nulls and duplicate rows
     * are dropped. With one, rows, hidden rows and series of other kinds are dropped as well.
     */
    public MonitorConfig sanitize(TargetKind kind) {
        String clean = sanitizeTitle(title);
        boolean known = kind != TargetKind.NONE && kind != TargetKind.NO_SIGNAL;
        // Without a known kind the rows cannot be checked against one, so rows, hidden rows and
        // series are kept as they are.
        if (!known) {
            List<MonitorRow> keptRows = new ArrayList<>();
            for (MonitorRow row : rows) {
                // List.contains keeps the first occurrence of a duplicate and drops the later
                // ones.
                if (row != null && !keptRows.contains(row)) keptRows.add(row);
            }
            EnumSet<MonitorRow> keptHidden = EnumSet.noneOf(MonitorRow.class);
            for (MonitorRow row : hidden) {
                if (row != null) keptHidden.add(row);
            }
            return new MonitorConfig(clean, layout, List.copyOf(keptRows), keptHidden, seriesA, seriesB, seriesC, theme);
        }
        List<MonitorRow> keptRows = List.of();
        Set<MonitorRow> keptHidden = Set.of();
        // Always true here, since the unknown case returned above.
        if (known) {
            EnumSet<MonitorRow> newHidden = EnumSet.noneOf(MonitorRow.class);
            for (MonitorRow row : hidden) {
                if (row != null && row.kind() == kind) newHidden.add(row);
            }
            keptHidden = newHidden;
            List<MonitorRow> order = MonitorRow.order(kind, this);
            // An empty list stands for the default order.
            keptRows = newHidden.isEmpty() && order.equals(MonitorRow.forKind(kind)) ? List.of() : order;
        }
        return new MonitorConfig(clean, layout, keptRows, keptHidden,
            known && seriesA != null && seriesA.kind() == kind ? seriesA : null,
            known && seriesB != null && seriesB.kind() == kind ? seriesB : null,
            known && seriesC != null && seriesC.kind() == kind ? seriesC : null, theme);
    }

    /**
     * Strips formatting codes and control characters, trims whitespace and caps the result at {@link #TITLE_MAX}
     * characters.
     */
    public static String sanitizeTitle(@Nullable String title) {
        if (title == null) return "";
        StringBuilder out = new StringBuilder(title.length());
        for (int i = 0; i < title.length(); i++) {
            char c = title.charAt(i);
            // Skips the formatting character and the code character after it, so a trailing one
            // simply ends the loop.
            if (c == '\u00A7') { i++; continue; }
            // Drops ASCII control characters below space and DEL.
            if (c < ' ' || c == 127) continue;
            out.append(c);
        }
        String trimmed = out.toString().strip();
        if (trimmed.length() <= TITLE_MAX) return trimmed;
        // never cut a surrogate pair in half
        int end = TITLE_MAX;
        // With 24 characters, a high surrogate at index 23 would leave half a pair, so the cut
        // moves to 23 characters.
        if (Character.isHighSurrogate(trimmed.charAt(end - 1))) end--;
        // The second strip removes whitespace the cut may leave at the end.
        return trimmed.substring(0, end).strip();
    }

    public CompoundTag write() {
        CompoundTag out = new CompoundTag();
        out.putString("Title", title);
        out.putString("Layout", layout.name());
        out.put("Rows", names(rows));
        List<MonitorRow> orderedHidden = new ArrayList<>(hidden);
        // Sorting makes the written tag the same for the same set, whatever its iteration order.
        orderedHidden.sort(Comparator.naturalOrder());
        out.put("Hidden", names(orderedHidden));
        // "" stands for no series.
        out.putString("SeriesA", seriesA == null ? "" : seriesA.name());
        out.putString("SeriesB", seriesB == null ? "" : seriesB.name());
        out.putString("SeriesC", seriesC == null ? "" : seriesC.name());
        out.putString("Theme", theme.name());
        return out;
    }

    public static MonitorConfig read(CompoundTag tag) {
        // The type check treats a Title of another tag type as missing.
        String title = tag.contains("Title", Tag.TAG_STRING) ? tag.getString("Title") : "";
        MonitorLayout layout = MonitorLayout.byName(tag.getString("Layout"));
        List<MonitorRow> rows = rows(tag.getList("Rows", Tag.TAG_STRING));
        List<MonitorRow> hidden = rows(tag.getList("Hidden", Tag.TAG_STRING));
        GaugeReading seriesA = GaugeReading.parse(tag.getString("SeriesA"));
        GaugeReading seriesB = GaugeReading.parse(tag.getString("SeriesB"));
        GaugeReading seriesC = GaugeReading.parse(tag.getString("SeriesC"));
        MonitorTheme theme = MonitorTheme.byName(tag.getString("Theme"));
        // The title is cleaned again on read, since a save file may hold any string.
        return new MonitorConfig(sanitizeTitle(title), layout, rows,
            hidden.isEmpty() ? Set.of() : EnumSet.copyOf(hidden), seriesA, seriesB, seriesC, theme);
    }

    private static ListTag names(List<MonitorRow> rows) {
        ListTag out = new ListTag();
        for (MonitorRow row : rows) out.add(StringTag.valueOf(row.name()));
        return out;
    }

    private static List<MonitorRow> rows(ListTag names) {
        List<MonitorRow> out = new ArrayList<>();
        // Read at most twice as many entries as there are rows, so an oversized list is not read in full.
        int limit = Math.min(names.size(), MonitorRow.values().length * 2);
        for (int i = 0; i < limit; i++) {
            MonitorRow row = MonitorRow.parse(names.getString(i));
            // Skip unknown names and duplicates.
            if (row != null && !out.contains(row)) out.add(row);
        }
        return out;
    }

    /** First series; null when none has been chosen. */
    public @Nullable GaugeReading seriesA() {
        return seriesA;
    }

    /** Second series; null when none has been chosen. */
    public @Nullable GaugeReading seriesB() {
        return seriesB;
    }

    /** Third series; null when none has been chosen. */
    public @Nullable GaugeReading seriesC() {
        return seriesC;
    }
}
