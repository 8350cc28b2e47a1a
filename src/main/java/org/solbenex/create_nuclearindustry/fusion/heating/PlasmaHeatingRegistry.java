/*
 * Registers the three plasma heating blocks, their block items and their block entity types
 * through the shared deferred registers. These are static fields, so the order in which they are
 * declared matters: items and block entity types refer to the block holders above them. Suppliers
 * defer each get() until the registry fires. At common setup the two drives register stress
 * impacts that read PlasmaHeatingConfig on every lookup. The three items are added to the creative
 * tab's fusion section.
 */
package org.solbenex.create_nuclearindustry.fusion.heating;

import com.simibubi.create.api.stress.BlockStressValues;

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
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;

/**
 * Registers the plasma heating blocks, their items and block entities: the Neutral Beam Injector,
 * the Radio-Frequency Antenna and the Tokamak Viewport. The two drives get their stress impacts from
 * {@link PlasmaHeatingConfig}.
 */
public final class PlasmaHeatingRegistry implements NuclearFeature {
    /**
     * The single instance handed to the mod as a NuclearFeature; the constructor is private, so
     * there is no other.
     */
    public static final PlasmaHeatingRegistry INSTANCE = new PlasmaHeatingRegistry();

    private PlasmaHeatingRegistry() {}

    /** Titanium properties shared by the two heating drives. */
    private static BlockBehaviour.Properties titanium() {
        // Builds a fresh Properties on each call, so the two drives never share one mutable
        // builder.
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
                .strength(3.0f, 6.0f).requiresCorrectToolForDrops().sound(SoundType.NETHERITE_BLOCK);
    }

    /**
     * The properties are built now, but the block itself is only constructed when the supplier
     * runs at registration.
     */
    private static <B extends Block> DeferredHolder<Block, B> block(String id,
            Function<BlockBehaviour.Properties, B> factory, BlockBehaviour.Properties properties) {
        return AllNuclearBlocks.BLOCKS.register(id, () -> factory.apply(properties));
    }

    private static DeferredHolder<Item, BlockItem> item(DeferredHolder<Block, ? extends Block> block) {
        // The item reuses the block's id path; getId works on the holder before the block exists,
        // while block.get() is only called inside the supplier.
        return AllNuclearItems.ITEMS.register(block.getId().getPath(),
                () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * These holders must be declared before the item and block entity fields below, which read
     * them during static initialisation.
     */
    public static final DeferredHolder<Block, NeutralBeamInjectorBlock> NEUTRAL_BEAM_INJECTOR =
            block("fusion_neutral_beam_injector", NeutralBeamInjectorBlock::new, titanium());
    public static final DeferredHolder<Block, RfAntennaBlock> RF_ANTENNA =
            block("fusion_rf_antenna", RfAntennaBlock::new, titanium());
    /** A glass window for the tokamak shell that lights up with the plasma. */
    public static final DeferredHolder<Block, FusionViewportBlock> VIEWPORT =
            block("fusion_viewport", FusionViewportBlock::new,
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
                            .strength(3.0f, 9.0f).requiresCorrectToolForDrops().sound(SoundType.GLASS)
                            // Transparent like glass: no spawning, no suffocation, no redstone conduction.
                            .noOcclusion()
                            .lightLevel(FusionViewportBlock::lightLevel)
                            .isValidSpawn((state, level, pos, type) -> false)
                            .isRedstoneConductor((state, level, pos) -> false)
                            .isSuffocating((state, level, pos) -> false)
                            .isViewBlocking((state, level, pos) -> false));

    public static final DeferredHolder<Item, BlockItem> NEUTRAL_BEAM_INJECTOR_ITEM =
            item(NEUTRAL_BEAM_INJECTOR);
    public static final DeferredHolder<Item, BlockItem> RF_ANTENNA_ITEM = item(RF_ANTENNA);
    public static final DeferredHolder<Item, BlockItem> VIEWPORT_ITEM = item(VIEWPORT);

    /**
     * The block is resolved inside the supplier, after blocks are registered; build(null) passes
     * no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NeutralBeamInjectorBlockEntity>>
            NEUTRAL_BEAM_INJECTOR_ENTITY = AllNuclearEntities.ENTITIES.register(
            "fusion_neutral_beam_injector", () -> BlockEntityType.Builder
                    .of(NeutralBeamInjectorBlockEntity::new, NEUTRAL_BEAM_INJECTOR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RfAntennaBlockEntity>>
            RF_ANTENNA_ENTITY = AllNuclearEntities.ENTITIES.register(
            "fusion_rf_antenna", () -> BlockEntityType.Builder
                    .of(RfAntennaBlockEntity::new, RF_ANTENNA.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FusionViewportBlockEntity>>
            VIEWPORT_ENTITY = AllNuclearEntities.ENTITIES.register(
            "fusion_viewport", () -> BlockEntityType.Builder
                    .of(FusionViewportBlockEntity::new, VIEWPORT.get()).build(null));

    /** The plasma heating blocks: the two drives and the Viewport. */
    public static final List<Supplier<? extends Block>> PARTS =
            List.of(NEUTRAL_BEAM_INJECTOR, RF_ANTENNA, VIEWPORT);

    @Override
    public void register(IEventBus modEventBus) {
        // Only the setup listener is added here; the deferred registers are filled just by static
        // initialisation of this class.
        modEventBus.addListener(PlasmaHeatingRegistry::commonSetup);
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the registration to the main thread after parallel setup. Each impact
        // is a lambda that reads the config field on every call, so a later bake changes the
        // stress without registering again.
        event.enqueueWork(() -> {
            BlockStressValues.IMPACTS.register(NEUTRAL_BEAM_INJECTOR.get(),
                    () -> PlasmaHeatingConfig.neutralBeamStress);
            BlockStressValues.IMPACTS.register(RF_ANTENNA.get(),
                    () -> PlasmaHeatingConfig.radioFrequencyStress);
        });
    }

    @Override
    public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, SectionedOutput output) {
        // Opens the fusion section first, so the three items that follow land in it in this order.
        output.section(NuclearTabSection.FUSION);
        output.accept(NEUTRAL_BEAM_INJECTOR_ITEM.get());
        output.accept(RF_ANTENNA_ITEM.get());
        output.accept(VIEWPORT_ITEM.get());
    }
}
