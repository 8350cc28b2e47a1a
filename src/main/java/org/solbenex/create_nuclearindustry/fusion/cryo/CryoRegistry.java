/*
 * Declares the cryoplant, helium-well and tokamak cryo blocks, their block items and their block
 * entity types through the mod's shared deferred registers, then wires three of those entity types
 * to the fluid-handler capability and fills the cryogenics creative-tab section. Static fields
 * initialise in textual order: blocks first, then items, then block entity types, each of the
 * later ones holding a block holder declared above it. No object is built while the class loads;
 * every holder wraps a supplier that the registry calls later, so each .get() on a block sits
 * inside such a supplier. The single INSTANCE is the NuclearFeature through which the capability
 * and creative-tab callbacks arrive.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantCompressorBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantCompressorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantControllerBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantControllerBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantPortBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantPortBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionCryoPortBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionCryoPortBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionVacuumPumpBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionVacuumPumpBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.well.HeliumWellBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.well.HeliumWellBlockEntity;

/**
 * The cryoplant and helium-well blocks plus their block entities and the
 * neoforge capabilities they expose.
 */
public final class CryoRegistry implements NuclearFeature {

    /**
     * Sole instance; the private constructor below keeps any other from being made.
     */
    public static final CryoRegistry INSTANCE = new CryoRegistry();

    private CryoRegistry() {}

    /**
     * Builds a new Properties on every call, so a caller can chain extra settings such as
     * noOcclusion or lightLevel onto its copy without changing the other blocks; strength takes
     * destroy time 4.0 and explosion resistance 9.0.
     */
    private static BlockBehaviour.Properties steel() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(4.0F, 9.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.NETHERITE_BLOCK);
    }

    /**
     * Same pattern as steel() but cyan and tougher, with destroy time 5.0 and explosion resistance
     * 12.0, for the parts mounted on the tokamak.
     */
    private static BlockBehaviour.Properties fusion() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_CYAN)
                .strength(5.0F, 12.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.NETHERITE_BLOCK);
    }

    /**
     * The Properties are built at the call site when the field initialises, but the factory runs
     * only when the registry invokes the supplier, and it then receives that same captured
     * Properties object.
     */
    private static <B extends Block> DeferredHolder<Block, B> block(
            String id, Function<BlockBehaviour.Properties, B> factory, BlockBehaviour.Properties properties) {
        return AllNuclearBlocks.BLOCKS.register(id, () -> factory.apply(properties));
    }

    /**
     * The item's id is the block's registry path, so the block "cryoplant_port" gets an item
     * "cryoplant_port". getId() works at once on the holder, while block.get() stays inside the
     * supplier because the block does not exist yet when this field initialises.
     */
    private static DeferredHolder<Item, BlockItem> item(DeferredHolder<Block, ? extends Block> block) {
        return AllNuclearItems.ITEMS.register(block.getId().getPath(),
                () -> new BlockItem(block.get(), new Item.Properties()));
    }

    // -- Cryoplant ------------------------------------------------------

    public static final DeferredHolder<Block, CryoplantControllerBlock> CRYOPLANT_CONTROLLER =
            block("cryoplant_controller", CryoplantControllerBlock::new,
                    steel().lightLevel(state -> state.getValue(CryoplantControllerBlock.RUNNING) ? 6 : 0));
    /** Plain structural casing of the cryoplant. */
    public static final DeferredHolder<Block, Block> CRYOPLANT_CASING =
            block("cryoplant_casing", Block::new, steel());
    /**
     * Its block entity exposes a fluid handler; see registerCapabilities.
     */
    public static final DeferredHolder<Block, CryoplantPortBlock> CRYOPLANT_PORT =
            block("cryoplant_port", CryoplantPortBlock::new, steel());
    /**
     * noOcclusion keeps neighbouring faces from being culled against this block; its impeller is
     * drawn by a block entity renderer on the client.
     */
    public static final DeferredHolder<Block, CryoplantCompressorBlock> CRYOPLANT_COMPRESSOR =
            block("cryoplant_compressor", CryoplantCompressorBlock::new, steel().noOcclusion());
    /**
     * Also non-occluding; its block entity serves fluid through the capability registered below.
     */
    public static final DeferredHolder<Block, HeliumWellBlock> HELIUM_WELL =
            block("helium_well", HeliumWellBlock::new, steel().noOcclusion());

    // -- Tokamak parts --------------------------------------------------

    /** Fluid port on the tokamak. */
    public static final DeferredHolder<Block, FusionCryoPortBlock> FUSION_CRYO_PORT =
            block("fusion_cryo_port", FusionCryoPortBlock::new, fusion());
    /** Vacuum pump of the tokamak. */
    public static final DeferredHolder<Block, FusionVacuumPumpBlock> FUSION_VACUUM_PUMP =
            block("fusion_vacuum_pump", FusionVacuumPumpBlock::new, fusion().noOcclusion());

    // -- Block items ----------------------------------------------------

    public static final DeferredHolder<Item, BlockItem> CRYOPLANT_CONTROLLER_ITEM = item(CRYOPLANT_CONTROLLER);
    /**
     * Each item is created by item(), so it shares its block's id and uses default item
     * properties.
     */
    public static final DeferredHolder<Item, BlockItem> CRYOPLANT_CASING_ITEM = item(CRYOPLANT_CASING);
    public static final DeferredHolder<Item, BlockItem> CRYOPLANT_PORT_ITEM = item(CRYOPLANT_PORT);
    public static final DeferredHolder<Item, BlockItem> CRYOPLANT_COMPRESSOR_ITEM = item(CRYOPLANT_COMPRESSOR);
    public static final DeferredHolder<Item, BlockItem> FUSION_CRYO_PORT_ITEM = item(FUSION_CRYO_PORT);
    public static final DeferredHolder<Item, BlockItem> FUSION_VACUUM_PUMP_ITEM = item(FUSION_VACUUM_PUMP);
    public static final DeferredHolder<Item, BlockItem> HELIUM_WELL_ITEM = item(HELIUM_WELL);

    // -- Block entities -------------------------------------------------

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CryoplantControllerBlockEntity>>
            CRYOPLANT_CONTROLLER_ENTITY = AllNuclearEntities.ENTITIES.register("cryoplant_controller",
            () -> BlockEntityType.Builder.of(CryoplantControllerBlockEntity::new, CRYOPLANT_CONTROLLER.get()).build(null));

    /**
     * As with every entity type here, the builder names exactly one valid block, so only that
     * block can host this entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CryoplantPortBlockEntity>>
            CRYOPLANT_PORT_ENTITY = AllNuclearEntities.ENTITIES.register("cryoplant_port",
            () -> BlockEntityType.Builder.of(CryoplantPortBlockEntity::new, CRYOPLANT_PORT.get()).build(null));

    /**
     * Drawn on the client by CryoRotorRenderer with the compressor impeller partial.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CryoplantCompressorBlockEntity>>
            CRYOPLANT_COMPRESSOR_ENTITY = AllNuclearEntities.ENTITIES.register("cryoplant_compressor",
            () -> BlockEntityType.Builder.of(CryoplantCompressorBlockEntity::new, CRYOPLANT_COMPRESSOR.get()).build(null));

    /**
     * Exposes a fluid handler through registerCapabilities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FusionCryoPortBlockEntity>>
            FUSION_CRYO_PORT_ENTITY = AllNuclearEntities.ENTITIES.register("fusion_cryo_port",
            () -> BlockEntityType.Builder.of(FusionCryoPortBlockEntity::new, FUSION_CRYO_PORT.get()).build(null));

    /**
     * Drawn on the client by CryoRotorRenderer with the vacuum pump rotor partial.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FusionVacuumPumpBlockEntity>>
            FUSION_VACUUM_PUMP_ENTITY = AllNuclearEntities.ENTITIES.register("fusion_vacuum_pump",
            () -> BlockEntityType.Builder.of(FusionVacuumPumpBlockEntity::new, FUSION_VACUUM_PUMP.get()).build(null));

    /**
     * Drawn by HeliumWellRenderer; also serves fluid through the capability below.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HeliumWellBlockEntity>>
            HELIUM_WELL_ENTITY = AllNuclearEntities.ENTITIES.register("helium_well",
            () -> BlockEntityType.Builder.of(HeliumWellBlockEntity::new, HELIUM_WELL.get()).build(null));

    // -- Groupings ------------------------------------------------------

    /** The cryoplant's structure parts. */
    public static final List<Supplier<? extends Block>> PLANT_PARTS = List.of(
            CRYOPLANT_CONTROLLER, CRYOPLANT_CASING, CRYOPLANT_PORT, CRYOPLANT_COMPRESSOR);

    /** The cryo parts mounted on the tokamak. */
    public static final List<Supplier<? extends Block>> TOKAMAK_PARTS = List.of(
            FUSION_CRYO_PORT, FUSION_VACUUM_PUMP);

    /**
     * Only the port, the tokamak cryo port and the helium well get the fluid-handler block
     * capability; each lookup hands the queried side to that entity's getFluidHandler. The
     * controller, compressor and vacuum pump expose no fluid capability here.
     */
    @Override
    public void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, CRYOPLANT_PORT_ENTITY.get(),
                (be, side) -> be.getFluidHandler(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, FUSION_CRYO_PORT_ENTITY.get(),
                (be, side) -> be.getFluidHandler(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, HELIUM_WELL_ENTITY.get(),
                (be, side) -> be.getFluidHandler(side));
    }

    /**
     * The order of the accept calls sets the order in the tab, with the helium well first, which
     * differs from the order of the fields.
     */
    @Override
    public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, SectionedOutput output) {
        // Opens the cryogenics section before any accept so the seven items that follow are filed
        // under it.
        output.section(NuclearTabSection.CRYOGENICS);
        output.accept(HELIUM_WELL_ITEM.get());
        output.accept(CRYOPLANT_CONTROLLER_ITEM.get());
        output.accept(CRYOPLANT_CASING_ITEM.get());
        output.accept(CRYOPLANT_PORT_ITEM.get());
        output.accept(CRYOPLANT_COMPRESSOR_ITEM.get());
        output.accept(FUSION_CRYO_PORT_ITEM.get());
        output.accept(FUSION_VACUUM_PUMP_ITEM.get());
    }
}
