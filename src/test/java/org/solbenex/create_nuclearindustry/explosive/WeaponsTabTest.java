package org.solbenex.create_nuclearindustry.explosive;

import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllCreativeTabs;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTab;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The creative tab lists the weapons under WEAPONS (bombs, warhead parts, silo, designator, battery) and the sirens under CIVIL_DEFENSE. */
class WeaponsTabTest {

    @Test
    void weaponsAndCivilDefenceShowInTheirSections() {
        ServerLevel level = NuclearTestHost.level();
        CreativeModeTab tab = AllCreativeTabs.NUCLEAR_TAB.get();
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(level.enabledFeatures(), false, level.registryAccess()));
        List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        for (Item weapon : List.of(AllNuclearItems.NUCLEAR_BOMB.get(), AllNuclearItems.DIRTY_BOMB.get(),
                ExplosiveRegistry.THERMONUCLEAR_BOMB_ITEM.get(), ExplosiveRegistry.LITHIUM_DEUTERIDE.get(),
                MissileRegistry.TARGET_DESIGNATOR.get(), SiloRegistry.CONTROLLER.get().asItem(), DefenseRegistry.BATTERY_ITEM.get())) {
            assertTrue(shown.contains(weapon), weapon + " is in the tab");
            assertEquals(NuclearTabSection.WEAPONS, NuclearTab.sectionOf(weapon), weapon + " is a weapon");
        }
        Item siren = CivilDefenseRegistry.AIR_RAID_SIREN.get().asItem();
        assertTrue(shown.contains(siren));
        assertEquals(NuclearTabSection.CIVIL_DEFENSE, NuclearTab.sectionOf(siren));
    }
}
