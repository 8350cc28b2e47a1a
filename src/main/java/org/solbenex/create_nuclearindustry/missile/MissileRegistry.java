/*
 * Registers the missile blocks, items, entity types and menu in static holders, and gives the mod
 * one feature object whose three hooks pass the mod event bus, the capability event and the
 * creative-tab output on to the radar, silo, rocket, hologram, defense and orbit sub-registries.
 * The holders' suppliers run only when their registries fire, so the suppliers for the launch
 * pad's item and block entity can call LAUNCH_PAD.get() once the block registry has been filled.
 * Flight tracking and effects hook into the game event bus rather than the mod bus.
 */
package org.solbenex.create_nuclearindustry.missile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.missile.block.LaunchPadBlock;
import org.solbenex.create_nuclearindustry.missile.blockentity.LaunchPadBlockEntity;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.entity.MissileEntity;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxBroadcaster;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxNetwork;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.gui.LaunchPadMenu;
import org.solbenex.create_nuclearindustry.missile.holo.HoloRegistry;
import org.solbenex.create_nuclearindustry.missile.item.TargetDesignatorItem;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainRequestPayload;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainSurvey;

/** Registers the launch pad, the missile items, entities and menu, and wires up the missile sub-registries. */
public final class MissileRegistry implements NuclearFeature {

    /**
     * The only instance, since the constructor is private; the mod hands it to its feature list to
     * get the hooks below called.
     */
    public static final MissileRegistry INSTANCE = new MissileRegistry();

    /**
     * Hardness 4 and blast resistance 12. noOcclusion keeps the pad from hiding the faces of
     * neighbouring blocks, as its model does not fill the whole cube.
     */
    public static final DeferredHolder<Block, LaunchPadBlock> LAUNCH_PAD = AllNuclearBlocks.BLOCKS.register(
            "launch_pad",
            () -> new LaunchPadBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(4.0f, 12.0f)
                            .noOcclusion()));

    /**
     * Looks the block up inside the supplier, so it runs only after the block registry has been
     * filled.
     */
    public static final DeferredHolder<Item, BlockItem> LAUNCH_PAD_ITEM = AllNuclearItems.ITEMS.register(
            "launch_pad",
            () -> new BlockItem(LAUNCH_PAD.get(), new Item.Properties()));

    /** A missile item, stacking to 16. */
    public static final DeferredHolder<Item, Item> MISSILE_ITEM = AllNuclearItems.ITEMS.register(
            "missile",
            () -> new Item(new Item.Properties().stacksTo(16)));

    /** The handheld target designator. */
    public static final DeferredHolder<Item, TargetDesignatorItem> TARGET_DESIGNATOR = AllNuclearItems.ITEMS.register(
            "target_designator",
            () -> new TargetDesignatorItem(new Item.Properties().stacksTo(1)));

    /**
     * The launch pad block is the only block that may carry this block entity. build(null) passes
     * no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LaunchPadBlockEntity>> LAUNCH_PAD_ENTITY =
            AllNuclearEntities.ENTITIES.register("launch_pad", () -> BlockEntityType.Builder
                    .of(LaunchPadBlockEntity::new, LAUNCH_PAD.get())
                    .build(null));

    /**
     * A hitbox 0.6 blocks wide and 2 tall. The client tracking range is in chunks, so 16 covers
     * 256 blocks, the same as the default showDistance. An update interval of 1 sends the
     * missile's position every tick, so fast flight looks smooth.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MissileEntity>> MISSILE =
            AllNuclearEntities.ENTITY_TYPES.register("missile", () -> EntityType.Builder
                    .<MissileEntity>of(MissileEntity::new, MobCategory.MISC)
                    .sized(0.6f, 2.0f)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build("missile"));

    /**
     * IMenuTypeExtension lets the client build the menu from extra data the server writes into the
     * open-menu packet, read back by fromNetwork.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<LaunchPadMenu>> LAUNCH_PAD_MENU =
            AllNuclearGUIs.MENUS.register("launch_pad", () -> IMenuTypeExtension.create(LaunchPadMenu::fromNetwork));

    private MissileRegistry() {
    }

    /**
     * Runs once with the mod bus. Only the two listeners go on the game bus; the sub-registries
     * get the mod bus to add their own registers and payloads.
     */
    @Override
    public void register(IEventBus modEventBus) {
        // Advances missiles in flight on each level tick, whether or not any entity or chunk for
        // them is loaded.
        NeoForge.EVENT_BUS.addListener(FlightTracker::onLevelTick);
        NeoForge.EVENT_BUS.addListener(FlightFxBroadcaster::onDimensionChange);
        FlightFxNetwork.register(modEventBus);
        SiloRegistry.register(modEventBus);
        RadarRegistry.register(modEventBus);
        RocketRegistry.register(modEventBus);
        TerrainRequestPayload.register(modEventBus);
        // Takes no bus, unlike the other sub-registries.
        TerrainSurvey.register();
        HoloRegistry.register(modEventBus);
        DefenseRegistry.register(modEventBus);
        OrbitRegistry.register(modEventBus);
    }

    /**
     * Only the silo and defense registries expose capabilities.
     */
    @Override
    public void registerCapabilities(RegisterCapabilitiesEvent event) {
        SiloRegistry.registerCapabilities(event);
        DefenseRegistry.registerCapabilities(event);
    }

    @Override
    public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, SectionedOutput output) {
        // Sets the WEAPONS section first, so every entry accepted after it, the sub-registries'
        // own included, lands in that section.
        output.section(NuclearTabSection.WEAPONS);
        SiloRegistry.fillCreativeTab(output);
        RadarRegistry.fillCreativeTab(output);
        HoloRegistry.fillCreativeTab(output);
        DefenseRegistry.fillCreativeTab(output);
        OrbitRegistry.fillCreativeTab(output);
        // The launch pad and missile items are not added to the tab here; only the designator is.
        output.accept(TARGET_DESIGNATOR.get());
    }
}
