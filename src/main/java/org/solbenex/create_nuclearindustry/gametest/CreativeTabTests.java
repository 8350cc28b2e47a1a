/*
 * Game test that builds the mod's creative tab and walks its display items nine slots per row.
 * Rows that NuclearTab.headerRows() maps to a section are banners: they must be empty, appear once
 * each, and be followed by an item row. Every other row must start with an item, and each item
 * must belong to a section. It then checks which sections appear, depending on Sable, that each
 * section has a translated title, and that the search tab has no empty slots and holds as many
 * items as were counted.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.locale.Language;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllCreativeTabs;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTab;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.integration.sable.SableCompat;

/**
 * The creative tab in its sectioned layout: banner rows over the rows they
 * head, every item in a section, and the search tab holding as many items as
 * the tab shows.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class CreativeTabTests {

    private static final String BATCH = "creative_tab";

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void theTabIsLaidOutInSections(GameTestHelper helper) {
        CreativeModeTab tab = AllCreativeTabs.NUCLEAR_TAB.get();

        // A build exception is caught and turned into an assertion message, so the test fails with
        // the cause rather than crashing.
        String failure = null;
        try {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(
                    helper.getLevel().enabledFeatures(), false, helper.getLevel().registryAccess()));
        } catch (RuntimeException e) {
            failure = e.toString();
        }
        helper.assertTrue(failure == null, "building the tab failed: " + failure);

        helper.assertTrue(NuclearTab.bannersEnabled, "sections are on by default");

        List<ItemStack> slots = new ArrayList<>(tab.getDisplayItems());
        Map<Integer, NuclearTabSection> banners = NuclearTab.headerRows();
        // Nine is the width of the creative grid, so a partial last row would break the row
        // indexing below.
        helper.assertTrue(slots.size() % 9 == 0, "the tab ends on a full row");

        Set<NuclearTabSection> shown = EnumSet.noneOf(NuclearTabSection.class);
        int items = 0;
        // Row r covers slots 9r to 9r+8; for example, row 2 is slots 18 to 26.
        for (int row = 0; row < slots.size() / 9; row++) {
            List<ItemStack> cells = slots.subList(row * 9, (row + 1) * 9);
            NuclearTabSection banner = banners.get(row);

            if (banner != null) {
                // A banner row holds no items, shows once, and is followed by an item row.
                helper.assertTrue(cells.stream().allMatch(ItemStack::isEmpty),
                        "the " + banner.id() + " banner row holds items");
                // EnumSet.add returns false when the section is already present, which marks a
                // duplicate banner.
                helper.assertTrue(shown.add(banner), banner.id() + " shows twice");
                // The next row must exist, and its first slot must hold an item.
                helper.assertTrue(row + 1 < slots.size() / 9
                                && !slots.get((row + 1) * 9).isEmpty(),
                        "the " + banner.id() + " section is empty");
                continue;
            }

            // Item rows start in the first column.
            helper.assertFalse(cells.getFirst().isEmpty(), "row " + row + " starts with a gap");
            for (ItemStack stack : cells) {
                if (stack.isEmpty()) continue;
                items++;
                // Every non-empty slot needs a section, including items in a row's later columns.
                NuclearTabSection section = NuclearTab.sectionOf(stack.getItem());
                helper.assertTrue(section != null,
                        BuiltInRegistries.ITEM.getKey(stack.getItem()) + " has no section");
            }
        }

        helper.assertTrue(banners.containsKey(0), "the tab opens on a banner");
        // Other never shows and Propulsion shows only with Sable loaded; every
        // other section always shows.
        for (NuclearTabSection section : NuclearTabSection.values()) {
            // OTHER is expected to be absent. PROPULSION is expected only when Sable is loaded,
            // and every other section is expected to be present.
            boolean expected = section == NuclearTabSection.OTHER ? false
                    : section != NuclearTabSection.PROPULSION || SableCompat.isLoaded();
            helper.assertTrue(shown.contains(section) == expected,
                    "section " + section.id() + (expected ? " is missing" : " shows with nothing in it"));
            helper.assertTrue(Language.getInstance().has(section.langKey()),
                    "no title for " + section.id());
        }

        // The search tab has no gaps and holds as many items as the tab shows.
        helper.assertTrue(tab.getSearchTabDisplayItems().stream().noneMatch(ItemStack::isEmpty),
                "the search tab has gaps");
        // items counts only non-empty slots in non-banner rows, so banner and padding gaps are
        // left out of the comparison.
        helper.assertTrue(items == tab.getSearchTabDisplayItems().size(),
                "the tab shows " + items + " items but searches " + tab.getSearchTabDisplayItems().size());
        helper.succeed();
    }
}
