/*
 * Declares the antimatter blocks, block items, block entity types and display sources as deferred
 * registrations, then wires them into other systems once registration is done. The static fields
 * register in declaration order through the block() and item() helpers, and each supplier resolves
 * other holders only when the registry fires. register() runs AntimatterAnnihilation.init() and
 * hooks commonSetup, which links display sources and stress values. registerCapabilities exposes
 * energy and item handlers, routing any trap part to its master block entity. fillCreativeTab
 * lists the items under the antimatter section.
 */
package org.solbenex.create_nuclearindustry.antimatter;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.api.stress.BlockStressValues;

import java.util.List;
import java.util.function.Function;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.antimatter.conduit.AntimatterConduitBlock;
import org.solbenex.create_nuclearindustry.antimatter.conduit.AntimatterConduitBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlock;
import org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorDisplaySource;
import org.solbenex.create_nuclearindustry.antimatter.injector.AntiprotonInjectorBlock;
import org.solbenex.create_nuclearindustry.antimatter.injector.AntiprotonInjectorBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.trap.AntimatterTrapDisplaySource;
import org.solbenex.create_nuclearindustry.antimatter.trap.LargePenningTrapBlock;
import org.solbenex.create_nuclearindustry.antimatter.trap.MediumPenningTrapBlock;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlock;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.trap.SmallPenningTrapBlock;
import org.solbenex.create_nuclearindustry.antimatter.vial.AntimatterVialItem;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;

/**
 * Registers everything antimatter: {@link PenningTrapBlock traps} in 3 tiers, {@link AntimatterVialItem vials},
 * {@link AntimatterConduitBlock conduits}, {@link AnnihilationGeneratorBlock generators} and
 * {@link AntiprotonInjectorBlock injectors}, with their block entities, display sources and capabilities.
 */
public final class AntimatterRegistry implements NuclearFeature {

    public static final AntimatterRegistry INSTANCE = new AntimatterRegistry();

    private AntimatterRegistry() {}

    /**
     * Shared properties for all three trap tiers, which differ only by map colour: hardness 4 and
     * blast resistance 6, drops only with the correct tool, pistons cannot push it, and it emits
     * light level 5 whatever its state.
     */
    private static BlockBehaviour.Properties trap(MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(4.0f, 6.0f)
                .requiresCorrectToolForDrops()
                .sound(SoundType.NETHERITE_BLOCK)
                .noOcclusion()
                .isViewBlocking((s, l, p) -> false)
                .pushReaction(PushReaction.BLOCK)
                .lightLevel(s -> 5);
    }

    // --- Traps (3 tiers) ---

    public static final DeferredHolder<Block, SmallPenningTrapBlock> SMALL_PENNING_TRAP = block(
            "small_penning_trap", SmallPenningTrapBlock::new, trap(MapColor.COLOR_CYAN));

    /**
     * The middle tier is registered under the bare id penning_trap with no size prefix, and its
     * block item takes the same id through item().
     */
    public static final DeferredHolder<Block, MediumPenningTrapBlock> PENNING_TRAP = block(
            "penning_trap", MediumPenningTrapBlock::new, trap(MapColor.COLOR_PURPLE));

    /**
     * The top tier; its block item is given EPIC rarity below.
     */
    public static final DeferredHolder<Block, LargePenningTrapBlock> LARGE_PENNING_TRAP = block(
            "large_penning_trap", LargePenningTrapBlock::new, trap(MapColor.COLOR_ORANGE));

    // --- Conduit, generator and injector ---

    public static final DeferredHolder<Block, AntimatterConduitBlock> ANTIMATTER_CONDUIT = block(
            "antimatter_conduit", AntimatterConduitBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.0f, 6.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isViewBlocking((s, l, p) -> false)
                    .lightLevel(s -> 3));

    /**
     * Sturdier than the traps (hardness 5, resistance 8); it has no isViewBlocking override,
     * unlike the traps and the conduit.
     */
    public static final DeferredHolder<Block, AnnihilationGeneratorBlock> ANNIHILATION_GENERATOR = block(
            "annihilation_generator", AnnihilationGeneratorBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(5.0f, 8.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.NETHERITE_BLOCK)
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)
                    .lightLevel(s -> 4));

    /**
     * Same material and piston behaviour as the generator but softer (hardness 3) and dimmer
     * (light 3).
     */
    public static final DeferredHolder<Block, AntiprotonInjectorBlock> ANTIPROTON_INJECTOR = block(
            "antiproton_injector", AntiprotonInjectorBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(3.0f, 6.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.NETHERITE_BLOCK)
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)
                    .lightLevel(s -> 3));

    // --- Block items ---

    public static final DeferredHolder<Item, BlockItem> SMALL_PENNING_TRAP_ITEM =
            item(SMALL_PENNING_TRAP, Rarity.UNCOMMON);

    /**
     * The rarity rises with the tier: UNCOMMON, RARE, EPIC for small, medium and large traps.
     */
    public static final DeferredHolder<Item, BlockItem> PENNING_TRAP_ITEM =
            item(PENNING_TRAP, Rarity.RARE);

    public static final DeferredHolder<Item, BlockItem> LARGE_PENNING_TRAP_ITEM =
            item(LARGE_PENNING_TRAP, Rarity.EPIC);

    /**
     * Each block item gets the id of its block, because item() copies the block holder's path.
     */
    public static final DeferredHolder<Item, BlockItem> ANTIMATTER_CONDUIT_ITEM =
            item(ANTIMATTER_CONDUIT, Rarity.UNCOMMON);

    /**
     * The generator shares EPIC rarity with the large trap.
     */
    public static final DeferredHolder<Item, BlockItem> ANNIHILATION_GENERATOR_ITEM =
            item(ANNIHILATION_GENERATOR, Rarity.EPIC);

    /**
     * The injector shares RARE rarity with the medium trap.
     */
    public static final DeferredHolder<Item, BlockItem> ANTIPROTON_INJECTOR_ITEM =
            item(ANTIPROTON_INJECTOR, Rarity.RARE);

    /**
     * The vial has no block, so it registers directly on the item register instead of going
     * through item().
     */
    public static final DeferredHolder<Item, AntimatterVialItem> ANTIMATTER_VIAL =
            AllNuclearItems.ITEMS.register("antimatter_vial",
                    () -> new AntimatterVialItem(new Item.Properties().rarity(Rarity.UNCOMMON)));

    // --- Block entities ---

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PenningTrapBlockEntity>>
            PENNING_TRAP_ENTITY = AllNuclearEntities.ENTITIES.register("penning_trap",
                    () -> BlockEntityType.Builder.of(
                            (pos, state) -> new PenningTrapBlockEntity(AntimatterRegistry.PENNING_TRAP_ENTITY.get(), pos, state),
                            SMALL_PENNING_TRAP.get(), PENNING_TRAP.get(), LARGE_PENNING_TRAP.get()).build(null));

    /**
     * As with the trap type above, which a single type shares across all three trap blocks, the
     * factory reads its own holder through get(); this only happens when a block entity is
     * created, after registration has filled the holder. build(null) passes no data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AntimatterConduitBlockEntity>>
            CONDUIT_ENTITY = AllNuclearEntities.ENTITIES.register("antimatter_conduit",
                    () -> BlockEntityType.Builder.of(
                            (pos, state) -> new AntimatterConduitBlockEntity(AntimatterRegistry.CONDUIT_ENTITY.get(), pos, state),
                            ANTIMATTER_CONDUIT.get()).build(null));

    /**
     * One type per block: only the annihilation generator block may host this block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AnnihilationGeneratorBlockEntity>>
            GENERATOR_ENTITY = AllNuclearEntities.ENTITIES.register("annihilation_generator",
                    () -> BlockEntityType.Builder.of(
                            (pos, state) -> new AnnihilationGeneratorBlockEntity(AntimatterRegistry.GENERATOR_ENTITY.get(), pos, state),
                            ANNIHILATION_GENERATOR.get()).build(null));

    /**
     * Only the antiproton injector block may host this block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AntiprotonInjectorBlockEntity>>
            INJECTOR_ENTITY = AllNuclearEntities.ENTITIES.register("antiproton_injector",
                    () -> BlockEntityType.Builder.of(
                            (pos, state) -> new AntiprotonInjectorBlockEntity(AntimatterRegistry.INJECTOR_ENTITY.get(), pos, state),
                            ANTIPROTON_INJECTOR.get()).build(null));

    // --- Display sources ---

    public static final DeferredHolder<DisplaySource, AntimatterTrapDisplaySource> TRAP_DISPLAY =
            AllNuclearDisplaySources.DISPLAY_SOURCES.register("antimatter_trap", AntimatterTrapDisplaySource::new);

    /**
     * Becomes active only once commonSetup adds it to DisplaySource.BY_BLOCK for the generator
     * block.
     */
    public static final DeferredHolder<DisplaySource, AnnihilationGeneratorDisplaySource> GENERATOR_DISPLAY =
            AllNuclearDisplaySources.DISPLAY_SOURCES.register("annihilation_generator",
                    AnnihilationGeneratorDisplaySource::new);

    /**
     * The properties object is built once when the class loads and captured in the supplier; the
     * factory is applied only when the block register fires.
     */
    private static <B extends Block> DeferredHolder<Block, B> block(
            String id, Function<BlockBehaviour.Properties, B> factory, BlockBehaviour.Properties properties) {
        // The registered id is the one given to this helper, which item() later reuses for the
        // matching block item.
        return AllNuclearBlocks.BLOCKS.register(id, () -> factory.apply(properties));
    }

    /**
     * Taking the path from the block holder keeps item and block ids identical, for example
     * penning_trap for both.
     */
    private static DeferredHolder<Item, BlockItem> item(DeferredHolder<Block, ? extends Block> block, Rarity rarity) {
        // block.get() runs inside the supplier, so the block must already be registered when the
        // item register fires.
        return AllNuclearItems.ITEMS.register(block.getId().getPath(),
                () -> new BlockItem(block.get(), new Item.Properties().rarity(rarity)));
    }

    /** The three trap blocks. */
    public static List<PenningTrapBlock> traps() {
        // Ordered small, medium, large; the list is immutable and each get() needs the blocks to
        // be registered already.
        return List.of(SMALL_PENNING_TRAP.get(), PENNING_TRAP.get(), LARGE_PENNING_TRAP.get());
    }

    /**
     * Sets up annihilation first, then subscribes commonSetup on the mod bus.
     */
    @Override
    public void register(IEventBus modEventBus) {
        AntimatterAnnihilation.init();
        modEventBus.addListener(AntimatterRegistry::commonSetup);
    }

    /**
     * Linking display sources and stress values needs the registered blocks, so it waits for
     * common setup rather than running in register().
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork moves the body onto the main thread, keeping these writes to shared maps out
        // of the parallel setup phase.
        event.enqueueWork(() -> {
            // Display Link sources for the traps and the generator.
            for (PenningTrapBlock trap : traps()) DisplaySource.BY_BLOCK.add(trap, TRAP_DISPLAY.get());
            // The generator uses its own display source, separate from the trap one added just
            // above.
            DisplaySource.BY_BLOCK.add(ANNIHILATION_GENERATOR.get(), GENERATOR_DISPLAY.get());

            // Stress: the capacity is read from the config on each query; the rated speed is fixed here.
            BlockStressValues.CAPACITIES.register(ANNIHILATION_GENERATOR.get(),
                    () -> AcceleratorConfig.generatorCapacity);
            // The rated speed is read only once here and cast to int, which truncates: a
            // configured 64.9 becomes 64 RPM. Later config changes do not reach it, unlike the
            // capacity supplier above.
            BlockStressValues.RPM.register(ANNIHILATION_GENERATOR.get(),
                    new BlockStressValues.GeneratedRpm((int) AcceleratorConfig.generator().ratedSpeed(), true));
        });
    }

    /**
     * Traps register per block while the other machines register per block entity type; this lets
     * trap parts that are not the master still answer capability queries.
     */
    @Override
    public void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Traps: every part exposes the energy and item port of its master block entity (null if none).
        for (PenningTrapBlock trap : traps()) {
            // The lambda ignores the given block entity and side and asks the trap block for its
            // master; when the Optional is empty it returns null, so the position exposes no
            // energy handler.
            event.registerBlock(Capabilities.EnergyStorage.BLOCK,
                    (level, pos, state, be, side) -> trap.master(level, state, pos)
                            .map(PenningTrapBlockEntity::energy).orElse(null),
                    trap);
            // The item port follows the same master lookup, so items inserted at any part of the
            // trap reach the master's port.
            event.registerBlock(Capabilities.ItemHandler.BLOCK,
                    (level, pos, state, be, side) -> trap.master(level, state, pos)
                            .map(PenningTrapBlockEntity::port).orElse(null),
                    trap);
        }
        // Conduit: energy only.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, CONDUIT_ENTITY.get(),
                (be, side) -> be.energy());
        // Generator: energy + item port.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, GENERATOR_ENTITY.get(),
                (be, side) -> be.energy());
        // The side argument is ignored, so every face of the generator exposes the same item port.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, GENERATOR_ENTITY.get(),
                (be, side) -> be.port());
        // Injector: energy + item port.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, INJECTOR_ENTITY.get(),
                (be, side) -> be.energy());
        // As with the generator, the injector returns the same energy storage and item port on
        // every side.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, INJECTOR_ENTITY.get(),
                (be, side) -> be.port());
    }

    /**
     * Items appear in the tab in the order they are accepted here.
     */
    @Override
    public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, SectionedOutput output) {
        // Starts the antimatter section before any item is added, so the following items fall
        // under it.
        output.section(NuclearTabSection.ANTIMATTER);
        // The vial comes first, ahead of the blocks.
        output.accept(ANTIMATTER_VIAL.get());
        // The traps follow in tier order: small, medium, large.
        output.accept(SMALL_PENNING_TRAP_ITEM.get());
        output.accept(PENNING_TRAP_ITEM.get());
        output.accept(LARGE_PENNING_TRAP_ITEM.get());
        // The conduit comes next, then the generator and the injector.
        output.accept(ANTIMATTER_CONDUIT_ITEM.get());
        output.accept(ANNIHILATION_GENERATOR_ITEM.get());
        output.accept(ANTIPROTON_INJECTOR_ITEM.get());
    }
}
