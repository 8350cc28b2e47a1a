/*
 * Registers the two waste containers (a fluid cistern and an item cask) and connects them to
 * NeoForge and Create. Blocks, items and block entities go into the mod's shared deferred
 * registers, while this class owns the two registers for Create's mounted storage types.
 * register(bus) attaches those registers and the setup listeners, and adds the game-bus listeners
 * for train and explosion breaches. commonSetup then links the registered blocks to Create's
 * mounted storage, movement behaviour and attachment checks, so it depends on the deferred holders
 * already holding values. The remaining NuclearFeature hooks expose each block entity's handler as
 * a capability and list both items in the creative tab.
 */
package org.solbenex.create_nuclearindustry.wastetransport;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.api.connectivity.ConnectivityHandler;
import com.simibubi.create.api.contraption.BlockMovementChecks;
import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorageType;
import com.simibubi.create.api.contraption.storage.item.MountedItemStorageType;
import com.simibubi.create.api.registry.CreateRegistries;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.wastetransport.breach.ExplosionBreaches;
import org.solbenex.create_nuclearindustry.wastetransport.breach.TrainBreachMonitor;
import org.solbenex.create_nuclearindustry.wastetransport.breach.WasteContainerMovementBehaviour;
import org.solbenex.create_nuclearindustry.wastetransport.cask.WasteCaskBlock;
import org.solbenex.create_nuclearindustry.wastetransport.cask.WasteCaskBlockEntity;
import org.solbenex.create_nuclearindustry.wastetransport.cask.WasteCaskMountedStorageType;
import org.solbenex.create_nuclearindustry.wastetransport.cistern.WasteCisternBlock;
import org.solbenex.create_nuclearindustry.wastetransport.cistern.WasteCisternBlockEntity;
import org.solbenex.create_nuclearindustry.wastetransport.cistern.WasteCisternMountedStorageType;

/**
 * DeferredRegisters for everything the two waste-transport vessels contribute:
 * their blocks, block entities, the Create mounted-contraption storage that
 * lets a contraption carry them, and their movement behaviour.
 */
public final class WasteTransportRegistry implements NuclearFeature {

    /**
     * The only instance, since the constructor is private; its NuclearFeature methods are how this
     * feature is registered.
     */
    public static final WasteTransportRegistry INSTANCE = new WasteTransportRegistry();

    /**
     * Entries added here reach Create's registry only after register(bus) attaches this register
     * to the mod bus.
     */
    private static final DeferredRegister<MountedItemStorageType<?>> ITEM_STORAGE_TYPES =
            DeferredRegister.create(CreateRegistries.MOUNTED_ITEM_STORAGE_TYPE, "create_nuclearindustry");

    /**
     * Same rule as the item storage register: it must be attached in register(bus) before
     * CISTERN_STORAGE has a value.
     */
    private static final DeferredRegister<MountedFluidStorageType<?>> FLUID_STORAGE_TYPES =
            DeferredRegister.create(CreateRegistries.MOUNTED_FLUID_STORAGE_TYPE, "create_nuclearindustry");

    // ---------------------------------------------------------------- blocks

    // A heavy shell that needs the right tool, resists explosions and sounds metallic.
    public static final DeferredHolder<Block, WasteCisternBlock> RADIOACTIVE_WASTE_CISTERN =
            AllNuclearBlocks.BLOCKS.register("radioactive_waste_cistern",
                    () -> new WasteCisternBlock(shell(MapColor.COLOR_GRAY)));

    /**
     * Uses the same shell as the cistern and differs only in map colour.
     */
    public static final DeferredHolder<Block, WasteCaskBlock> SHIELDED_WASTE_CASK =
            AllNuclearBlocks.BLOCKS.register("shielded_waste_cask",
                    () -> new WasteCaskBlock(shell(MapColor.STONE)));

    /**
     * The block is read inside the supplier, so it is looked up only when items are registered,
     * after the blocks already exist.
     */
    public static final DeferredHolder<Item, BlockItem> RADIOACTIVE_WASTE_CISTERN_ITEM =
            AllNuclearItems.ITEMS.register("radioactive_waste_cistern",
                    () -> new BlockItem(RADIOACTIVE_WASTE_CISTERN.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> SHIELDED_WASTE_CASK_ITEM =
            AllNuclearItems.ITEMS.register("shielded_waste_cask",
                    () -> new BlockItem(SHIELDED_WASTE_CASK.get(), new Item.Properties()));

    // ---------------------------------------------------------- block entity

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WasteCisternBlockEntity>> CISTERN_ENTITY =
            AllNuclearEntities.ENTITIES.register("radioactive_waste_cistern",
                    () -> BlockEntityType.Builder
                            .of((pos, state) -> new WasteCisternBlockEntity(WasteTransportRegistry.CISTERN_ENTITY.get(), pos, state),
                                    RADIOACTIVE_WASTE_CISTERN.get())
                            .build(null));

    /**
     * The factory reads its own holder, which works because the lambda only runs when a block
     * entity is created, after registration has filled CASK_ENTITY; the cistern entry relies on
     * the same order.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WasteCaskBlockEntity>> CASK_ENTITY =
            AllNuclearEntities.ENTITIES.register("shielded_waste_cask",
                    () -> BlockEntityType.Builder
                            .of((pos, state) -> new WasteCaskBlockEntity(WasteTransportRegistry.CASK_ENTITY.get(), pos, state),
                                    SHIELDED_WASTE_CASK.get())
                            .build(null));

    // ----------------------------------------------- mounted contraption storage

    /** Item storage for a cask mounted on a contraption. */
    public static final DeferredHolder<MountedItemStorageType<?>, WasteCaskMountedStorageType> CASK_STORAGE =
            ITEM_STORAGE_TYPES.register("shielded_waste_cask", WasteCaskMountedStorageType::new);

    /** Fluid storage for a cistern mounted on a contraption. */
    public static final DeferredHolder<MountedFluidStorageType<?>, WasteCisternMountedStorageType> CISTERN_STORAGE =
            FLUID_STORAGE_TYPES.register("radioactive_waste_cistern", WasteCisternMountedStorageType::new);

    /**
     * The same behaviour instance is registered for both container blocks in commonSetup.
     */
    private static final WasteContainerMovementBehaviour MOVEMENT = new WasteContainerMovementBehaviour();

    private WasteTransportRegistry() {}

    /** Shared shell: mapColor + strength 5|12 + netherite sound + correct tool. */
    private static BlockBehaviour.Properties shell(MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(5.0f, 12.0f)
                .sound(SoundType.NETHERITE_BLOCK)
                .requiresCorrectToolForDrops();
    }

    // ------------------------------------------------------------- NuclearFeature

    @Override
    public void register(IEventBus bus) {
        // Without this call, CASK_STORAGE would never be bound, and reading it in commonSetup
        // would fail.
        ITEM_STORAGE_TYPES.register(bus);
        FLUID_STORAGE_TYPES.register(bus);

        // A data map type can only be registered during this event; otherwise the data map could
        // not be read from a fluid's registry holder.
        bus.addListener(WasteTransportRegistry::registerDataMaps);
        // Runs after all registries are filled, which the holder reads in commonSetup rely on.
        bus.addListener(WasteTransportRegistry::commonSetup);

        // Train breach detection runs every server tick and is reset when the server stops.
        NeoForge.EVENT_BUS.addListener(TrainBreachMonitor::onServerTick);
        NeoForge.EVENT_BUS.addListener(TrainBreachMonitor::onServerStopped);

        // Blast breaches: an ordinary explosion, and a nuclear detonation.
        NeoForge.EVENT_BUS.addListener(ExplosionBreaches::onDetonate);
        NeoForge.EVENT_BUS.addListener(ExplosionBreaches::onNuclearDetonation);
    }

    private static void registerDataMaps(RegisterDataMapTypesEvent event) {
        // Registering the type lets fluid_radioactivity data files load for fluids. Because the
        // type is declared synced, its values are also sent to clients.
        event.register(FluidRadioactivity.DATA_MAP);
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // Common setup runs on worker threads in parallel across mods, so the writes into Create's
        // shared registries are queued to run on the main thread.
        event.enqueueWork(() -> {
            // When a contraption picks up a cistern, this mapping tells Create to hold its fluid
            // in the cistern's own mounted storage type.
            MountedFluidStorageType.REGISTRY.register(RADIOACTIVE_WASTE_CISTERN.get(), CISTERN_STORAGE.get());
            // Does the same for the cask's items, using the item storage registry.
            MountedItemStorageType.REGISTRY.register(SHIELDED_WASTE_CASK.get(), CASK_STORAGE.get());

            // Both blocks get the same MOVEMENT instance, so a moving cistern and a moving cask
            // are handled by the same code.
            MovementBehaviour.REGISTRY.register(RADIOACTIVE_WASTE_CISTERN.get(), MOVEMENT);
            MovementBehaviour.REGISTRY.register(SHIELDED_WASTE_CASK.get(), MOVEMENT);

            // Connected cask blocks move together as one attached multiblock.
            BlockMovementChecks.registerAttachedCheck((state, level, pos, direction) ->
                    state.getBlock() instanceof WasteCaskBlock
                            ? BlockMovementChecks.CheckResult.of(ConnectivityHandler.isConnected(level, pos, pos.relative(direction)))
                            : BlockMovementChecks.CheckResult.PASS);
        });
    }

    // --------------------------------------------------------------- capabilities

    @Override
    public void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every face exposes the same fluid handler, and so does
        // a query with no side.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, CISTERN_ENTITY.get(),
                (be, side) -> be.fluidHandler());
        // As with the cistern, every side of the cask returns the same item handler.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, CASK_ENTITY.get(),
                (be, side) -> be.itemHandler());
    }

    // ------------------------------------------------------------- creative tab

    @Override
    public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters params, SectionedOutput out) {
        // The section must be chosen before the items are accepted; the two items below are placed
        // under SPENT_FUEL in this order.
        out.section(NuclearTabSection.SPENT_FUEL);
        out.accept(RADIOACTIVE_WASTE_CISTERN_ITEM.get());
        out.accept(SHIELDED_WASTE_CASK_ITEM.get());
    }
}
