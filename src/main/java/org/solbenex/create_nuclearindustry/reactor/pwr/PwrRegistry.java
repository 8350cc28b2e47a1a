/*
 * Declares the pressurized-water reactor's blocks, block items and block entity types as deferred
 * registrations on the mod's shared block, item and entity registers, and hooks them into mod
 * startup through the NuclearFeature callbacks. Static fields initialize in declaration order:
 * blocks first, then items wrapping each block holder, then block entity types bound to their
 * blocks, so every holder a later supplier reads already exists. The suppliers themselves run only
 * when the registries fire, which is why fields can refer to one another's get() inside lambdas.
 * register adds a data map listener, registerCapabilities exposes fluid handlers on two block
 * entity types, and fillCreativeTab lists the items under one tab section.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.CoriumBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.SolidifiedCoriumBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.block.PressurizerHeaterPortBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.block.ReliefValveBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentPenetrationBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentPenetrationBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentRating;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.FilteredVentBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.door.ContainmentDoorBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.door.ContainmentDoorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorPortBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorPortBlockEntity;

/**
 * Pressurized-water reactor blocks (pressurizer, relief valve, steam
 * generator, containment and accident blocks), together with their block
 * items, block entities and fluid capabilities.
 */
public final class PwrRegistry implements NuclearFeature {

    /**
     * Single shared instance; the private constructor means no other instance can be created, so
     * callers go through this field.
     */
    public static final PwrRegistry INSTANCE = new PwrRegistry();

    /**
     * Plain Block with no behaviour of its own, built from the shared steel() properties: metal
     * map colour, hardness 4, blast resistance 9, and drops only with the correct tool.
     */
    public static final DeferredHolder<Block, Block> PRESSURIZER =
        block("pressurizer", Block::new, steel());

    /**
     * The block class supplies the behaviour; its properties are the unchanged steel() base.
     */
    public static final DeferredHolder<Block, PressurizerHeaterPortBlock> PRESSURIZER_HEATER_PORT =
        block("pressurizer_heater_port", PressurizerHeaterPortBlock::new, steel());

    public static final DeferredHolder<Block, ReliefValveBlock> RELIEF_VALVE =
        block("relief_valve", ReliefValveBlock::new, steel());

    /**
     * Plain casing block with the steel() base; any multiblock logic lives in the controller and
     * port classes, not here.
     */
    public static final DeferredHolder<Block, Block> STEAM_GENERATOR_CASING =
        block("steam_generator_casing", Block::new, steel());

    /**
     * Starts from steel() and changes only the sound to copper; steel() builds a fresh Properties
     * object on every call, so this change does not reach other steel blocks.
     */
    public static final DeferredHolder<Block, Block> STEAM_GENERATOR_TUBE_BUNDLE =
        block("steam_generator_tube_bundle", Block::new,
            steel().sound(SoundType.COPPER));

    /**
     * This block is tied to STEAM_GENERATOR_CONTROLLER_ENTITY further down, which names it as its
     * only valid block.
     */
    public static final DeferredHolder<Block, SteamGeneratorControllerBlock> STEAM_GENERATOR_CONTROLLER =
        block("steam_generator_controller", SteamGeneratorControllerBlock::new, steel());

    public static final DeferredHolder<Block, SteamGeneratorPortBlock> STEAM_GENERATOR_PORT =
        block("steam_generator_port", SteamGeneratorPortBlock::new, steel());

    /**
     * Builds its own properties instead of steel(): stone map colour and blast resistance 30
     * against the steel parts' 9, with the same hardness of 4.
     */
    public static final DeferredHolder<Block, Block> CONTAINMENT_CONCRETE =
        block("containment_concrete", Block::new,
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .strength(4.0F, 30.0F)
                .requiresCorrectToolForDrops());

    /**
     * Starts from steel() and then calls strength again; the later call replaces the steel values,
     * giving hardness 5 and resistance 20.
     */
    public static final DeferredHolder<Block, Block> STEEL_LINER =
        block("steel_liner", Block::new,
            steel().strength(5.0F, 20.0F).sound(SoundType.NETHERITE_BLOCK));

    // Glows softly to stand out in the dark.
    public static final DeferredHolder<Block, ContainmentMonitorBlock> CONTAINMENT_MONITOR =
        block("containment_monitor", ContainmentMonitorBlock::new,
            steel().lightLevel(state -> 4));

    /**
     * Same stone properties as containment concrete, written out again inline, so editing one
     * block's values does not change the others.
     */
    public static final DeferredHolder<Block, ContainmentPenetrationBlock> CONTAINMENT_PENETRATION =
        block("containment_penetration", ContainmentPenetrationBlock::new,
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .strength(4.0F, 30.0F)
                .requiresCorrectToolForDrops());

    /**
     * Plain steel block with no block entity or class of its own.
     */
    public static final DeferredHolder<Block, Block> RECOMBINER =
        block("recombiner", Block::new, steel());

    /**
     * Third copy of the concrete-style properties, again inline and independent of the other two.
     */
    public static final DeferredHolder<Block, FilteredVentBlock> FILTERED_VENT =
        block("filtered_vent", FilteredVentBlock::new,
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .strength(4.0F, 30.0F)
                .requiresCorrectToolForDrops());

    // Two blocks tall; placed through a double-high block item.
    public static final DeferredHolder<Block, ContainmentDoorBlock> CONTAINMENT_DOOR =
        block("containment_door", ContainmentDoorBlock::new,
            steel()
                .strength(6.0F, 30.0F)
                .sound(SoundType.NETHERITE_BLOCK)
                .noOcclusion()
                // Pistons cannot move it.
                .pushReaction(PushReaction.BLOCK));

    // Molten core debris: unbreakable, and its light level rises with its heat.
    public static final DeferredHolder<Block, CoriumBlock> CORIUM =
        block("corium", CoriumBlock::new,
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.FIRE)
                .strength(-1.0F, 3_600_000.0F)
                .lightLevel(state -> 8 + state.getValue(CoriumBlock.HEAT))
                .sound(SoundType.BASALT)
                .isValidSpawn((state, level, pos, type) -> false)
                .hasPostProcess((state, level, pos) -> true)
                .emissiveRendering((state, level, pos) -> true));

    /**
     * Unlike molten corium, whose hardness of -1 makes it unbreakable, this has hardness 30 and
     * resistance 1200 and drops only with the correct tool.
     */
    public static final DeferredHolder<Block, SolidifiedCoriumBlock> SOLIDIFIED_CORIUM =
        block("solidified_corium", SolidifiedCoriumBlock::new,
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BLACK)
                .strength(30.0F, 1200.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.BASALT));

    /**
     * Shares solidified corium's strength values of 30 and 1200 but uses a grey map colour and
     * netherite sound.
     */
    public static final DeferredHolder<Block, Block> CORE_CATCHER =
        block("core_catcher", Block::new,
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GRAY)
                .strength(30.0F, 1200.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.NETHERITE_BLOCK));

    /**
     * Each item is registered under its block's registry path by item(), so item and block ids
     * always match for these entries.
     */
    public static final DeferredHolder<Item, BlockItem> PRESSURIZER_ITEM = item(PRESSURIZER);
    public static final DeferredHolder<Item, BlockItem> PRESSURIZER_HEATER_PORT_ITEM = item(PRESSURIZER_HEATER_PORT);
    public static final DeferredHolder<Item, BlockItem> RELIEF_VALVE_ITEM = item(RELIEF_VALVE);
    public static final DeferredHolder<Item, BlockItem> STEAM_GENERATOR_CASING_ITEM = item(STEAM_GENERATOR_CASING);
    public static final DeferredHolder<Item, BlockItem> STEAM_GENERATOR_TUBE_BUNDLE_ITEM = item(STEAM_GENERATOR_TUBE_BUNDLE);
    public static final DeferredHolder<Item, BlockItem> STEAM_GENERATOR_CONTROLLER_ITEM = item(STEAM_GENERATOR_CONTROLLER);
    public static final DeferredHolder<Item, BlockItem> STEAM_GENERATOR_PORT_ITEM = item(STEAM_GENERATOR_PORT);
    public static final DeferredHolder<Item, BlockItem> CONTAINMENT_CONCRETE_ITEM = item(CONTAINMENT_CONCRETE);
    public static final DeferredHolder<Item, BlockItem> STEEL_LINER_ITEM = item(STEEL_LINER);
    public static final DeferredHolder<Item, BlockItem> CONTAINMENT_MONITOR_ITEM = item(CONTAINMENT_MONITOR);
    public static final DeferredHolder<Item, BlockItem> CONTAINMENT_PENETRATION_ITEM = item(CONTAINMENT_PENETRATION);
    public static final DeferredHolder<Item, BlockItem> RECOMBINER_ITEM = item(RECOMBINER);
    public static final DeferredHolder<Item, BlockItem> FILTERED_VENT_ITEM = item(FILTERED_VENT);
    /**
     * Registered by hand because it needs a DoubleHighBlockItem; the literal id must be kept equal
     * to the door block's id, since item() is not used to derive it.
     */
    public static final DeferredHolder<Item, DoubleHighBlockItem> CONTAINMENT_DOOR_ITEM =
        AllNuclearItems.ITEMS.register("containment_door",
            () -> new DoubleHighBlockItem(CONTAINMENT_DOOR.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> CORIUM_ITEM = item(CORIUM);
    public static final DeferredHolder<Item, BlockItem> SOLIDIFIED_CORIUM_ITEM = item(SOLIDIFIED_CORIUM);
    public static final DeferredHolder<Item, BlockItem> CORE_CATCHER_ITEM = item(CORE_CATCHER);

    /**
     * The block holder is read inside the supplier, so it is only dereferenced when the entity
     * type register fires; build(null) passes no data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamGeneratorControllerBlockEntity>> STEAM_GENERATOR_CONTROLLER_ENTITY =
        AllNuclearEntities.ENTITIES.register("steam_generator_controller",
            () -> BlockEntityType.Builder.of(SteamGeneratorControllerBlockEntity::new,
                STEAM_GENERATOR_CONTROLLER.get()).build(null));

    /**
     * Port entity type bound only to the steam generator port block; registerCapabilities attaches
     * its fluid handler.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamGeneratorPortBlockEntity>> STEAM_GENERATOR_PORT_ENTITY =
        AllNuclearEntities.ENTITIES.register("steam_generator_port",
            () -> BlockEntityType.Builder.of(SteamGeneratorPortBlockEntity::new,
                STEAM_GENERATOR_PORT.get()).build(null));

    /**
     * Monitor entity type bound only to the monitor block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ContainmentMonitorBlockEntity>> CONTAINMENT_MONITOR_ENTITY =
        AllNuclearEntities.ENTITIES.register("containment_monitor",
            () -> BlockEntityType.Builder.of(
                ContainmentMonitorBlockEntity::new,
                CONTAINMENT_MONITOR.get()).build(null));

    /**
     * Penetration entity type bound only to the penetration block; registerCapabilities attaches
     * its fluid handler.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ContainmentPenetrationBlockEntity>> CONTAINMENT_PENETRATION_ENTITY =
        AllNuclearEntities.ENTITIES.register("containment_penetration",
            () -> BlockEntityType.Builder.of(
                ContainmentPenetrationBlockEntity::new,
                CONTAINMENT_PENETRATION.get()).build(null));

    /**
     * The door entity factory passes this very holder's value to the constructor; that works
     * because the factory lambda runs only when a door entity is created, after the holder is
     * bound.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ContainmentDoorBlockEntity>> CONTAINMENT_DOOR_ENTITY =
        AllNuclearEntities.ENTITIES.register("containment_door",
            () -> BlockEntityType.Builder.of(
                (pos, state) -> new ContainmentDoorBlockEntity(
                    PwrRegistry.CONTAINMENT_DOOR_ENTITY.get(), pos, state),
                CONTAINMENT_DOOR.get()).build(null));

    /** Pressurizer and steam generator parts. */
    public static final List<Supplier<? extends Block>> PARTS = List.of(
        PRESSURIZER,
        PRESSURIZER_HEATER_PORT,
        RELIEF_VALVE,
        STEAM_GENERATOR_CONTROLLER,
        STEAM_GENERATOR_CASING,
        STEAM_GENERATOR_TUBE_BUNDLE,
        STEAM_GENERATOR_PORT
    );

    private PwrRegistry() {
    }

    /**
     * Returns a new Properties object on each call, so callers can chain further setters without
     * affecting other blocks.
     */
    private static BlockBehaviour.Properties steel() {
        return BlockBehaviour.Properties.of()
            .mapColor(MapColor.METAL)
            .strength(4.0F, 9.0F)
            .requiresCorrectToolForDrops();
    }

    /**
     * Captures the properties object and the constructor reference; the block is constructed only
     * when the block register fires, by applying the factory to those properties.
     */
    private static <B extends Block> DeferredHolder<Block, B> block(
        String id,
        Function<BlockBehaviour.Properties, B> factory,
        BlockBehaviour.Properties properties
    ) {
        return AllNuclearBlocks.BLOCKS.register(id, () -> factory.apply(properties));
    }

    /**
     * Derives the item id from the block holder's path, e.g. a block registered as "recombiner"
     * gets item id "recombiner", and resolves the block lazily inside the supplier.
     */
    private static DeferredHolder<Item, BlockItem> item(
        DeferredHolder<Block, ? extends Block> block) {
        return AllNuclearItems.ITEMS.register(
            block.getId().getPath(), () -> new BlockItem(block.get(), new Item.Properties()));
    }

    @Override
    public void register(IEventBus modEventBus) {
        // Only the data map listener is added to the mod bus here; capabilities and tab contents
        // come through the other overrides.
        modEventBus.addListener(PwrRegistry::registerDataMaps);
    }

    private static void registerDataMaps(RegisterDataMapTypesEvent event) {
        // Registers the containment rating data map type so its values can be loaded from data.
        event.register(ContainmentRating.TYPE);
    }

    @Override
    public void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Steam generator ports and containment penetrations expose their own fluid handlers.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, STEAM_GENERATOR_PORT_ENTITY.get(),
            (port, side) -> port.getFluidHandler(side));
        // Both lambdas forward the queried side to the block entity, which decides which handler,
        // if any, to return for that side.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, CONTAINMENT_PENETRATION_ENTITY.get(),
            (penetration, side) -> penetration.getFluidHandler(side));
    }

    @Override
    public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, SectionedOutput output) {
        // Items appear in call order: the coolant bucket, then the pressurizer and steam generator
        // parts in the same order as PARTS, then the containment and accident blocks.
        output.section(NuclearTabSection.PRIMARY_LOOP);
        output.accept(AllNuclearFluids.PRIMARY_COOLANT_BUCKET.get());
        output.accept(PRESSURIZER_ITEM.get());
        output.accept(PRESSURIZER_HEATER_PORT_ITEM.get());
        output.accept(RELIEF_VALVE_ITEM.get());
        output.accept(STEAM_GENERATOR_CONTROLLER_ITEM.get());
        output.accept(STEAM_GENERATOR_CASING_ITEM.get());
        output.accept(STEAM_GENERATOR_TUBE_BUNDLE_ITEM.get());
        output.accept(STEAM_GENERATOR_PORT_ITEM.get());
        output.accept(CONTAINMENT_CONCRETE_ITEM.get());
        output.accept(STEEL_LINER_ITEM.get());
        output.accept(CONTAINMENT_MONITOR_ITEM.get());
        output.accept(CONTAINMENT_PENETRATION_ITEM.get());
        output.accept(RECOMBINER_ITEM.get());
        output.accept(FILTERED_VENT_ITEM.get());
        output.accept(CONTAINMENT_DOOR_ITEM.get());
        output.accept(CORE_CATCHER_ITEM.get());
        // Corium itself is left out of the tab; only the solidified block is listed.
        output.accept(SOLIDIFIED_CORIUM_ITEM.get());
    }
}
