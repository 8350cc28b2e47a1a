/*
 * Builds the JEI information pages for the antimatter content: pages() pairs each page id with
 * item stacks created fresh from the registry holders, and page() wraps them into a
 * PlantJeiInfo.Page whose second list is always empty.
 */
package org.solbenex.create_nuclearindustry.antimatter;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.solbenex.create_nuclearindustry.energy.EnergyRegistry;
import org.solbenex.create_nuclearindustry.integration.jei.PlantJeiInfo;

/**
 * The antimatter JEI info pages: each page shows its items, without recipes.
 */
public final class AntimatterInfo {
    /**
     * Holds the same six ids, in the same order, as pages() builds; nothing links the two, so
     * adding or renaming a page means editing both.
     */
    public static final List<String> IDS = List.of(
            "penning_traps", "antimatter_vial", "antimatter_conduit",
            "annihilation_generator", "antiproton_injector", "creative_rf_generator");

    private AntimatterInfo() {}

    /**
     * Each call resolves deferred holders with get(), so it can only run after item registration
     * has completed.
     */
    public static List<PlantJeiInfo.Page> pages() {
        return List.of(
                page("penning_traps", new ItemStack(AntimatterRegistry.SMALL_PENNING_TRAP_ITEM.get()),
                        new ItemStack(AntimatterRegistry.PENNING_TRAP_ITEM.get()),
                        new ItemStack(AntimatterRegistry.LARGE_PENNING_TRAP_ITEM.get())),
                page("antimatter_vial", new ItemStack(AntimatterRegistry.ANTIMATTER_VIAL.get())),
                page("antimatter_conduit", new ItemStack(AntimatterRegistry.ANTIMATTER_CONDUIT_ITEM.get())),
                page("annihilation_generator", new ItemStack(AntimatterRegistry.ANNIHILATION_GENERATOR_ITEM.get())),
                page("antiproton_injector", new ItemStack(AntimatterRegistry.ANTIPROTON_INJECTOR_ITEM.get())),
                page("creative_rf_generator", new ItemStack(EnergyRegistry.CREATIVE_RF_GENERATOR_ITEM.get())));
    }

    /**
     * The varargs stacks are copied into an immutable list, so a page may show one item or several
     * (the traps page shows three).
     */
    private static PlantJeiInfo.Page page(String id, ItemStack... stacks) {
        return new PlantJeiInfo.Page(id, List.of(stacks), List.of());
    }
}
