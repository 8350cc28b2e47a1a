package org.solbenex.create_nuclearindustry.creativetab;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Pure grouping math: items keep the relative order of their source collection, each group
 * starts on a fresh row preceded by a full row of {@code empty} slots for its header, and groups
 * follow the given order. Items whose section is not in the order go to {@code fallback}.
 */
public final class TabLayout {
    public static final int COLUMNS = 9;

    private TabLayout() {
    }

    /**
     * @param slots      the regrouped slot list, header rows included.
     * @param headerRows row index (slot / {@link #COLUMNS}) to the section that starts there.
     */
    public record Layout<S, T>(List<T> slots, Map<Integer, S> headerRows) {
    }

    public static <S, T> Layout<S, T> build(Collection<T> items, Function<T, S> sectionOf, List<S> order,
                                            S fallback, T empty) {
        var grouped = new LinkedHashMap<S, List<T>>();
        for (S section : order) {
            grouped.put(section, new ArrayList<>());
        }
        // The fallback goes last unless it already appears in the order, in which case it keeps
        // its place there.
        grouped.putIfAbsent(fallback, new ArrayList<>());
        for (T item : items) {
            // A section that is null or absent from the order falls back rather than dropping the
            // item.
            grouped.getOrDefault(sectionOf.apply(item), grouped.get(fallback)).add(item);
        }

        var slots = new ArrayList<T>();
        var headers = new LinkedHashMap<Integer, S>();
        grouped.forEach((section, members) -> {
            if (members.isEmpty()) {
                return;
            }
            // The slot count is always a multiple of COLUMNS at this point, so the division gives
            // an exact row. For example, after 18 slots the banner lands on row 2.
            headers.put(slots.size() / COLUMNS, section);
            slots.addAll(Collections.nCopies(COLUMNS, empty));
            slots.addAll(members);
            // Each group is padded to whole rows. For example, 11 members give 11 % 9 = 2, so 7
            // empty slots are added and the next group starts on a fresh row.
            int filler = members.size() % COLUMNS;
            if (filler != 0) {
                slots.addAll(Collections.nCopies(COLUMNS - filler, empty));
            }
        });
        return new Layout<>(slots, headers);
    }
}
