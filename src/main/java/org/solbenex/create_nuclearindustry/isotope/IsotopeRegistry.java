/*
 * Declares the radioisotope subsystem's registry entries as static holders: data components, an
 * ingredient type, a mob effect, blocks, their block items, the isotope items and the block entity
 * types. Most entries go into registers shared across the mod; only the class's own effect
 * register is attached to the mod bus here. The registry entries are created when the class
 * initialises, in declaration order, but each holder's get() is valid only after the matching
 * registry has been filled. Through the NuclearFeature methods the class then adds two game-bus
 * listeners, exposes item-handler capabilities for two block entities, and lists its items in the
 * creative tab.
 */
package org.solbenex.create_nuclearindustry.isotope;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Unit;
import net.minecraft.world.effect.MobEffect;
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
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearIngredients;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.isotope.channel.ChannelStatus;
import org.solbenex.create_nuclearindustry.isotope.channel.IrradiationChannelBlock;
import org.solbenex.create_nuclearindustry.isotope.channel.IrradiationChannelBlockEntity;
import org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlock;
import org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity;
import org.solbenex.create_nuclearindustry.isotope.physics.Isotope;
import org.solbenex.create_nuclearindustry.isotope.smoke.SmokeDetectorBlock;
import org.solbenex.create_nuclearindustry.isotope.smoke.SmokeDetectorBlockEntity;
import org.solbenex.create_nuclearindustry.radiation.RadiationMedicineEffect;
import org.solbenex.create_nuclearindustry.rtg.RtgFuel;
import org.solbenex.create_nuclearindustry.rtg.RtgPelletItem;

/**
 * The radioisotope subsystem's content: cobalt, the decaying isotopes, and
 * their blocks, items and block entities.
 */
public final class IsotopeRegistry implements NuclearFeature {

    /**
     * The feature object handed to the rest of the mod; touching it initialises the class, which
     * queues every static registration below.
     */
    public static final IsotopeRegistry INSTANCE = new IsotopeRegistry();

    /**
     * Private, so INSTANCE stays the only instance.
     */
    private IsotopeRegistry() {
    }

    /**
     * This class's own register for mob effects; unlike the shared registers it is attached to the
     * bus in register(), and TRACER is its only entry.
     */
    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "create_nuclearindustry");

    // -- Data components --------------------------------------------------

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<IsotopeData>> ISOTOPE =
            AllNuclearDataComponents.DATA_COMPONENTS.registerComponentType("isotope", builder -> builder
                    .persistent(IsotopeData.CODEC)
                    .networkSynchronized(IsotopeData.STREAM_CODEC));

    /** State carried by a technetium generator. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<TechnetiumGeneratorItem.CowData>> COW =
            AllNuclearDataComponents.DATA_COMPONENTS.registerComponentType("technetium_generator", builder -> builder
                    .persistent(TechnetiumGeneratorItem.CowData.CODEC)
                    .networkSynchronized(TechnetiumGeneratorItem.CowData.STREAM_CODEC));

    /** Marks a stack as irradiated; saved and synced to clients. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> IRRADIATED =
            AllNuclearDataComponents.DATA_COMPONENTS.registerComponentType("irradiated", builder -> builder
                    .persistent(Unit.CODEC)
                    .networkSynchronized(StreamCodec.unit(Unit.INSTANCE)));

    // -- Ingredient types -------------------------------------------------

    public static final DeferredHolder<IngredientType<?>, IngredientType<AgedPlutoniumIngredient>> AGED_PLUTONIUM =
            AllNuclearIngredients.INGREDIENT_TYPES.register("aged_plutonium",
                    () -> new IngredientType<>(AgedPlutoniumIngredient.CODEC));

    // -- Effects ----------------------------------------------------------

    public static final DeferredHolder<MobEffect, RadiationMedicineEffect> TRACER = EFFECTS.register(
            "isotope_tracer", () -> new RadiationMedicineEffect(0x6BE3C8));

    // -- Blocks -----------------------------------------------------------

    public static final DeferredHolder<Block, GammaIrradiatorBlock> GAMMA_IRRADIATOR =
            AllNuclearBlocks.BLOCKS.register("gamma_irradiator", () -> new GammaIrradiatorBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(4f, 9f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.NETHERITE_BLOCK)
                            .noOcclusion()
                            .pushReaction(PushReaction.BLOCK)));

    /**
     * No collision lets entities walk through it, and PushReaction.DESTROY breaks it when a piston
     * pushes it, where the gamma irradiator refuses to move.
     */
    public static final DeferredHolder<Block, SmokeDetectorBlock> SMOKE_DETECTOR =
            AllNuclearBlocks.BLOCKS.register("smoke_detector", () -> new SmokeDetectorBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.SNOW)
                            .strength(0.5f)
                            .sound(SoundType.STONE)
                            .noCollission()
                            .pushReaction(PushReaction.DESTROY)));

    /** The in-core irradiation channel; lit while irradiating. */
    public static final DeferredHolder<Block, IrradiationChannelBlock> IRRADIATION_CHANNEL =
            AllNuclearBlocks.BLOCKS.register("reactor_irradiation_channel", () -> new IrradiationChannelBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(3f, 3f)
                            .lightLevel(state -> state.getValue(IrradiationChannelBlock.STATUS) == ChannelStatus.IRRADIATING ? 6 : 0)));

    /**
     * Block items must be declared after their blocks: blockItem reads block.getId() while the
     * class initialises, and a holder field declared later would still be null at that point.
     */
    public static final DeferredHolder<Item, BlockItem> GAMMA_IRRADIATOR_ITEM =
            blockItem(GAMMA_IRRADIATOR, Rarity.UNCOMMON);
    /**
     * A plain block item with common rarity and the default stack size.
     */
    public static final DeferredHolder<Item, BlockItem> SMOKE_DETECTOR_ITEM =
            blockItem(SMOKE_DETECTOR, Rarity.COMMON);
    /**
     * Takes the registry path reactor_irradiation_channel from its block's id.
     */
    public static final DeferredHolder<Item, BlockItem> IRRADIATION_CHANNEL_ITEM =
            blockItem(IRRADIATION_CHANNEL, Rarity.COMMON);

    // -- Items ------------------------------------------------------------

    public static final DeferredHolder<Item, Item> COBALT_NUGGET =
            AllNuclearItems.ITEMS.register("cobalt_nugget", () -> new Item(new Item.Properties()));
    /**
     * Plain cobalt items carry no isotope data and use the default stack size.
     */
    public static final DeferredHolder<Item, Item> COBALT_INGOT =
            AllNuclearItems.ITEMS.register("cobalt_ingot", () -> new Item(new Item.Properties()));

    /**
     * The Isotope passed in fixes the item's half-life and its usable line; cobalt-60 stacks to
     * 16, as does technetium-99m, while strontium-90 and americium-241 stack to 64.
     */
    public static final DeferredHolder<Item, IsotopeItem> COBALT_60 =
            isotope("cobalt_60", Isotope.COBALT_60, Rarity.UNCOMMON, 16);
    /**
     * Strontium-90 in its loose form; the RTG pellet below is a separate item.
     */
    public static final DeferredHolder<Item, IsotopeItem> STRONTIUM_90 =
            isotope("strontium_90", Isotope.STRONTIUM_90, Rarity.UNCOMMON, 64);
    /**
     * Americium-241 also has a JEI page of its own, apart from the decay page.
     */
    public static final DeferredHolder<Item, IsotopeItem> AMERICIUM_241 =
            isotope("americium_241", Isotope.AMERICIUM_241, Rarity.UNCOMMON, 64);
    /**
     * The only isotope registered with rare rarity.
     */
    public static final DeferredHolder<Item, IsotopeItem> TECHNETIUM_99M =
            isotope("technetium_99m", Isotope.TECHNETIUM_99M, Rarity.RARE, 16);

    /**
     * Stacks to 1; its state lives in the COW data component declared above.
     */
    public static final DeferredHolder<Item, TechnetiumGeneratorItem> TECHNETIUM_GENERATOR =
            AllNuclearItems.ITEMS.register("technetium_generator", () -> new TechnetiumGeneratorItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /**
     * An RTG pellet fuelled as RtgFuel.STRONTIUM, kept apart from the plain strontium-90 item and
     * stacking to 16.
     */
    public static final DeferredHolder<Item, RtgPelletItem> STRONTIUM_RTG_PELLET =
            AllNuclearItems.ITEMS.register("strontium_rtg_pellet", () -> new RtgPelletItem(
                    RtgFuel.STRONTIUM, new Item.Properties().stacksTo(16)));

    /**
     * A single-item tool with default rarity.
     */
    public static final DeferredHolder<Item, RadiographyCameraItem> RADIOGRAPHY_CAMERA =
            AllNuclearItems.ITEMS.register("radiography_camera", () -> new RadiographyCameraItem(
                    new Item.Properties().stacksTo(1)));

    /**
     * Also limited to one per stack.
     */
    public static final DeferredHolder<Item, MedicalIsotopeKitItem> MEDICAL_ISOTOPE_KIT =
            AllNuclearItems.ITEMS.register("medical_isotope_kit", () -> new MedicalIsotopeKitItem(
                    new Item.Properties().stacksTo(1)));

    // -- Block entities ---------------------------------------------------

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GammaIrradiatorBlockEntity>>
            GAMMA_IRRADIATOR_ENTITY = AllNuclearEntities.ENTITIES.register("gamma_irradiator",
                    () -> BlockEntityType.Builder.of(
                            (pos, state) -> new GammaIrradiatorBlockEntity(IsotopeRegistry.GAMMA_IRRADIATOR_ENTITY.get(), pos, state),
                            GAMMA_IRRADIATOR.get()).build(null));

    /**
     * The factory lambda calls get() on its own holder; that is valid because it runs only when a
     * block entity is created, after the holder is bound. build(null) registers the type with no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IrradiationChannelBlockEntity>>
            IRRADIATION_CHANNEL_ENTITY = AllNuclearEntities.ENTITIES.register("reactor_irradiation_channel",
                    () -> BlockEntityType.Builder.of(
                            (pos, state) -> new IrradiationChannelBlockEntity(IsotopeRegistry.IRRADIATION_CHANNEL_ENTITY.get(), pos, state),
                            IRRADIATION_CHANNEL.get()).build(null));

    /**
     * The constructor reference means SmokeDetectorBlockEntity looks up its own type instead of
     * receiving it from the factory.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SmokeDetectorBlockEntity>>
            SMOKE_DETECTOR_ENTITY = AllNuclearEntities.ENTITIES.register("smoke_detector",
                    () -> BlockEntityType.Builder.of(SmokeDetectorBlockEntity::new, SMOKE_DETECTOR.get())
                            .build(null));

    /**
     * The item is built inside the supplier, so it is constructed when the registry fires, with
     * the given rarity and maximum stack size.
     */
    private static DeferredHolder<Item, IsotopeItem> isotope(String id, Isotope isotope, Rarity rarity, int stack) {
        return AllNuclearItems.ITEMS.register(id,
                () -> new IsotopeItem(isotope, new Item.Properties().rarity(rarity).stacksTo(stack)));
    }

    /**
     * The block holder may be of any Block subtype, so one helper serves all three block items.
     */
    private static DeferredHolder<Item, BlockItem> blockItem(
            DeferredHolder<net.minecraft.world.level.block.Block, ? extends net.minecraft.world.level.block.Block> block,
            Rarity rarity) {
        // getId() is available before registration, so the item id is read at once and always
        // matches the block's path; the BlockItem itself is built later, when block.get() can
        // resolve.
        return AllNuclearItems.ITEMS.register(block.getId().getPath(),
                () -> new BlockItem(block.get(), new Item.Properties().rarity(rarity)));
    }

    /**
     * Called during setup with the mod bus; the two listeners go on the game bus instead.
     */
    public void register(IEventBus modEventBus) {
        // Attaches the effect register so TRACER gets registered; the shared registers used above
        // are not attached here.
        EFFECTS.register(modEventBus);
        // Isotopes receives every player tick event from here on.
        NeoForge.EVENT_BUS.addListener(Isotopes::onPlayerTick);
        // SterileFood is hooked into item tooltip events the same way.
        NeoForge.EVENT_BUS.addListener(SterileFood::onTooltip);
    }

    /**
     * Registers item-handler capabilities for the irradiator and the channel; the smoke detector
     * gets none.
     */
    @Override
    public void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every face, and a null side, gets the same sources()
        // handler.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, GAMMA_IRRADIATOR_ENTITY.get(),
                (be, side) -> be.sources());
        // Automation on any side reaches the channel through automation() rather than its other
        // inventories.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, IRRADIATION_CHANNEL_ENTITY.get(),
                (be, side) -> be.automation());
    }

    /**
     * The order of the accept calls is the order shown within each section; the parameters are not
     * read.
     */
    @Override
    public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, SectionedOutput output) {
        // Cobalt goes under materials, apart from the radioactive items.
        output.section(NuclearTabSection.MATERIALS);
        output.accept(COBALT_NUGGET.get());
        output.accept(COBALT_INGOT.get());

        // The rest of the subsystem's items follow under isotopes.
        output.section(NuclearTabSection.ISOTOPES);
        output.accept(COBALT_60.get());
        output.accept(STRONTIUM_90.get());
        output.accept(AMERICIUM_241.get());
        // The technetium generator is listed just before the technetium-99m item.
        output.accept(TECHNETIUM_GENERATOR.get());
        output.accept(TECHNETIUM_99M.get());
        output.accept(STRONTIUM_RTG_PELLET.get());
        // Block items come after the loose isotopes and the pellet.
        output.accept(IRRADIATION_CHANNEL_ITEM.get());
        output.accept(GAMMA_IRRADIATOR_ITEM.get());
        output.accept(SMOKE_DETECTOR_ITEM.get());
        // The two single-item tools close the section.
        output.accept(RADIOGRAPHY_CAMERA.get());
        output.accept(MEDICAL_ISOTOPE_KIT.get());
    }
}
