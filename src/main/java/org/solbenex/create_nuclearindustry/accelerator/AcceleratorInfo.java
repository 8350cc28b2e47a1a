/*
 * Builds the JEI information pages for the accelerator sections. pages() creates one
 * PlantJeiInfo.Page for each entry in IDS, in the same order. Each page carries item stacks made
 * from registry suppliers, and two of the pages also list a fluid stack of 1000 units. The page
 * helper builds the item-only pages by passing an empty fluid list. stacks resolves each supplier
 * with get() when pages() runs, not when the class loads.
 */
package org.solbenex.create_nuclearindustry.accelerator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.integration.jei.PlantJeiInfo;

/** JEI info pages for the accelerator sections. */
public final class AcceleratorInfo {
    /**
     * pages() uses each of these ids exactly once, in this same order.
     */
    public static final List<String> IDS = List.of(
            "particle_accelerator", "beamline", "accelerator_machines",
            "beam_dump", "synchrotron", "target_station", "accelerator_cryo_feed", "beam_interlock");

    private AcceleratorInfo() {}

    public static List<PlantJeiInfo.Page> pages() {
        List<PlantJeiInfo.Page> pages = new ArrayList<>();
        // The controller page also lists 1000 units of hydrogen as its fluid. It builds the Page
        // directly because page() takes no fluid argument.
        pages.add(new PlantJeiInfo.Page("particle_accelerator",
                stacks(AcceleratorRegistry.CONTROLLER_ITEM, AcceleratorRegistry.ION_SOURCE_ITEM),
                List.of(new FluidStack(AllNuclearFluids.HYDROGEN.get(), 1000))));
        pages.add(page("beamline",
                AcceleratorRegistry.BEAM_PIPE_ITEM, AcceleratorRegistry.RF_CAVITY_ITEM,
                AcceleratorRegistry.QUADRUPOLE_ITEM, AcceleratorRegistry.BENDING_MAGNET_ITEM,
                AcceleratorRegistry.POSITION_MONITOR_ITEM));
        pages.add(page("accelerator_machines",
                AcceleratorRegistry.KLYSTRON_ITEM, AcceleratorRegistry.MAGNET_POWER_SUPPLY_ITEM,
                AcceleratorRegistry.VACUUM_PUMP_ITEM));
        pages.add(page("beam_dump", AcceleratorRegistry.BEAM_DUMP_ITEM));
        pages.add(page("synchrotron",
                AcceleratorRegistry.RING_DIPOLE_ITEM, AcceleratorRegistry.SC_RING_DIPOLE_ITEM,
                AcceleratorRegistry.SC_RF_CAVITY_ITEM, AcceleratorRegistry.INJECTION_SEPTUM_ITEM,
                AcceleratorRegistry.EXTRACTION_SEPTUM_ITEM));
        pages.add(page("target_station", AcceleratorRegistry.TARGET_STATION_ITEM));
        // The cryo feed page pairs its single item with 1000 units of liquid helium, so it also
        // builds the Page directly.
        pages.add(new PlantJeiInfo.Page("accelerator_cryo_feed", stacks(AcceleratorRegistry.CRYO_FEED_ITEM),
                List.of(new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), 1000))));
        pages.add(page("beam_interlock", AcceleratorRegistry.BEAM_INTERLOCK_ITEM));
        return pages;
    }

    @SafeVarargs
    private static PlantJeiInfo.Page page(String id, Supplier<? extends Item>... items) {
        return new PlantJeiInfo.Page(id, stacks(items), List.of());
    }

    /**
     * Makes one single-item stack per supplier, in argument order, and returns an unmodifiable
     * list. With no arguments the list is empty.
     */
    @SafeVarargs
    private static List<ItemStack> stacks(Supplier<? extends Item>... items) {
        return Stream.of(items).map(item -> new ItemStack(item.get())).toList();
    }
}
