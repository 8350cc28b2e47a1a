/*
 * Registers every particle accelerator block, its block item, the block entity types, the control
 * menu type and the accelerator's NeoForge hooks. All registrations are queued as static field
 * initializers on the mod's shared deferred registers, so loading this class, for example by
 * reading INSTANCE, queues them all at once. The suppliers given to those registers run later,
 * when each registry fills, and the cross references between blocks and block entity types are
 * resolved only then. The NuclearFeature methods then attach the common setup listener, the
 * payload and interlock setup, the energy, fluid and item capabilities, and the creative tab
 * section.
 */
package org.solbenex.create_nuclearindustry.accelerator;

import com.simibubi.create.api.stress.BlockStressValues;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.accelerator.block.AcceleratorControllerBlock;
import org.solbenex.create_nuclearindustry.accelerator.block.AcceleratorCryoFeedBlock;
import org.solbenex.create_nuclearindustry.accelerator.block.AcceleratorMachineBlock;
import org.solbenex.create_nuclearindustry.accelerator.block.BeamDirectionalBlock;
import org.solbenex.create_nuclearindustry.accelerator.block.BeamDumpBlock;
import org.solbenex.create_nuclearindustry.accelerator.block.BeamLineBlock;
import org.solbenex.create_nuclearindustry.accelerator.block.IonSourceBlock;
import org.solbenex.create_nuclearindustry.accelerator.block.TargetStationBlock;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorCryoFeedBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorMachineBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.BeamDumpBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.IonSourceBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.TargetStationBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.gui.AcceleratorControlPayload;
import org.solbenex.create_nuclearindustry.accelerator.gui.AcceleratorMenu;
import org.solbenex.create_nuclearindustry.accelerator.interlock.BeamInterlockBlock;
import org.solbenex.create_nuclearindustry.accelerator.interlock.BeamInterlockBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.interlock.PersonnelInterlock;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AttachmentRole;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementRole;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;

/**
 * Particle Accelerator registrations and NeoForge bridges.
 */
public final class AcceleratorRegistry implements NuclearFeature {

    /**
     * Sole instance, used through the NuclearFeature hooks. It is initialized before the holder
     * fields below, which is fine because the constructor touches none of them.
     */
    public static final AcceleratorRegistry INSTANCE = new AcceleratorRegistry();

    private AcceleratorRegistry() {
    }

    /**
     * Each block's Properties object is built right away, during class initialization, but the
     * block itself is constructed only when the deferred supplier runs.
     */
    public static final DeferredHolder<Block, AcceleratorControllerBlock> CONTROLLER =
            block("particle_accelerator_controller", AcceleratorControllerBlock::new, steel());
    public static final DeferredHolder<Block, IonSourceBlock> ION_SOURCE =
            block("particle_accelerator_ion_source", IonSourceBlock::new, steel());
    /**
     * Without occlusion and with view blocking forced off, the pipe neither culls its neighbours'
     * faces nor counts as a view-blocking block, so the beam line stays visible through it.
     */
    public static final DeferredHolder<Block, BeamLineBlock> BEAM_PIPE = block("beam_pipe",
            p -> new BeamLineBlock(BeamElementRole.DRIFT, p),
            steel().noOcclusion().isViewBlocking((s, l, pos) -> false));
    public static final DeferredHolder<Block, BeamLineBlock> RF_CAVITY =
            block("beam_rf_cavity", p -> new BeamLineBlock(BeamElementRole.RF_CAVITY, p), copper());
    public static final DeferredHolder<Block, BeamLineBlock> QUADRUPOLE =
            block("beam_quadrupole", p -> new BeamLineBlock(BeamElementRole.QUADRUPOLE, p), steel());
    public static final DeferredHolder<Block, BeamDirectionalBlock> BENDING_MAGNET =
            block("beam_bending_magnet", p -> new BeamDirectionalBlock(BeamElementRole.BEND, p), steel());
    public static final DeferredHolder<Block, BeamLineBlock> POSITION_MONITOR =
            block("beam_position_monitor", p -> new BeamLineBlock(BeamElementRole.DIAGNOSTIC, p), steel());
    /**
     * The beam dump and the target station get hardness 5.0 and blast resistance 12.0, against 3.5
     * and 6.0 for the steel parts.
     */
    public static final DeferredHolder<Block, BeamDumpBlock> BEAM_DUMP =
            block("beam_dump", BeamDumpBlock::new, BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_BLACK).strength(5.0F, 12.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.NETHERITE_BLOCK));
    public static final DeferredHolder<Block, BeamLineBlock> RING_DIPOLE =
            block("ring_dipole_magnet", p -> new BeamLineBlock(BeamElementRole.DIPOLE, p), steel().noOcclusion());
    public static final DeferredHolder<Block, BeamLineBlock> SC_RING_DIPOLE =
            block("superconducting_ring_dipole", p -> new BeamLineBlock(BeamElementRole.SC_DIPOLE, p), steel().noOcclusion());
    public static final DeferredHolder<Block, BeamLineBlock> SC_RF_CAVITY =
            block("superconducting_rf_cavity", p -> new BeamLineBlock(BeamElementRole.SC_RF_CAVITY, p), steel().noOcclusion());
    public static final DeferredHolder<Block, BeamDirectionalBlock> INJECTION_SEPTUM =
            block("injection_septum", p -> new BeamDirectionalBlock(BeamElementRole.INJECTION, p), steel());
    public static final DeferredHolder<Block, BeamDirectionalBlock> EXTRACTION_SEPTUM =
            block("extraction_septum", p -> new BeamDirectionalBlock(BeamElementRole.EXTRACTION, p), steel());
    public static final DeferredHolder<Block, TargetStationBlock> TARGET_STATION =
            block("target_station", TargetStationBlock::new, BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_BLACK).strength(5.0F, 12.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.NETHERITE_BLOCK));
    /**
     * The machine block takes a supplier rather than the type itself because KLYSTRON_ENTITY is
     * declared further down and is still null while this initializer runs; the supplier reads it
     * only when called.
     */
    public static final DeferredHolder<Block, AcceleratorMachineBlock> KLYSTRON =
            block("particle_accelerator_klystron", p -> new AcceleratorMachineBlock(AttachmentRole.KLYSTRON,
                    () -> AcceleratorRegistry.KLYSTRON_ENTITY.get(), p), copper());
    public static final DeferredHolder<Block, AcceleratorMachineBlock> MAGNET_POWER_SUPPLY =
            block("particle_accelerator_magnet_power_supply", p -> new AcceleratorMachineBlock(AttachmentRole.MAGNET_POWER,
                    () -> AcceleratorRegistry.MAGNET_POWER_SUPPLY_ENTITY.get(), p), steel());
    public static final DeferredHolder<Block, AcceleratorMachineBlock> VACUUM_PUMP =
            block("particle_accelerator_vacuum_pump", p -> new AcceleratorMachineBlock(AttachmentRole.VACUUM_PUMP,
                    () -> AcceleratorRegistry.VACUUM_PUMP_ENTITY.get(), p), steel());
    public static final DeferredHolder<Block, AcceleratorCryoFeedBlock> CRYO_FEED =
            block("accelerator_cryo_feed", AcceleratorCryoFeedBlock::new, steel().noOcclusion());
    /**
     * Light level is 4 when the interlock state is SECURED and 2 otherwise, so the emitted light
     * follows the block state.
     */
    public static final DeferredHolder<Block, BeamInterlockBlock> BEAM_INTERLOCK =
            block("beam_interlock", BeamInterlockBlock::new, steel().lightLevel(state ->
                    state.getValue(BeamInterlockBlock.SECURED) ? 4 : 2));

    /**
     * Each item is registered under the same path as its block, for example "beam_pipe", and looks
     * up the block only inside its supplier, after the block registry has filled.
     */
    public static final DeferredHolder<Item, BlockItem> CONTROLLER_ITEM = item(CONTROLLER);
    public static final DeferredHolder<Item, BlockItem> ION_SOURCE_ITEM = item(ION_SOURCE);
    public static final DeferredHolder<Item, BlockItem> BEAM_PIPE_ITEM = item(BEAM_PIPE);
    public static final DeferredHolder<Item, BlockItem> RF_CAVITY_ITEM = item(RF_CAVITY);
    public static final DeferredHolder<Item, BlockItem> QUADRUPOLE_ITEM = item(QUADRUPOLE);
    public static final DeferredHolder<Item, BlockItem> BENDING_MAGNET_ITEM = item(BENDING_MAGNET);
    public static final DeferredHolder<Item, BlockItem> POSITION_MONITOR_ITEM = item(POSITION_MONITOR);
    public static final DeferredHolder<Item, BlockItem> BEAM_DUMP_ITEM = item(BEAM_DUMP);
    public static final DeferredHolder<Item, BlockItem> KLYSTRON_ITEM = item(KLYSTRON);
    public static final DeferredHolder<Item, BlockItem> MAGNET_POWER_SUPPLY_ITEM = item(MAGNET_POWER_SUPPLY);
    public static final DeferredHolder<Item, BlockItem> VACUUM_PUMP_ITEM = item(VACUUM_PUMP);
    public static final DeferredHolder<Item, BlockItem> RING_DIPOLE_ITEM = item(RING_DIPOLE);
    public static final DeferredHolder<Item, BlockItem> SC_RING_DIPOLE_ITEM = item(SC_RING_DIPOLE);
    public static final DeferredHolder<Item, BlockItem> SC_RF_CAVITY_ITEM = item(SC_RF_CAVITY);
    public static final DeferredHolder<Item, BlockItem> INJECTION_SEPTUM_ITEM = item(INJECTION_SEPTUM);
    public static final DeferredHolder<Item, BlockItem> EXTRACTION_SEPTUM_ITEM = item(EXTRACTION_SEPTUM);
    public static final DeferredHolder<Item, BlockItem> TARGET_STATION_ITEM = item(TARGET_STATION);
    public static final DeferredHolder<Item, BlockItem> CRYO_FEED_ITEM = item(CRYO_FEED);
    public static final DeferredHolder<Item, BlockItem> BEAM_INTERLOCK_ITEM = item(BEAM_INTERLOCK);

    /**
     * The factory reads CONTROLLER_ENTITY through its own holder; that read happens only when a
     * block entity is created, after this type is registered. The type is bound to the one
     * controller block, and build(null) attaches no data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AcceleratorControllerBlockEntity>> CONTROLLER_ENTITY =
            AllNuclearEntities.ENTITIES.register("particle_accelerator_controller",
                    () -> BlockEntityType.Builder.of((pos, state) -> new AcceleratorControllerBlockEntity(
                            AcceleratorRegistry.CONTROLLER_ENTITY.get(), pos, state), CONTROLLER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IonSourceBlockEntity>> ION_SOURCE_ENTITY =
            AllNuclearEntities.ENTITIES.register("particle_accelerator_ion_source",
                    () -> BlockEntityType.Builder.of((pos, state) -> new IonSourceBlockEntity(
                            AcceleratorRegistry.ION_SOURCE_ENTITY.get(), pos, state), ION_SOURCE.get()).build(null));
    /**
     * The three machine types share one block entity class and differ only in the AttachmentRole
     * passed to each instance.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AcceleratorMachineBlockEntity>> KLYSTRON_ENTITY =
            machineEntity("particle_accelerator_klystron", AttachmentRole.KLYSTRON, KLYSTRON);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AcceleratorMachineBlockEntity>> MAGNET_POWER_SUPPLY_ENTITY =
            machineEntity("particle_accelerator_magnet_power_supply", AttachmentRole.MAGNET_POWER, MAGNET_POWER_SUPPLY);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AcceleratorMachineBlockEntity>> VACUUM_PUMP_ENTITY =
            machineEntity("particle_accelerator_vacuum_pump", AttachmentRole.VACUUM_PUMP, VACUUM_PUMP);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BeamDumpBlockEntity>> BEAM_DUMP_ENTITY =
            AllNuclearEntities.ENTITIES.register("beam_dump",
                    () -> BlockEntityType.Builder.of((pos, state) -> new BeamDumpBlockEntity(
                            AcceleratorRegistry.BEAM_DUMP_ENTITY.get(), pos, state), BEAM_DUMP.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TargetStationBlockEntity>> TARGET_STATION_ENTITY =
            AllNuclearEntities.ENTITIES.register("target_station",
                    () -> BlockEntityType.Builder.of((pos, state) -> new TargetStationBlockEntity(
                            AcceleratorRegistry.TARGET_STATION_ENTITY.get(), pos, state), TARGET_STATION.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AcceleratorCryoFeedBlockEntity>> CRYO_FEED_ENTITY =
            AllNuclearEntities.ENTITIES.register("accelerator_cryo_feed",
                    () -> BlockEntityType.Builder.of((pos, state) -> new AcceleratorCryoFeedBlockEntity(
                            AcceleratorRegistry.CRYO_FEED_ENTITY.get(), pos, state), CRYO_FEED.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BeamInterlockBlockEntity>> BEAM_INTERLOCK_ENTITY =
            AllNuclearEntities.ENTITIES.register("beam_interlock",
                    () -> BlockEntityType.Builder.of((pos, state) -> new BeamInterlockBlockEntity(
                            AcceleratorRegistry.BEAM_INTERLOCK_ENTITY.get(), pos, state), BEAM_INTERLOCK.get()).build(null));

    /**
     * The menu type is created with AcceleratorMenu::read as its factory, so the client builds its
     * menu from the extra data buffer sent with the open request rather than from defaults.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<AcceleratorMenu>> MENU =
            AllNuclearGUIs.MENUS.register("accelerator_control",
                    () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension.create(AcceleratorMenu::read));

    /**
     * Holds all 19 accelerator blocks as plain suppliers. Its order differs from the creative tab
     * list further down, so changing one does not reorder the other.
     */
    public static final List<Supplier<? extends Block>> PARTS = List.of(CONTROLLER, ION_SOURCE, BEAM_PIPE, RF_CAVITY,
            QUADRUPOLE, BENDING_MAGNET, POSITION_MONITOR, BEAM_DUMP, KLYSTRON, MAGNET_POWER_SUPPLY, VACUUM_PUMP,
            RING_DIPOLE, SC_RING_DIPOLE, SC_RF_CAVITY, INJECTION_SEPTUM, EXTRACTION_SEPTUM, TARGET_STATION, CRYO_FEED, BEAM_INTERLOCK);

    /**
     * Returns a fresh Properties object on every call. Blocks that chain extra settings onto it,
     * such as noOcclusion, change only their own copy.
     */
    private static BlockBehaviour.Properties steel() {
        return BlockBehaviour.Properties.of().mapColor(net.minecraft.world.level.material.MapColor.METAL).strength(3.5F, 6.0F)
                .requiresCorrectToolForDrops().sound(SoundType.NETHERITE_BLOCK);
    }

    /**
     * Copper parts are slightly softer than steel ones, with hardness 3.0 against 3.5 and the same
     * blast resistance of 6.0.
     */
    private static BlockBehaviour.Properties copper() {
        return BlockBehaviour.Properties.of().mapColor(net.minecraft.world.level.material.MapColor.COLOR_ORANGE).strength(3.0F, 6.0F)
                .requiresCorrectToolForDrops().sound(SoundType.COPPER);
    }

    /**
     * The properties argument is evaluated when this helper is called, but the factory is applied
     * only inside the supplier, so block construction waits for the block registry to fill.
     */
    private static <B extends Block> DeferredHolder<Block, B> block(String id, Function<BlockBehaviour.Properties, B> factory,
                                                                   BlockBehaviour.Properties properties) {
        return AllNuclearBlocks.BLOCKS.register(id, () -> factory.apply(properties));
    }

    /**
     * The item id comes from the block holder's path, so a block and its item always share a name.
     * The item is created with default Item.Properties.
     */
    private static DeferredHolder<Item, BlockItem> item(DeferredHolder<Block, ? extends Block> block) {
        return AllNuclearItems.ITEMS.register(block.getId().getPath(), () -> new BlockItem(block.get(), new Item.Properties()));
    }

    private static DeferredHolder<BlockEntityType<?>, BlockEntityType<AcceleratorMachineBlockEntity>> machineEntity(
            String id, AttachmentRole role, DeferredHolder<Block, AcceleratorMachineBlock> block) {
        // A one-element array holds the holder because a local variable cannot be read inside the
        // lambda that initializes it. The factory reads holder[0] only when a block entity is
        // created, and by then the assignment below has finished. The generic array creation is
        // unchecked.
        DeferredHolder<BlockEntityType<?>, BlockEntityType<AcceleratorMachineBlockEntity>>[] holder = new DeferredHolder[1];
        holder[0] = AllNuclearEntities.ENTITIES.register(id, () -> BlockEntityType.Builder.of((pos, state) ->
                new AcceleratorMachineBlockEntity(holder[0].get(), pos, state, role), block.get()).build(null));
        return holder[0];
    }

    /**
     * This must be given the mod event bus, since the common setup listener and the payload
     * registration both hang off that bus.
     */
    @Override
    public void register(IEventBus modEventBus) {
        modEventBus.addListener(AcceleratorRegistry::commonSetup);
        // PersonnelInterlock.init runs once, here, while the feature is registered.
        PersonnelInterlock.init();
        AcceleratorControlPayload.register(modEventBus);
    }

    /**
     * Gives the four kinetic parts their stress impact on Create's rotation networks.
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the body on the main thread after the parallel setup phase, so the
        // writes to Create's shared stress registry are not made concurrently.
        event.enqueueWork(() -> {
            // Each impact is a supplier that reads the AcceleratorConfig field on every call, so a
            // changed config value takes effect without registering again.
            BlockStressValues.IMPACTS.register(KLYSTRON.get(), () -> AcceleratorConfig.klystronStress);
            BlockStressValues.IMPACTS.register(MAGNET_POWER_SUPPLY.get(), () -> AcceleratorConfig.magnetSupplyStress);
            BlockStressValues.IMPACTS.register(VACUUM_PUMP.get(), () -> AcceleratorConfig.pumpStress);
            BlockStressValues.IMPACTS.register(ION_SOURCE.get(), () -> AcceleratorConfig.ionSourceStress);
        });
    }

    /**
     * Each provider ignores the side argument, so every face of a block exposes the same handler.
     * The casts hold because each block entity type's factory builds only the class it is cast to.
     */
    @Override
    public void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The three machine types share one class, so one energy provider lambda serves all three.
        for (DeferredHolder<BlockEntityType<?>, BlockEntityType<AcceleratorMachineBlockEntity>> type : List.of(
                KLYSTRON_ENTITY, MAGNET_POWER_SUPPLY_ENTITY, VACUUM_PUMP_ENTITY)) {
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type.get(),
                    (BlockEntity be, net.minecraft.core.Direction side) -> ((AcceleratorMachineBlockEntity) be).energy());
        }
        // The ion source is the only type given two capabilities, energy and fluid, both served by
        // the same block entity.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ION_SOURCE_ENTITY.get(),
                (BlockEntity be, net.minecraft.core.Direction side) -> ((IonSourceBlockEntity) be).energy());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ION_SOURCE_ENTITY.get(),
                (BlockEntity be, net.minecraft.core.Direction side) -> ((IonSourceBlockEntity) be).fluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, CRYO_FEED_ENTITY.get(),
                (BlockEntity be, net.minecraft.core.Direction side) -> ((AcceleratorCryoFeedBlockEntity) be).fluidHandler());
        // The target station exposes its automation handler as an item handler, so item access
        // from any side goes through that method.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, TARGET_STATION_ENTITY.get(),
                (BlockEntity be, net.minecraft.core.Direction side) -> ((TargetStationBlockEntity) be).automation());
    }

    @Override
    public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, SectionedOutput output) {
        // The section marker goes in first so that every item accepted after it lands under the
        // accelerator heading.
        output.section(NuclearTabSection.ACCELERATOR);
        // This list sets the tab order, which differs from PARTS: the beam dump follows the vacuum
        // pump, and the target station comes last.
        for (DeferredHolder<Item, BlockItem> item : List.of(CONTROLLER_ITEM, ION_SOURCE_ITEM, BEAM_PIPE_ITEM,
                RF_CAVITY_ITEM, QUADRUPOLE_ITEM, BENDING_MAGNET_ITEM, POSITION_MONITOR_ITEM, KLYSTRON_ITEM,
                MAGNET_POWER_SUPPLY_ITEM, VACUUM_PUMP_ITEM, BEAM_DUMP_ITEM, RING_DIPOLE_ITEM, SC_RING_DIPOLE_ITEM,
                SC_RF_CAVITY_ITEM, INJECTION_SEPTUM_ITEM, EXTRACTION_SEPTUM_ITEM, CRYO_FEED_ITEM, BEAM_INTERLOCK_ITEM, TARGET_STATION_ITEM)) {
            output.accept(item.get());
        }
    }
}
