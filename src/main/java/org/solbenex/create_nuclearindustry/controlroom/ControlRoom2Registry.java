/*
 * Registers the control room blocks, their block items, block entities, menus and the chart data
 * component on deferred registers that belong to other classes. The static initialisers queue
 * every holder as soon as the class loads. The singleton, acting as a NuclearFeature, adds the
 * device configuration payload, a common-setup step and a level-unload listener. It also exposes
 * the chart recorder's paper as an item-handler capability and lists the six block items in the
 * creative tab. The suppliers call get on other holders, so they work only after the registries
 * they depend on have been filled.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlock;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartData;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRecorderBlock;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRecorderBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRollItem;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlTableBlock;
import org.solbenex.create_nuclearindustry.controlroom.desk.WallControlPanelBlock;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedLinkNetwork;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedRedstoneLinkBlock;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedRedstoneLinkBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.servo.ServoGearboxBlock;
import org.solbenex.create_nuclearindustry.controlroom.servo.ServoGearboxBlockEntity;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;

/**
 * Registers the control room devices: the chart recorder, the annunciator panel, the control table,
 * the wall control panel, the Advanced Redstone Link and the servo gearbox, with their items, block
 * entities, screens and the chart data component.
 */
public final class ControlRoom2Registry implements NuclearFeature {

    /**
     * Reading INSTANCE loads the class, and the static initialisers then queue every holder below
     * on the shared deferred registers, so the class has to be loaded before those registers fire.
     */
    public static final ControlRoom2Registry INSTANCE = new ControlRoom2Registry();

    // The devices.

    public static final DeferredHolder<Block, ChartRecorderBlock> CHART_RECORDER = AllNuclearBlocks.BLOCKS
            .register("chart_recorder", () -> new ChartRecorderBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(2.0F, 6.0F)));

    /**
     * Every state gives off light level 3. Through PushReaction.DESTROY a piston breaks the panel
     * rather than moving it.
     */
    public static final DeferredHolder<Block, AnnunciatorPanelBlock> ANNUNCIATOR_PANEL = AllNuclearBlocks.BLOCKS
            .register("annunciator_panel", () -> new AnnunciatorPanelBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(2.0F, 6.0F)
                    .lightLevel(state -> 3)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)));

    // The control surfaces: a table and a wall panel.

    public static final DeferredHolder<Block, ControlTableBlock> CONTROL_TABLE = AllNuclearBlocks.BLOCKS
            .register("control_table", () -> new ControlTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GRAY).strength(2.0F, 6.0F).noOcclusion()));

    /**
     * Like the annunciator panel, a piston breaks this block rather than pushing it.
     */
    public static final DeferredHolder<Block, WallControlPanelBlock> WALL_CONTROL_PANEL = AllNuclearBlocks.BLOCKS
            .register("wall_control_panel", () -> new WallControlPanelBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GRAY).strength(2.0F, 6.0F)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)));

    // The long-range link and the servo gearbox.

    public static final DeferredHolder<Block, AdvancedRedstoneLinkBlock> ADVANCED_REDSTONE_LINK = AllNuclearBlocks.BLOCKS
            .register("advanced_redstone_link", () -> new AdvancedRedstoneLinkBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(0.5F)
                    .noOcclusion()
                    .forceSolidOn()
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * Unlike the panels, the gearbox keeps the default piston reaction.
     */
    public static final DeferredHolder<Block, ServoGearboxBlock> SERVO_GEARBOX = AllNuclearBlocks.BLOCKS
            .register("servo_gearbox", () -> new ServoGearboxBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BROWN).strength(2.0F, 6.0F).noOcclusion()));

    // Their items, in creative tab order.

    public static final DeferredHolder<Item, BlockItem> ADVANCED_REDSTONE_LINK_ITEM = AllNuclearItems.ITEMS
            .register("advanced_redstone_link", () -> new BlockItem(ADVANCED_REDSTONE_LINK.get(), new Item.Properties()));
    /**
     * The BlockItem suppliers call get on a block holder, which resolves because the game fills
     * the block registry before the item registry.
     */
    public static final DeferredHolder<Item, BlockItem> CONTROL_TABLE_ITEM = AllNuclearItems.ITEMS
            .register("control_table", () -> new BlockItem(CONTROL_TABLE.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> WALL_CONTROL_PANEL_ITEM = AllNuclearItems.ITEMS
            .register("wall_control_panel", () -> new BlockItem(WALL_CONTROL_PANEL.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> CHART_RECORDER_ITEM = AllNuclearItems.ITEMS
            .register("chart_recorder", () -> new BlockItem(CHART_RECORDER.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> ANNUNCIATOR_PANEL_ITEM = AllNuclearItems.ITEMS
            .register("annunciator_panel", () -> new BlockItem(ANNUNCIATOR_PANEL.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> SERVO_GEARBOX_ITEM = AllNuclearItems.ITEMS
            .register("servo_gearbox", () -> new BlockItem(SERVO_GEARBOX.get(), new Item.Properties()));

    /** A roll of chart paper for the chart recorder. */
    public static final DeferredHolder<Item, ChartRollItem> CHART_ROLL = AllNuclearItems.ITEMS
            .register("chart_roll", () -> new ChartRollItem(new Item.Properties().stacksTo(1)));

    // Their block entities.

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChartRecorderBlockEntity>> CHART_RECORDER_ENTITY = AllNuclearEntities.ENTITIES
            .register("chart_recorder", () -> BlockEntityType.Builder
                    .of((pos, state) -> new ChartRecorderBlockEntity(ControlRoom2Registry.CHART_RECORDER_ENTITY.get(), pos, state),
                            CHART_RECORDER.get())
                    .build(null));

    /**
     * The factory refers to its own holder. That reference resolves because the lambda runs only
     * when a block entity is created, which is after registration has finished. build(null) passes
     * no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AnnunciatorPanelBlockEntity>> ANNUNCIATOR_ENTITY = AllNuclearEntities.ENTITIES
            .register("annunciator_panel", () -> BlockEntityType.Builder
                    .of((pos, state) -> new AnnunciatorPanelBlockEntity(ControlRoom2Registry.ANNUNCIATOR_ENTITY.get(), pos, state),
                            ANNUNCIATOR_PANEL.get())
                    .build(null));

    /** Shared by the control table and the wall control panel. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControlDeskBlockEntity>> MODULE_SURFACE_ENTITY = AllNuclearEntities.ENTITIES
            .register("module_surface", () -> BlockEntityType.Builder
                    .of((pos, state) -> new ControlDeskBlockEntity(ControlRoom2Registry.MODULE_SURFACE_ENTITY.get(), pos, state),
                            CONTROL_TABLE.get(), WALL_CONTROL_PANEL.get())
                    .build(null));

    /**
     * Bound to the single advanced link block. The factory resolves its own type lazily, like the
     * other block entity types.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AdvancedRedstoneLinkBlockEntity>> ADVANCED_LINK_ENTITY = AllNuclearEntities.ENTITIES
            .register("advanced_redstone_link", () -> BlockEntityType.Builder
                    .of((pos, state) -> new AdvancedRedstoneLinkBlockEntity(ControlRoom2Registry.ADVANCED_LINK_ENTITY.get(), pos, state),
                            ADVANCED_REDSTONE_LINK.get())
                    .build(null));

    /**
     * Bound to the servo gearbox block only.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ServoGearboxBlockEntity>> SERVO_GEARBOX_ENTITY = AllNuclearEntities.ENTITIES
            .register("servo_gearbox", () -> BlockEntityType.Builder
                    .of((pos, state) -> new ServoGearboxBlockEntity(ControlRoom2Registry.SERVO_GEARBOX_ENTITY.get(), pos, state),
                            SERVO_GEARBOX.get())
                    .build(null));

    // Their screens.

    public static final DeferredHolder<MenuType<?>, MenuType<DeviceMenu>> CHART_RECORDER_MENU = AllNuclearGUIs.MENUS
            .register("chart_recorder", () -> IMenuTypeExtension.create((id, inventory, buf) ->
                    new DeviceMenu(ControlRoom2Registry.CHART_RECORDER_MENU.get(), id, inventory, buf.readBlockPos(), buf.readVarInt())));

    /**
     * On the client the factory reads a block position and then a var-int from the buffer, so
     * whatever opens this menu must write them in that same order.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DeviceMenu>> ANNUNCIATOR_MENU = AllNuclearGUIs.MENUS
            .register("annunciator_panel", () -> IMenuTypeExtension.create((id, inventory, buf) ->
                    new DeviceMenu(ControlRoom2Registry.ANNUNCIATOR_MENU.get(), id, inventory, buf.readBlockPos(), buf.readVarInt())));

    /**
     * Uses the same buffer layout as the other two device menus: a block position, then a var-int.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DeviceMenu>> MONITOR_MENU = AllNuclearGUIs.MENUS
            .register("control_monitor", () -> IMenuTypeExtension.create((id, inventory, buf) ->
                    new DeviceMenu(ControlRoom2Registry.MONITOR_MENU.get(), id, inventory, buf.readBlockPos(), buf.readVarInt())));

    // The data component the chart's rolls carry.

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ChartData>> CHART_DATA = AllNuclearDataComponents.DATA_COMPONENTS
            .registerComponentType("chart_data", builder -> builder
                    .persistent(ChartData.CODEC)
                    .networkSynchronized(ChartData.STREAM_CODEC));

    /**
     * Private, so INSTANCE is the only instance.
     */
    private ControlRoom2Registry() {
    }

    /**
     * Puts the payload registration and the common-setup listener on the mod bus. The level-unload
     * listener goes on NeoForge.EVENT_BUS instead, because level events are posted on the game
     * bus.
     */
    @Override
    public void register(IEventBus modEventBus) {
        ConfigureDevicePayload.register(modEventBus);
        modEventBus.addListener(ControlRoom2Registry::commonSetup);
        // Lets the advanced link network drop what belongs to a level when it unloads.
        NeoForge.EVENT_BUS.addListener(AdvancedLinkNetwork::onLevelUnload);
    }

    /**
     * enqueueWork defers the loop to the main thread after common setup, because setup event
     * handlers may run in parallel.
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        // Offer every reactor readout display source on the control table and the wall panel.
        event.enqueueWork(() -> {
            // Each reactor readout source is added under the shared module-surface type, which
            // makes it available on both the control table and the wall control panel.
            for (var source : AllNuclearDisplaySources.REACTOR_READOUTS.values()) {
                DisplaySource.BY_BLOCK_ENTITY.add(MODULE_SURFACE_ENTITY.get(), source.get());
            }
        });
    }

    /**
     * Exposes the chart recorder's paper through the item-handler block capability. The side,
     * which NeoForge may pass as null for a query without a side, is handed on to paperHandler.
     */
    @Override
    public void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, CHART_RECORDER_ENTITY.get(),
                (blockEntity, side) -> blockEntity.paperHandler(side));
    }

    /**
     * Opens the control room section first, then adds the block items in the same order as their
     * fields. The chart roll is not listed here.
     */
    @Override
    public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, SectionedOutput output) {
        output.section(NuclearTabSection.CONTROL_ROOM);
        output.accept(ADVANCED_REDSTONE_LINK_ITEM.get());
        output.accept(CONTROL_TABLE_ITEM.get());
        output.accept(WALL_CONTROL_PANEL_ITEM.get());
        output.accept(CHART_RECORDER_ITEM.get());
        output.accept(ANNUNCIATOR_PANEL_ITEM.get());
        output.accept(SERVO_GEARBOX_ITEM.get());
    }
}
