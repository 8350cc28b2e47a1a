/*
 * Registers the waste chain's items, blocks, block items, block entity types and display source by
 * adding suppliers to deferred registers that other classes hold. The static initializers run in
 * textual order when the class is first touched, usually through INSTANCE. That has to happen
 * before those registers fire. register hooks the recipe types, the waste-package data map and a
 * common-setup task onto the mod bus. registerCapabilities gives the melter's automation handler
 * to item-handler lookups, and fillCreativeTab lists the items in the spent-fuel section.
 */
package org.solbenex.create_nuclearindustry.waste;

import com.simibubi.create.api.behaviour.display.DisplaySource;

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
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryInspectorBlock;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryInspectorBlockEntity;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryInspectorDisplaySource;
import org.solbenex.create_nuclearindustry.waste.vitrification.VitrificationMelterBlock;
import org.solbenex.create_nuclearindustry.waste.vitrification.VitrificationMelterBlockEntity;
import org.solbenex.create_nuclearindustry.waste.vitrification.WasteRecipeTypes;

/**
 * End-of-life fuel and its handling chain: waste items, the storage packages, the
 * bentonite backfill, the repository inspector and the vitrification melter.
 */
public final class WasteRegistry implements NuclearFeature {

    /**
     * Referencing INSTANCE initializes the class, which runs every registration below in order.
     * Constructing it touches no other field.
     */
    public static final WasteRegistry INSTANCE = new WasteRegistry();

    // ===== Spent fuel ======================================================

    public static final DeferredHolder<Item, Item> LOW_LEVEL_WASTE =
            AllNuclearItems.ITEMS.register("low_level_waste", () -> new Item(new Item.Properties()));

    /**
     * High-level waste stacks to 16 where low-level waste uses the default item stack size.
     */
    public static final DeferredHolder<Item, Item> HIGH_LEVEL_WASTE =
            AllNuclearItems.ITEMS.register("high_level_waste", () -> new Item(new Item.Properties().stacksTo(16)));

    // ===== Storage forms ===================================================

    public static final DeferredHolder<Block, WastePackageBlock> COMPACTED_WASTE_DRUM =
            AllNuclearBlocks.BLOCKS.register("compacted_waste_drum",
                    () -> new WastePackageBlock(drum(MapColor.COLOR_LIGHT_GRAY)));

    /**
     * Drums differ only in map colour, and all of them share drum's strength 4 and blast
     * resistance 12.
     */
    public static final DeferredHolder<Block, WastePackageBlock> CEMENTED_WASTE_DRUM =
            AllNuclearBlocks.BLOCKS.register("cemented_waste_drum",
                    () -> new WastePackageBlock(drum(MapColor.STONE)));

    /**
     * strength is called after drum has set 4/12, and the later call wins, so the canister ends up
     * at 6 hardness and 18 resistance.
     */
    public static final DeferredHolder<Block, WastePackageBlock> VITRIFIED_WASTE_CANISTER =
            AllNuclearBlocks.BLOCKS.register("vitrified_waste_canister",
                    () -> new WastePackageBlock(drum(MapColor.METAL).strength(6.0F, 18.0F)));

    // ===== Repository backfill =============================================

    /**
     * Bentonite: a clay backfill; package faces covered by it count toward the
     * repository score's backfill share.
     */
    public static final DeferredHolder<Block, Block> BENTONITE =
            AllNuclearBlocks.BLOCKS.register("bentonite",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.TERRACOTTA_WHITE)
                            .strength(0.8F)
                            .sound(SoundType.GRAVEL)));

    // ===== The tools =======================================================

    public static final DeferredHolder<Block, RepositoryInspectorBlock> REPOSITORY_INSPECTOR =
            AllNuclearBlocks.BLOCKS.register("repository_inspector",
                    () -> new RepositoryInspectorBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL).strength(3.0F, 6.0F).requiresCorrectToolForDrops()));

    /**
     * Needs the correct tool to drop, like the inspector, but it is harder: 5 hardness and 9
     * resistance against the inspector's 3 and 6.
     */
    public static final DeferredHolder<Block, VitrificationMelterBlock> VITRIFICATION_MELTER =
            AllNuclearBlocks.BLOCKS.register("vitrification_melter",
                    () -> new VitrificationMelterBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL).strength(5.0F, 9.0F).requiresCorrectToolForDrops()));

    // ===== Block items =====================================================

    public static final DeferredHolder<Item, BlockItem> COMPACTED_WASTE_DRUM_ITEM =
            blockItem("compacted_waste_drum", COMPACTED_WASTE_DRUM, 64);

    /**
     * Block items are declared after their blocks, so each block holder is already assigned when
     * blockItem captures it during static initialization.
     */
    public static final DeferredHolder<Item, BlockItem> CEMENTED_WASTE_DRUM_ITEM =
            blockItem("cemented_waste_drum", CEMENTED_WASTE_DRUM, 64);

    /**
     * Canister items stack to 16, matching high-level waste. Every other block item here stacks to
     * 64.
     */
    public static final DeferredHolder<Item, BlockItem> VITRIFIED_WASTE_CANISTER_ITEM =
            blockItem("vitrified_waste_canister", VITRIFIED_WASTE_CANISTER, 16);

    public static final DeferredHolder<Item, BlockItem> BENTONITE_ITEM =
            blockItem("bentonite", BENTONITE, 64);

    public static final DeferredHolder<Item, BlockItem> REPOSITORY_INSPECTOR_ITEM =
            blockItem("repository_inspector", REPOSITORY_INSPECTOR, 64);

    public static final DeferredHolder<Item, BlockItem> VITRIFICATION_MELTER_ITEM =
            blockItem("vitrification_melter", VITRIFICATION_MELTER, 64);

    // ===== Block entities ==================================================

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VitrificationMelterBlockEntity>> VITRIFICATION_MELTER_ENTITY =
            AllNuclearEntities.ENTITIES.register("vitrification_melter", () -> BlockEntityType.Builder
                    .of((pos, state) -> new VitrificationMelterBlockEntity(
                            WasteRegistry.VITRIFICATION_MELTER_ENTITY.get(), pos, state),
                            VITRIFICATION_MELTER.get())
                    .build(null));

    /**
     * The factory refers to its own holder. That works because the lambda reads the holder only
     * when a block entity is created, long after registration has filled it.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RepositoryInspectorBlockEntity>> REPOSITORY_INSPECTOR_ENTITY =
            AllNuclearEntities.ENTITIES.register("repository_inspector", () -> BlockEntityType.Builder
                    .of((pos, state) -> new RepositoryInspectorBlockEntity(
                            WasteRegistry.REPOSITORY_INSPECTOR_ENTITY.get(), pos, state),
                            REPOSITORY_INSPECTOR.get())
                    .build(null));

    /**
     * Registered from a constructor reference. It is tied to the inspector's block entity type
     * only in commonSetup.
     */
    public static final DeferredHolder<DisplaySource, RepositoryInspectorDisplaySource> REPOSITORY_INSPECTOR_SOURCE =
            AllNuclearDisplaySources.DISPLAY_SOURCES.register("repository_inspector",
                    RepositoryInspectorDisplaySource::new);

    /**
     * Singleton: INSTANCE is the only instance.
     */
    private WasteRegistry() {}

    /**
     * Each call starts from a fresh Properties.of(), so a caller's extra settings, such as the
     * canister's strength, do not leak into the other drums.
     */
    private static BlockBehaviour.Properties drum(MapColor colour) {
        return BlockBehaviour.Properties.of()
                .mapColor(colour).strength(4.0F, 12.0F)
                .sound(SoundType.METAL).requiresCorrectToolForDrops();
    }

    /**
     * block.get() is kept inside the supplier because the block does not exist until block
     * registration. The supplier runs later, during item registration, when the holder resolves.
     */
    private static DeferredHolder<Item, BlockItem> blockItem(
            String id, DeferredHolder<Block, ? extends Block> block, int stack) {
        return AllNuclearItems.ITEMS.register(id,
                () -> new BlockItem(block.get(), new Item.Properties().stacksTo(stack)));
    }

    @Override
    public void register(IEventBus modEventBus) {
        // Recipe types get their own registers attached to the same bus.
        WasteRecipeTypes.register(modEventBus);
        // Without this listener the data map type is never registered, and WastePackage.of finds
        // no package data on any block.
        modEventBus.addListener(WasteRegistry::registerDataMaps);
        modEventBus.addListener(WasteRegistry::commonSetup);
    }

    private static void registerDataMaps(RegisterDataMapTypesEvent event) {
        event.register(WastePackage.DATA_MAP);
    }

    /**
     * Runs after registration, so the two holders resolve here.
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        // Common setup runs for mods in parallel, and enqueueWork defers the mutation of Create's
        // shared BY_BLOCK_ENTITY lookup to a single main-thread task.
        event.enqueueWork(() -> DisplaySource.BY_BLOCK_ENTITY.add(
                REPOSITORY_INSPECTOR_ENTITY.get(), REPOSITORY_INSPECTOR_SOURCE.get()));
    }

    @Override
    public void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The same handler is returned for every side, including a null side, so automation can
        // insert or extract from any face.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, VITRIFICATION_MELTER_ENTITY.get(),
                (be, side) -> be.getAutomationHandler());
    }

    @Override
    public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, SectionedOutput output) {
        // The items that follow are accepted after the SPENT_FUEL section is selected.
        output.section(NuclearTabSection.SPENT_FUEL);
        output.accept(LOW_LEVEL_WASTE.get());
        output.accept(HIGH_LEVEL_WASTE.get());
        output.accept(COMPACTED_WASTE_DRUM_ITEM.get());
        output.accept(CEMENTED_WASTE_DRUM_ITEM.get());
        // The melter is listed between the cemented drum and the vitrified canister, so the
        // listing order differs from the declaration order.
        output.accept(VITRIFICATION_MELTER_ITEM.get());
        output.accept(VITRIFIED_WASTE_CANISTER_ITEM.get());
        output.accept(BENTONITE_ITEM.get());
        output.accept(REPOSITORY_INSPECTOR_ITEM.get());
    }
}
