/*
 * Builds the JEI information pages for the fuel-cycle topics. Each page pairs a key with the item
 * stacks and fluid stacks it is shown for. pages resolves the registry holders on every call, so
 * it must run after item and fluid registration. stacks and fluids turn suppliers into single-item
 * stacks and 1000 mB fluid stacks, and withFan appends Create's encased fan when that item
 * resolves. Page order in the returned list follows the order of the add calls.
 */
package org.solbenex.create_nuclearindustry.fuelcycle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.integration.jei.PlantJeiInfo;

/**
 * The info pages for the fuel-cycle schemes: acid leaching, irradiation, the rock-fines and
 * heavy-mineral-sand sources, the seawater adsorbent, sludge decontamination, and the thorium fuel.
 */
public final class FuelCycleInfo {
    /**
     * Create's fan is looked up by registry id rather than held as a field, and withFan adds it
     * only if the lookup gives a real item.
     */
    private static final ResourceLocation ENCASED_FAN = ResourceLocation.fromNamespaceAndPath("create", "encased_fan");

    private FuelCycleInfo() {
    }

    public static List<PlantJeiInfo.Page> pages() {
        // The list is mutable, so callers can add or reorder pages.
        List<PlantJeiInfo.Page> pages = new ArrayList<>();
        pages.add(new PlantJeiInfo.Page("acid_leaching",
                withFan(stacks(AllNuclearFluids.SULFURIC_ACID_BUCKET)),
                fluids(AllNuclearFluids.SULFURIC_ACID)));
        // The irradiation page lists no fluids and passes an empty immutable list, as the other
        // fluid-free pages do.
        pages.add(new PlantJeiInfo.Page("irradiation",
                withFan(stacks(FuelCycleRegistry.IRRADIATION_SOURCE_ITEM, FuelCycleRegistry.IRRADIATED_THORIUM,
                        FuelCycleRegistry.IRRADIATED_DEPLETED_URANIUM)),
                List.of()));
        pages.add(new PlantJeiInfo.Page("rock_fines",
                stacks(FuelCycleRegistry.GRANITE_FINES, FuelCycleRegistry.TUFF_FINES,
                        FuelCycleRegistry.DEEPSLATE_FINES),
                List.of()));
        pages.add(new PlantJeiInfo.Page("heavy_mineral_sand",
                stacks(FuelCycleRegistry.HEAVY_MINERAL_SAND, FuelCycleRegistry.THORIUM_DIOXIDE),
                List.of()));
        pages.add(new PlantJeiInfo.Page("seawater",
                stacks(FuelCycleRegistry.AMIDOXIME_ADSORBENT, FuelCycleRegistry.LOADED_ADSORBENT),
                fluids(AllNuclearFluids.BRINE)));
        pages.add(new PlantJeiInfo.Page("decontamination",
                stacks(FuelCycleRegistry.RADIOACTIVE_SLUDGE),
                List.of()));
        pages.add(new PlantJeiInfo.Page("thorium_fuel",
                stacks(FuelCycleRegistry.THORIUM_FUEL_PELLET, FuelCycleRegistry.THORIUM_REACTOR_FUEL,
                        FuelCycleRegistry.DEPLETED_THORIUM_REACTOR_FUEL, FuelCycleRegistry.THORIUM_SPENT_FRAGMENTS,
                        FuelCycleRegistry.URANIUM_233_DIOXIDE),
                fluids(AllNuclearFluids.THORIUM_FUEL_SOLUTION, AllNuclearFluids.URANIUM_233_NITRATE)));
        return pages;
    }

    /**
     * This copies into a new ArrayList because stacks returns the unmodifiable list from
     * Stream.toList, which would reject the add below.
     */
    private static List<ItemStack> withFan(List<ItemStack> stacks) {
        List<ItemStack> all = new ArrayList<>(stacks);
        // getOptional is empty for an unknown id, and the AIR filter drops a lookup that returns
        // air, so no empty stack is shown on a page.
        BuiltInRegistries.ITEM.getOptional(ENCASED_FAN)
                .filter(item -> item != Items.AIR)
                .ifPresent(fan -> all.add(new ItemStack(fan)));
        return all;
    }

    @SafeVarargs
    private static List<ItemStack> stacks(Supplier<? extends Item>... items) {
        // Each supplier is resolved here, so a holder that is not yet bound fails at this point.
        return Stream.of(items).map(item -> new ItemStack(item.get())).toList();
    }

    @SafeVarargs
    private static List<FluidStack> fluids(Supplier<? extends Fluid>... fluids) {
        // Each fluid is shown as 1000 mB, one bucket's worth, whatever the recipe amounts are.
        return Stream.of(fluids).map(fluid -> new FluidStack(fluid.get(), 1000)).toList();
    }
}
