/*
 * Declares the fuel-cycle items and the irradiation source block as deferred entries on the mod's
 * shared item and block registers, and exposes them through a NuclearFeature singleton. The static
 * holders are created when the class is first loaded, so it must be loaded before those registers
 * fire. register itself only hooks up the fan processing types. The source block is a noOcclusion
 * metal block with light level 6, and its BlockItem resolves the block holder lazily, inside its
 * supplier. fillCreativeTab sorts the items into two tab sections, and ITEMS gathers the same
 * holders for other code.
 */
package org.solbenex.create_nuclearindustry.fuelcycle;

import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.fuelcycle.fan.NuclearFanTypes;

/** The fuel-cycle side of the mod: its items, the irradiation source block and the fan processing types. */
public final class FuelCycleRegistry implements NuclearFeature {
    /**
     * This is initialized before the holder fields below, in source order; the empty constructor
     * reads none of them, so it doesn't depend on that order.
     */
    public static final FuelCycleRegistry INSTANCE = new FuelCycleRegistry();

    private FuelCycleRegistry() {
    }

    /**
     * This registers a plain item with default properties, which means a stack size of 64. It is
     * called only from static field initializers, so each id is registered once, at class load.
     */
    private static DeferredHolder<Item, Item> item(String id) {
        return AllNuclearItems.ITEMS.register(id, () -> new Item(new Item.Properties()));
    }

    @Override
    public void register(IEventBus modEventBus) {
        // Only the fan types need the event bus here; the items and block reach the game through
        // the shared registers that the holders below join at class load.
        NuclearFanTypes.register(modEventBus);
    }

    // Fills the creative tab's materials and fuel-cycle sections.
    @Override
    public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters params, SectionedOutput out) {
        out.section(NuclearTabSection.MATERIALS);
        // Tab order follows this list order.
        for (Supplier<? extends Item> item : List.of(
                GRANITE_FINES, TUFF_FINES, DEEPSLATE_FINES, HEAVY_MINERAL_SAND,
                AMIDOXIME_ADSORBENT, LOADED_ADSORBENT, THORIUM_DIOXIDE)) {
            // get() resolves the holder, which throws if registration hasn't bound it yet, so this
            // only works once the items are registered.
            out.accept(item.get());
        }
        // The acid bucket belongs to the fluid registrations but is listed last in the materials
        // section.
        out.accept(AllNuclearFluids.SULFURIC_ACID_BUCKET.get());
        out.section(NuclearTabSection.FUEL_CYCLE);
        // INCOMPLETE_THORIUM_REACTOR_FUEL appears in neither list, so the assembly intermediate is
        // kept out of the creative tab.
        for (Supplier<? extends Item> item : List.of(
                IRRADIATION_SOURCE_ITEM, IRRADIATED_THORIUM, IRRADIATED_DEPLETED_URANIUM,
                URANIUM_233_DIOXIDE, THORIUM_FUEL_PELLET, THORIUM_REACTOR_FUEL,
                DEPLETED_THORIUM_REACTOR_FUEL, THORIUM_SPENT_FRAGMENTS, RADIOACTIVE_SLUDGE)) {
            out.accept(item.get());
        }
    }

    /**
     * The rock fines, sand and adsorbent holders use item(), so they register as plain 64-stack
     * items under the ids shown.
     */
    public static final DeferredHolder<Item, Item> GRANITE_FINES = item("granite_fines");
    public static final DeferredHolder<Item, Item> TUFF_FINES = item("tuff_fines");
    public static final DeferredHolder<Item, Item> DEEPSLATE_FINES = item("deepslate_fines");
    public static final DeferredHolder<Item, Item> HEAVY_MINERAL_SAND = item("heavy_mineral_sand");
    public static final DeferredHolder<Item, Item> AMIDOXIME_ADSORBENT = item("amidoxime_adsorbent");
    public static final DeferredHolder<Item, Item> LOADED_ADSORBENT = item("loaded_adsorbent");
    public static final DeferredHolder<Item, Item> RADIOACTIVE_SLUDGE = item("radioactive_sludge");

    // -- The thorium path --

    public static final DeferredHolder<Item, Item> THORIUM_DIOXIDE = item("thorium_dioxide");
    public static final DeferredHolder<Item, Item> IRRADIATED_THORIUM = item("irradiated_thorium");
    public static final DeferredHolder<Item, Item> IRRADIATED_DEPLETED_URANIUM = item("irradiated_depleted_uranium");
    public static final DeferredHolder<Item, Item> URANIUM_233_DIOXIDE = item("uranium_233_dioxide");
    public static final DeferredHolder<Item, Item> THORIUM_FUEL_PELLET = item("thorium_fuel_pellet");
    /**
     * Fuel canisters and their depleted form stack only to 16, unlike the plain items that keep
     * the default of 64.
     */
    public static final DeferredHolder<Item, Item> THORIUM_REACTOR_FUEL = AllNuclearItems.ITEMS.register(
            "thorium_reactor_fuel", () -> new Item(new Item.Properties().stacksTo(16)));
    /** A spent {@link #THORIUM_REACTOR_FUEL} canister. */
    public static final DeferredHolder<Item, Item> DEPLETED_THORIUM_REACTOR_FUEL = AllNuclearItems.ITEMS.register(
            "depleted_thorium_reactor_fuel", () -> new Item(new Item.Properties().stacksTo(16)));
    /**
     * ITEMS and both fillCreativeTab lists repeat these holders by hand, so a new item must be
     * added to each of them to appear in all three.
     */
    public static final DeferredHolder<Item, Item> THORIUM_SPENT_FRAGMENTS = item("thorium_spent_fragments");

    // Intermediate item of the thorium reactor fuel's sequenced assembly.
    public static final DeferredHolder<Item, SequencedAssemblyItem> INCOMPLETE_THORIUM_REACTOR_FUEL =
            AllNuclearItems.ITEMS.register("incomplete_thorium_reactor_fuel",
                    () -> new SequencedAssemblyItem(new Item.Properties().stacksTo(1)));

    /**
     * The block a fan's air current can blow past to irradiate the items it carries.
     */
    public static final DeferredHolder<net.minecraft.world.level.block.Block, IrradiationSourceBlock> IRRADIATION_SOURCE =
            AllNuclearBlocks.BLOCKS.register("irradiation_source", () -> new IrradiationSourceBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GREEN)
                            .strength(4.0F, 8.0F)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .lightLevel(state -> 6)));
    /** The irradiation source's item form. */
    public static final DeferredHolder<Item, BlockItem> IRRADIATION_SOURCE_ITEM =
            AllNuclearItems.ITEMS.register("irradiation_source",
                    () -> new BlockItem(IRRADIATION_SOURCE.get(), new Item.Properties()));

    /** The fuel cycle's items, apart from the incomplete assembly item. */
    public static final List<Supplier<? extends Item>> ITEMS = List.of(
            IRRADIATION_SOURCE_ITEM,
            GRANITE_FINES, TUFF_FINES, DEEPSLATE_FINES,
            HEAVY_MINERAL_SAND, AMIDOXIME_ADSORBENT, LOADED_ADSORBENT, RADIOACTIVE_SLUDGE,
            THORIUM_DIOXIDE, IRRADIATED_THORIUM, IRRADIATED_DEPLETED_URANIUM, URANIUM_233_DIOXIDE,
            THORIUM_FUEL_PELLET, THORIUM_REACTOR_FUEL, DEPLETED_THORIUM_REACTOR_FUEL, THORIUM_SPENT_FRAGMENTS);
}
