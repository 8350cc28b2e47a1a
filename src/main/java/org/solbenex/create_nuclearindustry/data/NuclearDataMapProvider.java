/*
 * Generates the mod's data map entries: item radioactivity, block radiation transmission and item
 * radiation shielding, after which each subsystem area adds its own maps through the public
 * builderFor. Entries are keyed mostly by the built-in registry holder of an item or block, plus
 * one block tag. Every add passes false for the replace flag, so these files merge with other
 * packs' values rather than overriding them. The add and shield helpers cover the common value
 * shapes, while entries that need another value constructor or a fluid-registered item call the
 * builder directly.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.data.DataMapProvider;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationShielding;
import org.solbenex.create_nuclearindustry.radiation.RadiationTransmission;
import org.solbenex.create_nuclearindustry.radiation.Radioactivity;

/** Data maps for the nuclear content. */
public class NuclearDataMapProvider extends DataMapProvider {

    /**
     * Unlike the tag providers, this takes no existing-file helper; the lookup supplies the
     * registries behind holder and tag keys.
     */
    public NuclearDataMapProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider) {
        super(output, lookupProvider);
    }

    @Override
    protected void gather() {
        // Radioactivity values per item: the float reaches the helper as a per-second amount, and
        // the boolean marks whether it scales with durability.
        Builder<Radioactivity, Item> radioactivity = builder(AllNuclearRadiation.RADIOACTIVITY);
        add(radioactivity, AllNuclearItems.RAW_URANIUM, 0.01f, false);
        add(radioactivity, AllNuclearItems.CRUSHED_RAW_URANIUM, 0.01f, false);
        add(radioactivity, AllNuclearItems.URANIUM_CONCENTRATE, 0.02f, false);
        add(radioactivity, AllNuclearItems.YELLOWCAKE, 0.03f, false);
        // From refined uranium onward, several fuel-chain items scale with durability, unlike the
        // ore-stage items above, which sit at 0.01 to 0.03.
        add(radioactivity, AllNuclearItems.URANIUM, 1.5f, true);
        add(radioactivity, AllNuclearItems.URANIUM_DIOXIDE, 1.5f, true);
        add(radioactivity, AllNuclearItems.URANIUM_FUEL_PELLET, 1.5f, true);
        add(radioactivity, AllNuclearItems.URANIUM_REACTOR_FUEL, 3.0f, true);
        add(radioactivity, AllNuclearItems.ENRICHED_URANIUM_BLEND, 0.3f, false);
        add(radioactivity, AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE, 12.0f, false);
        add(radioactivity, AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL, 4.0f, false);
        add(radioactivity, AllNuclearItems.RADIOACTIVE_WASTE, 6.0f, false);
        add(radioactivity, AllNuclearItems.RADIOACTIVE_WASTE_BARREL, 1.0f, false);
        add(radioactivity, AllNuclearItems.TRITIUM_CELL, 0.05f, false);
        // The contaminated water bucket is registered with the fluids rather than the items, so it
        // goes through the builder directly, with a non-scaling 0.3.
        radioactivity.add(
                AllNuclearFluids.CONTAMINATED_WATER_BUCKET.get().builtInRegistryHolder(),
                new Radioactivity(0.3f, false),
                false
        );
        // Fusion pellets
        add(radioactivity, AllNuclearItems.DT_FUEL_PELLET, 0.05f, false);
        add(radioactivity, AllNuclearItems.SPENT_DT_PELLET, 0.2f, false);
        add(radioactivity, AllNuclearItems.SPENT_FUEL_FRAGMENTS, 3.0f, false);
        add(radioactivity, AllNuclearItems.MOX_FUEL_PELLET, 1.5f, false);
        add(radioactivity, AllNuclearItems.PLUTONIUM_RTG_PELLET, 4.0f, false);
        add(radioactivity, AllNuclearItems.WASTE_RTG_PELLET, 3.0f, false);
        add(radioactivity, AllNuclearItems.DEPLETED_RTG_PELLET, 1.0f, false);
        add(radioactivity, AllNuclearItems.MOX_REACTOR_FUEL, 4.0f, false);
        add(radioactivity, AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL, 6.0f, false);
        // Dissolved uranyl is still highly radioactive
        add(radioactivity, AllNuclearItems.URANYL_NITRATE, 1.5f, true);
        // The plutonium entries use the three-argument Radioactivity constructor, whose extra
        // value (0.75, 1.0 and 4.0 here) the add helper cannot pass.
        radioactivity.add(
                AllNuclearItems.PLUTONIUM_DIOXIDE.get().builtInRegistryHolder(),
                new Radioactivity(6.0f, false, 0.75f),
                false
        );
        radioactivity.add(
                AllNuclearItems.PLUTONIUM.get().builtInRegistryHolder(),
                new Radioactivity(8.0f, false, 1.0f),
                false
        );
        radioactivity.add(
                AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get().builtInRegistryHolder(),
                new Radioactivity(25.0f, false, 4.0f),
                false
        );

        // Transmission values attach to blocks rather than items.
        Builder<RadiationTransmission, Block> transmission = builder(AllNuclearRadiation.TRANSMISSION);
        // A tag key covers every block in the c:storage_blocks/lead tag, including other mods'
        // lead blocks, with one entry of 0.2.
        transmission.add(
                BlockTags.create(ResourceLocation.fromNamespaceAndPath("c", "storage_blocks/lead")),
                new RadiationTransmission(0.2f),
                false
        );
        // Reactor multiblock parts
        for (Supplier<? extends Block> part : List.of(AllNuclearBlocks.REACTOR_CASING, AllNuclearBlocks.REACTOR_CONTROLLER, AllNuclearBlocks.REACTOR_FLUID_PORT, AllNuclearBlocks.REACTOR_FUEL_PORT, AllNuclearBlocks.REACTOR_TEMPERATURE_SENSOR, AllNuclearBlocks.REACTOR_REDSTONE_PORT)) {
            // Each of the six reactor multiblock parts gets the same 0.35, so a new part has to be
            // added to this list.
            transmission.add(part.get().builtInRegistryHolder(), new RadiationTransmission(0.35f), false);
        }
        transmission.add(
                AllNuclearBlocks.DEPLETED_URANIUM_BLOCK.get().builtInRegistryHolder(),
                new RadiationTransmission(0.1f),
                false
        );
        transmission.add(
                AllNuclearBlocks.COOLING_TOWER_CASING.get().builtInRegistryHolder(),
                new RadiationTransmission(0.6f),
                false
        );
        // Ordinary materials
        transmission.add(Blocks.IRON_BLOCK.builtInRegistryHolder(), new RadiationTransmission(0.5f), false);
        transmission.add(Blocks.OBSIDIAN.builtInRegistryHolder(), new RadiationTransmission(0.6f), false);
        transmission.add(Blocks.CRYING_OBSIDIAN.builtInRegistryHolder(), new RadiationTransmission(0.6f), false);
        // Water as a shielding barrier
        transmission.add(Blocks.WATER.builtInRegistryHolder(), new RadiationTransmission(0.85f), false);
        // The contaminated water block gets the same 0.85 as vanilla water, so contamination does
        // not change its value.
        transmission.add(
                AllNuclearFluids.CONTAMINATED_WATER_BLOCK.get().builtInRegistryHolder(),
                new RadiationTransmission(0.85f),
                false
        );

        // Shielding fractions per armor piece: the four hazmat pieces total 0.95, and the four
        // depleted uranium pieces total 1.0.
        Builder<RadiationShielding, Item> shielding = builder(AllNuclearRadiation.SHIELDING);
        shield(shielding, AllNuclearItems.HAZMAT_HELMET, 0.25f);
        shield(shielding, AllNuclearItems.HAZMAT_CHESTPLATE, 0.3f);
        shield(shielding, AllNuclearItems.HAZMAT_LEGGINGS, 0.25f);
        shield(shielding, AllNuclearItems.HAZMAT_BOOTS, 0.15f);
        shield(shielding, AllNuclearItems.DEPLETED_URANIUM_HELMET, 0.25f);
        shield(shielding, AllNuclearItems.DEPLETED_URANIUM_CHESTPLATE, 0.35f);
        shield(shielding, AllNuclearItems.DEPLETED_URANIUM_LEGGINGS, 0.28f);
        shield(shielding, AllNuclearItems.DEPLETED_URANIUM_BOOTS, 0.12f);
        // Subsystem data maps, added through the public `builderFor`.
        AreaDataGen.ALL.forEach(area -> area.dataMaps(this));
    }

    /** Exposes the protected `builder` to {@link AreaDataGen}. */
    public <T, R> Builder<T, R> builderFor(DataMapType<R, T> type) {
        // DataMapProvider keeps one builder per type, so an area asking for a type already used
        // above appends to the same entries.
        return builder(type);
    }

    static void shield(Builder<RadiationShielding, Item> builder, Supplier<? extends Item> item, float fraction) {
        // Wraps the fraction in RadiationShielding and adds it by holder without replacing;
        // item.get() needs the item to be registered already when the provider gathers.
        builder.add(item.get().builtInRegistryHolder(), new RadiationShielding(fraction), false);
    }

    static void add(Builder<Radioactivity, Item> builder, Supplier<? extends Item> item, float perSecond, boolean scalesWithDurability) {
        // Two-argument Radioactivity variant; entries that need the third constructor argument
        // bypass this helper.
        builder.add(item.get().builtInRegistryHolder(), new Radioactivity(perSecond, scalesWithDurability), false);
    }
}
