/*
 * Checks the mod's creative tab as built by the host, together with the helpers that order and lay
 * it out. `NuclearTab.sectionOf` assigns each item a section. The display list pads sections to
 * whole rows of `TabLayout.COLUMNS`, with an empty row for each banner listed in `headerRows`. The
 * search list keeps the plain, unpadded order. `SectionedOutput` buffers items by section and
 * emits them in section order on `finish`. `TabLayout.build` places items that have no section
 * under a fallback group. The static `NuclearTab.bannersEnabled` switch removes banners and
 * section tooltip lines, and each test switches it back on in a finally block.
 */
package org.solbenex.create_nuclearindustry.creativetab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllCreativeTabs;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.creativetab.client.NuclearTabBanners;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

import static org.junit.jupiter.api.Assertions.*;

/** The mod's creative tab, built by the host at start, lists its entries section by section under banners. */
class NuclearTabTest {

    @Test
    void tabIsFilledInSectionOrderUnderBanners() {
        // Only called to make sure the host, and with it the tab, has been built.
        NuclearTestHost.level();
        CreativeModeTab tab = AllCreativeTabs.NUCLEAR_TAB.get();
        // The search list holds the entries with no banner rows or padding, so it serves as the
        // reference for the sectioned layout.
        List<ItemStack> plain = new ArrayList<>(tab.getSearchTabDisplayItems());
        assertFalse(plain.isEmpty());
        int last = -1;
        for (ItemStack stack : plain) {
            NuclearTabSection section = NuclearTab.sectionOf(stack.getItem());
            assertNotNull(section, stack + " has a section");
            // Ordinals never decrease along the list, which means each section's items appear
            // together and sections follow their declared order.
            assertTrue(section.ordinal() >= last, stack + " comes after the section before it");
            last = section.ordinal();
        }
        assertEquals(NuclearTabSection.MATERIALS, NuclearTab.sectionOf(AllNuclearItems.URANIUM_ORE.get()), "a base item");
        assertEquals(NuclearTabSection.ISOTOPES, NuclearTab.sectionOf(IsotopeRegistry.IRRADIATION_CHANNEL_ITEM.get()), "a feature module's item");

        // The display list: a full empty row for each banner, each section padded to whole rows.
        List<ItemStack> slots = new ArrayList<>(tab.getDisplayItems());
        Map<Integer, NuclearTabSection> banners = NuclearTab.headerRows();
        // Padding fills every row, so the slot count is always a whole number of rows.
        assertEquals(0, slots.size() % TabLayout.COLUMNS);
        assertEquals(NuclearTabSection.MATERIALS, NuclearTab.bannerAt(0));
        // Banner rows and padding are empty stacks, so counting the non-empty slots must give back
        // exactly the plain entries.
        assertEquals(plain.size(), slots.stream().filter(s -> !s.isEmpty()).count(), "no entry lost or added");
        int previous = -1;
        // The TreeMap sorts banners by row index, so they are checked top to bottom. A row's slots
        // start at row × COLUMNS.
        for (var banner : new java.util.TreeMap<>(banners).entrySet()) {
            assertTrue(banner.getValue().ordinal() > previous, "banners down the tab in section order");
            previous = banner.getValue().ordinal();
            for (int i = 0; i < TabLayout.COLUMNS; i++) {
                assertTrue(slots.get(banner.getKey() * TabLayout.COLUMNS + i).isEmpty(), "banner row " + banner.getKey() + " is empty");
            }
        }

        // The weapons (bombs, warhead parts, silo, designator, battery) under WEAPONS, the sirens under CIVIL_DEFENSE,
        // the annunciator panel under CONTROL_ROOM.
        List<Item> shown = slots.stream().map(ItemStack::getItem).toList();
        for (Item weapon : List.of(AllNuclearItems.NUCLEAR_BOMB.get(), AllNuclearItems.DIRTY_BOMB.get(),
                ExplosiveRegistry.THERMONUCLEAR_BOMB_ITEM.get(), ExplosiveRegistry.LITHIUM_DEUTERIDE.get(),
                MissileRegistry.TARGET_DESIGNATOR.get(), SiloRegistry.CONTROLLER.get().asItem(), DefenseRegistry.BATTERY_ITEM.get())) {
            assertTrue(shown.contains(weapon), weapon + " is in the tab");
            assertEquals(NuclearTabSection.WEAPONS, NuclearTab.sectionOf(weapon), weapon + " is a weapon");
        }
        Item siren = CivilDefenseRegistry.AIR_RAID_SIREN.get().asItem();
        assertTrue(shown.contains(siren));
        assertEquals(NuclearTabSection.CIVIL_DEFENSE, NuclearTab.sectionOf(siren));
        Item annunciator = ControlRoom2Registry.ANNUNCIATOR_PANEL_ITEM.get();
        assertTrue(shown.contains(annunciator), "the annunciator panel is in the tab");
        assertEquals(NuclearTabSection.CONTROL_ROOM, NuclearTab.sectionOf(annunciator));

        // Banners off: the plain list, and no banner rows left to draw.
        NuclearTab.bannersEnabled = false;
        try {
            // With banners off, the display list must equal the search list in content and order.
            assertEquals(plain, new ArrayList<>(tab.getDisplayItems()));
            assertTrue(NuclearTab.headerRows().isEmpty());
        } finally {
            // The static switch is restored even if an assertion fails, so other tests see banners
            // on.
            NuclearTab.bannersEnabled = true;
        }
        assertEquals(slots.size(), tab.getDisplayItems().size(), "turned back on, the banners return");
    }

    @Test
    void sectionedOutputRules() {
        NuclearTestHost.level();
        List<Item> emitted = new ArrayList<>();
        // The consumer ignores visibility and records only the items emitted, in order.
        SectionedOutput output = new SectionedOutput((stack, visibility) -> emitted.add(stack.getItem()));
        // accept throws IllegalStateException until a section has been chosen.
        assertThrows(IllegalStateException.class, () -> output.accept(new ItemStack(Items.STONE)), "no section picked");

        output.section(NuclearTabSection.WEAPONS).accept(new ItemStack(Items.TNT));
        output.section(NuclearTabSection.MATERIALS).accept(new ItemStack(Items.STONE));
        output.section(NuclearTabSection.FUSION).accept(new ItemStack(Items.STONE));
        Map<Item, NuclearTabSection> sections = output.finish();
        // Accepted in the order WEAPONS, MATERIALS, FUSION, the items come out by section order as
        // MATERIALS stone, FUSION stone, WEAPONS TNT, which shows FUSION is ordered before
        // WEAPONS.
        assertEquals(List.of(Items.STONE, Items.STONE, Items.TNT), emitted, "emitted in section order");
        // Stone went into both MATERIALS and FUSION, and the returned map keeps the earlier
        // section in tab order.
        assertEquals(NuclearTabSection.MATERIALS, sections.get(Items.STONE), "the first section in tab order wins");
        // finish empties the buffer, so a second call returns nothing and emits nothing, leaving
        // three emitted items.
        assertTrue(output.finish().isEmpty(), "a second finish emits nothing");
        assertEquals(3, emitted.size());

        // An item outside the known sections goes to the fallback group, last.
        var layout = TabLayout.build(List.of("a", "b", "c"), s -> s.equals("b") ? null : "x", List.of("x"), "other", "");
        // "b" has no section, so the layout is row 0 the "x" banner, row 1 "a" and "c" padded out,
        // row 2 the "other" banner, and row 3 starting with "b".
        assertEquals(Map.of(0, "x", 2, "other"), layout.headerRows());
        // Row 3 starts at slot 3 × 9 = 27, which places "b" there when a row holds nine columns.
        assertEquals("b", layout.slots().get(27));
    }

    @Test
    void tooltipsNameTheSectionOfTheTabsItems() {
        NuclearTestHost.level();
        List<Component> tooltip = new ArrayList<>(List.of(Component.literal("Uranium Ore"), Component.literal("more")));
        // The section line is inserted straight after the name, at index 1, pushing "more" down to
        // index 2.
        NuclearTabBanners.addSectionLine(new ItemStack(AllNuclearItems.URANIUM_ORE.get()), tooltip);
        assertEquals(3, tooltip.size());
        assertEquals(Component.translatable(NuclearTabSection.MATERIALS.langKey()).getString(), tooltip.get(1).getString(),
                "right under the name");

        List<Component> foreign = new ArrayList<>(List.of(Component.literal("Stone")));
        NuclearTabBanners.addSectionLine(new ItemStack(Items.STONE), foreign);
        assertEquals(1, foreign.size(), "no line for an item outside the tab");

        NuclearTab.bannersEnabled = false;
        try {
            List<Component> off = new ArrayList<>(List.of(Component.literal("Uranium Ore")));
            NuclearTabBanners.addSectionLine(new ItemStack(AllNuclearItems.URANIUM_ORE.get()), off);
            assertEquals(1, off.size(), "no line with the sections switched off");
        } finally {
            // Switched back on in the finally block so a failed assertion cannot leave sections
            // off for later tests.
            NuclearTab.bannersEnabled = true;
        }
    }
}
