package org.solbenex.create_nuclearindustry.creativetab;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Runtime state of the sectioned creative tab: which section each item belongs to, and on which
 * rows the section banners landed in the last layout.
 */
public final class NuclearTab {
    /** Whether the tab is grouped under section banners. */
    public static volatile boolean bannersEnabled = true;

    /**
     * Both maps are immutable copies swapped as a whole, so readers on another thread see either
     * the old or the new mapping and never a partial one.
     */
    private static volatile Map<Item, NuclearTabSection> sections = Map.of();
    private static volatile Map<Integer, NuclearTabSection> headerRows = Map.of();

    private NuclearTab() {
    }

    public static void setSections(Map<Item, NuclearTabSection> byItem) {
        sections = Map.copyOf(byItem);
    }

    @Nullable
    public static NuclearTabSection sectionOf(Item item) {
        return sections.get(item);
    }

    /** The section whose banner sits on this row, or null for plain item rows. */
    @Nullable
    public static NuclearTabSection bannerAt(int row) {
        return headerRows.get(row);
    }

    /** The latest layout's banner rows. */
    public static Map<Integer, NuclearTabSection> headerRows() {
        return headerRows;
    }

    /**
     * Groups the entries by section and records where each row-aligned banner landed. With
     * banners disabled the entries are returned unchanged and no banner rows are kept.
     */
    public static Collection<ItemStack> withBanners(Collection<ItemStack> contents) {
        if (!bannersEnabled) {
            // The banner rows are cleared too, so a stale layout cannot draw banners over an
            // ungrouped tab.
            headerRows = Map.of();
            return contents;
        }
        var layout = TabLayout.build(
                contents, stack -> sectionOf(stack.getItem()),
                List.of(NuclearTabSection.values()), NuclearTabSection.OTHER, ItemStack.EMPTY);
        headerRows = Map.copyOf(layout.headerRows());
        return layout.slots();
    }
}
