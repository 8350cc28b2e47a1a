/*
 * Builds the JEI information pages for the two propulsion engines. Each page is keyed by an id and
 * shows the engine item followed by its two part items. pages() returns an empty list when Sable
 * is not loaded, so the engine registry entries are read only when that integration is present.
 */
package org.solbenex.create_nuclearindustry.propulsion;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.solbenex.create_nuclearindustry.integration.jei.PlantJeiInfo;
import org.solbenex.create_nuclearindustry.integration.sable.SableCompat;

/**
 * The JEI info pages of the two engines, each listing the engine's parts.
 */
public final class PropulsionInfo {

    /** Ids of the propulsion pages. */
    public static final List<String> IDS = List.of("nuclear_thermal_engine", "antimatter_engine");

    private PropulsionInfo() {
    }

    /**
     * Checking Sable first means the PropulsionRegistry suppliers below are never called without
     * it.
     */
    public static List<PlantJeiInfo.Page> pages() {
        if (!SableCompat.isLoaded()) {
            // No engine pages unless Sable is loaded.
            return List.of();
        }
        // The ids here are the same strings as in IDS and in the same order: thermal first, then
        // antimatter.
        return List.of(
                page("nuclear_thermal_engine", new ItemStack(PropulsionRegistry.THERMAL_ENGINE_ITEM.get()),
                        new ItemStack(PropulsionRegistry.THERMAL_EXCHANGER_ITEM.get()),
                        new ItemStack(PropulsionRegistry.THERMAL_NOZZLE_ITEM.get())),
                page("antimatter_engine", new ItemStack(PropulsionRegistry.ANTIMATTER_ENGINE_ITEM.get()),
                        new ItemStack(PropulsionRegistry.MAGNETIC_COIL_ITEM.get()),
                        new ItemStack(PropulsionRegistry.MAGNETIC_NOZZLE_ITEM.get())));
    }

    /**
     * The varargs stacks become an immutable list, and List.of throws if any stack is null; the
     * page's second list is always empty here.
     */
    private static PlantJeiInfo.Page page(String id, ItemStack... stacks) {
        return new PlantJeiInfo.Page(id, List.of(stacks), List.of());
    }
}
