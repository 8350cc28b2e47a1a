/*
 * Declares the explosive feature's game content and wires it in: a damage type key, the trinitite
 * and charred log terrain blocks, the bomb block with its block entity and menu, the warhead
 * parts, the Create sequenced-assembly intermediates and the data component recording a warhead's
 * load. Each holder is added to a shared deferred register owned by the mod's central registry
 * classes, so nothing exists in the game until those registers fire. The register hook attaches
 * the detonation listeners to the game event bus and the network payload to the mod bus.
 * fillCreativeTab then shows the finished items under the weapons section.
 */
package org.solbenex.create_nuclearindustry.explosive;

import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.explosive.block.ThermonuclearBombBlock;
import org.solbenex.create_nuclearindustry.explosive.blockentity.ThermonuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.explosive.gui.ThermonuclearBombMenu;

/**
 * The nuclear explosives - the thermonuclear device, its parts, the terrain a detonation
 * leaves, and the listeners that run detonations.
 */
public final class ExplosiveRegistry implements NuclearFeature {
    /**
     * The one shared instance the feature system calls into. Reading it first runs the static
     * initializers below, in textual order, and these add every holder to its register.
     */
    public static final ExplosiveRegistry INSTANCE = new ExplosiveRegistry();

    /**
     * Private so the only instance is INSTANCE, and the hooks are never attached twice by a second
     * copy.
     */
    private ExplosiveRegistry() {}

    // -- Detonation --------------------------------------------------------------

    /** The damage type of a nuclear detonation's flash. */
    public static final ResourceKey<DamageType> NUCLEAR_FLASH = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "nuclear_flash"));

    // ── Terrain ───────────────────────────────────────────────────────────────────────────────

    /** The glassy ground a nuclear detonation leaves. */
    public static final DeferredHolder<Block, Block> TRINITITE =
            AllNuclearBlocks.BLOCKS.register("trinitite", () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(1.5F, 6.0F)
                    .sound(SoundType.GLASS)
                    .requiresCorrectToolForDrops()));

    /** A log charred by a detonation. */
    public static final DeferredHolder<Block, RotatedPillarBlock> CHARRED_LOG =
            AllNuclearBlocks.BLOCKS.register("charred_log", () -> new RotatedPillarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1.5F)
                    .sound(SoundType.WOOD)));

    /** The assembled device: powered, it counts down and detonates. */
    public static final DeferredHolder<Block, ThermonuclearBombBlock> THERMONUCLEAR_BOMB = AllNuclearBlocks.BLOCKS.register("thermonuclear_bomb",
            () -> new ThermonuclearBombBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY)
                    .strength(4.0F, 12.0F)
                    .noOcclusion()));

    // ── Items ──────────────────────────────────────────────────────────────────────────────────

    public static final DeferredHolder<Item, BlockItem> TRINITITE_ITEM =
            blockItem("trinitite", TRINITITE);

    /**
     * Each block item is registered under the same name as its block, so the block and its item
     * share one id.
     */
    public static final DeferredHolder<Item, BlockItem> CHARRED_LOG_ITEM =
            blockItem("charred_log", CHARRED_LOG);

    /**
     * This is the form a player places, and the first entry of items(), so it heads the creative
     * tab.
     */
    public static final DeferredHolder<Item, BlockItem> THERMONUCLEAR_BOMB_ITEM =
            blockItem("thermonuclear_bomb", THERMONUCLEAR_BOMB);

    /** The secondary's fuel. */
    public static final DeferredHolder<Item, Item> LITHIUM_DEUTERIDE =
            item("lithium_deuteride", 64);

    /** Shapes the fission core's implosion. */
    public static final DeferredHolder<Item, Item> EXPLOSIVE_LENS =
            item("explosive_lens", 16);

    /** The pulse that lights the fission core. */
    public static final DeferredHolder<Item, Item> NEUTRON_INITIATOR =
            item("neutron_initiator", 16);

    /**
     * Stacks to 16, the same as the lens and the initiator.
     */
    public static final DeferredHolder<Item, Item> FIRING_SET =
            item("firing_set", 16);

    /** The fission primary. */
    public static final DeferredHolder<Item, Item> IMPLOSION_ASSEMBLY =
            item("implosion_assembly", 4);

    /**
     * The casings and the implosion assembly stack to only 4, the smallest size among the finished
     * parts.
     */
    public static final DeferredHolder<Item, Item> BOMB_CASING =
            item("bomb_casing", 4);

    /**
     * Kept as an item separate from the ordinary bomb casing. Both are listed in items().
     */
    public static final DeferredHolder<Item, Item> THERMONUCLEAR_CASING =
            item("thermonuclear_casing", 4);

    // ── Sequenced assembly, incomplete parts ───────────────────────────────────────────────────

    public static final DeferredHolder<Item, SequencedAssemblyItem> INCOMPLETE_EXPLOSIVE_LENS =
            incomplete("incomplete_explosive_lens");

    /**
     * Like every intermediate made by incomplete(), it stacks to 1.
     */
    public static final DeferredHolder<Item, SequencedAssemblyItem> INCOMPLETE_FIRING_SET =
            incomplete("incomplete_firing_set");

    public static final DeferredHolder<Item, SequencedAssemblyItem> INCOMPLETE_IMPLOSION_ASSEMBLY =
            incomplete("incomplete_implosion_assembly");

    /**
     * INCOMPLETE_NUCLEAR_BOMB and INCOMPLETE_THERMONUCLEAR_BOMB are separate in-progress items, so
     * each assembly sequence works on its own item.
     */
    public static final DeferredHolder<Item, SequencedAssemblyItem> INCOMPLETE_NUCLEAR_BOMB =
            incomplete("incomplete_nuclear_bomb");

    /**
     * None of the incomplete items appear in items(), so the creative tab never shows them.
     */
    public static final DeferredHolder<Item, SequencedAssemblyItem> INCOMPLETE_THERMONUCLEAR_BOMB =
            incomplete("incomplete_thermonuclear_bomb");

    // ── Block entities ─────────────────────────────────────────────────────────────────────────

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ThermonuclearBombBlockEntity>>
            THERMONUCLEAR_BOMB_ENTITY =
            AllNuclearEntities.ENTITIES.register("thermonuclear_bomb", () -> BlockEntityType.Builder
                    .of(ThermonuclearBombBlockEntity::new, THERMONUCLEAR_BOMB.get())
                    .build(null));

    // ── Menus ──────────────────────────────────────────────────────────────────────────────────

    public static final DeferredHolder<MenuType<?>, MenuType<ThermonuclearBombMenu>> THERMONUCLEAR_BOMB_MENU =
            AllNuclearGUIs.MENUS.register("thermonuclear_bomb", () -> IMenuTypeExtension.create(ThermonuclearBombMenu::fromNetwork));

    // ── Data components ────────────────────────────────────────────────────────────────────────

    /** What a built warhead is made of. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ThermonuclearLoad>> THERMONUCLEAR_LOAD =
            AllNuclearDataComponents.DATA_COMPONENTS.registerComponentType("thermonuclear_load",
                    builder -> builder.persistent(ThermonuclearLoad.CODEC)
                            .networkSynchronized(ThermonuclearLoad.STREAM_CODEC));

    // ── Registration helpers ───────────────────────────────────────────────────────────────────

    private static DeferredHolder<Item, BlockItem> blockItem(String name,
                                                            Supplier<? extends Block> block) {
        // The block is fetched inside the supplier, only when the item register builds the item,
        // by which time the block holder has been bound. Calling block.get() outside the lambda
        // would fail at class load.
        return AllNuclearItems.ITEMS.register(name,
                () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Plain ingredient items differ only by name and the largest stack they allow.
     */
    private static DeferredHolder<Item, Item> item(String name, int stackSize) {
        return AllNuclearItems.ITEMS.register(name,
                () -> new Item(new Item.Properties().stacksTo(stackSize)));
    }

    /**
     * Stacks to 1 for every name passed in.
     */
    private static DeferredHolder<Item, SequencedAssemblyItem> incomplete(String name) {
        return AllNuclearItems.ITEMS.register(name,
                () -> new SequencedAssemblyItem(new Item.Properties().stacksTo(1)));
    }

    /** The items shown in the creative tab. */
    public static List<DeferredHolder<Item, ? extends Item>> items() {
        // List.of gives a fixed list, and its order is the order the items take in the creative
        // tab. Trinitite and charred log come last, after the bomb and its parts.
        return List.of(
                THERMONUCLEAR_BOMB_ITEM,
                LITHIUM_DEUTERIDE,
                EXPLOSIVE_LENS,
                NEUTRON_INITIATOR,
                FIRING_SET,
                IMPLOSION_ASSEMBLY,
                BOMB_CASING,
                THERMONUCLEAR_CASING,
                TRINITITE_ITEM,
                CHARRED_LOG_ITEM);
    }

    /**
     * Listed on their own, apart from items(), so callers can reach the intermediates without them
     * entering the creative tab.
     */
    public static List<DeferredHolder<Item, SequencedAssemblyItem>> incompleteItems() {
        // The list is in assembly order: parts first, then the two bombs.
        return List.of(
                INCOMPLETE_EXPLOSIVE_LENS,
                INCOMPLETE_FIRING_SET,
                INCOMPLETE_IMPLOSION_ASSEMBLY,
                INCOMPLETE_NUCLEAR_BOMB,
                INCOMPLETE_THERMONUCLEAR_BOMB);
    }

    // ── Feature hooks ──────────────────────────────────────────────────────────────────────────

    @Override
    public void register(IEventBus modEventBus) {
        // These listeners go on the game event bus (NeoForge.EVENT_BUS), not on modEventBus,
        // because level ticks, chunk loads and server stopping are game-time events. Each tick
        // moves the running detonations forward.
        NeoForge.EVENT_BUS.addListener(NuclearBlastManager::onLevelTick);
        // ShipBlastManager keeps its own tick listener next to NuclearBlastManager's, so each
        // manager advances its own work every level tick.
        NeoForge.EVENT_BUS.addListener(ShipBlastManager::onLevelTick);
        // Only ShipBlastManager listens for the server stopping.
        NeoForge.EVENT_BUS.addListener(ShipBlastManager::onServerStopping);
        // NuclearBlastManager also hears chunk loads, as well as level ticks.
        NeoForge.EVENT_BUS.addListener(NuclearBlastManager::onChunkLoad);

        // Unlike the listeners above, the payload is registered on the mod event bus passed in to
        // this method.
        DetonationPayload.register(modEventBus);
    }

    @Override
    public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, SectionedOutput output) {
        // The section is set before any accept call, so every item that follows is filed under
        // weapons. Swapping the two lines would file the items under whatever section came before.
        output.section(NuclearTabSection.WEAPONS);
        // Each holder is resolved with get() here, at tab-filling time, so by then the registers
        // must already have fired.
        items().forEach(item -> output.accept(item.get()));
    }
}
