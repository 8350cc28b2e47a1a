/*
 * Builds the pages of information shown in JEI for the radioisotope items, blocks and a few
 * related items from other subsystems. Each page pairs a string id with the item stacks it is
 * shown for, and the helpers below turn registered items into those pages.
 */
package org.solbenex.create_nuclearindustry.isotope;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.integration.jei.PlantJeiInfo;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceRegistry;

/**
 * JEI info pages for the radioisotope content.
 */
public final class IsotopeInfo {

    /**
     * Only static helpers live here, so the constructor is private and nothing creates an
     * instance.
     */
    private IsotopeInfo() {
    }

    /**
     * Builds a fresh list on each call, in the order written, which is the order the pages are
     * supplied in. Each entry calls get() on its holder, so this is only valid once the items are
     * registered.
     */
    public static List<PlantJeiInfo.Page> pages() {
        return List.of(
                page("isotope_decay",
                        stack(IsotopeRegistry.COBALT_60.get()),
                        stack(IsotopeRegistry.STRONTIUM_90.get()),
                        stack(IsotopeRegistry.AMERICIUM_241.get()),
                        stack(IsotopeRegistry.TECHNETIUM_99M.get())),

                page("cobalt",
                        stack(IsotopeRegistry.COBALT_NUGGET.get()),
                        stack(IsotopeRegistry.COBALT_INGOT.get())),
                page("reactor_irradiation_channel",
                        stack(IsotopeRegistry.IRRADIATION_CHANNEL_ITEM.get())),
                page("gamma_irradiator",
                        stack(IsotopeRegistry.GAMMA_IRRADIATOR_ITEM.get())),
                page("smoke_detector",
                        stack(IsotopeRegistry.SMOKE_DETECTOR_ITEM.get())),
                page("strontium_90",
                        stack(IsotopeRegistry.STRONTIUM_RTG_PELLET.get())),
                page("americium_241",
                        stack(IsotopeRegistry.AMERICIUM_241.get())),
                page("technetium_generator",
                        stack(IsotopeRegistry.TECHNETIUM_GENERATOR.get())),
                page("medical_isotope_kit",
                        stack(IsotopeRegistry.MEDICAL_ISOTOPE_KIT.get())),
                page("radiography_camera",
                        stack(IsotopeRegistry.RADIOGRAPHY_CAMERA.get())),
                page("maintenance_kit",
                        stack(MaintenanceRegistry.MAINTENANCE_KIT.get())),
                page("refuelling_outage",
                        stack(AllNuclearItems.REACTOR_FUEL_PORT.get())),
                page("incident_log",
                        stack(CivilDefenseRegistry.SEISMIC_DETECTOR_ITEM.get())));
    }

    /**
     * Wraps an item as a one-item stack.
     */
    private static ItemStack stack(ItemLike item) {
        return new ItemStack(item);
    }

    /**
     * Puts the given stacks in the page's first list; the second list is always empty for these
     * pages.
     */
    private static PlantJeiInfo.Page page(String id, ItemStack... stacks) {
        return new PlantJeiInfo.Page(id, List.of(stacks), List.of());
    }
}
