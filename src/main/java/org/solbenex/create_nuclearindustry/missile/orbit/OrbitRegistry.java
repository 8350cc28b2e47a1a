/*
 * Registers the orbit content with the mod's deferred registers: the ground station block, its
 * item and block entity type, two satellite items, a part-built assembly item and the station's
 * menu type. The static holders are created when this class is first loaded. register() adds the
 * handlers for two payloads: a configure packet from client to server and a satellite sync packet
 * from server to client. It also hooks four SatelliteTracker listeners onto the game event bus.
 * The client handler forwards each sync packet to clientSync, which client code can replace.
 */
package org.solbenex.create_nuclearindustry.missile.orbit;

import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;

/**
 * Ground stations, satellites, their GUI and their network.
 */
public final class OrbitRegistry {
    private OrbitRegistry() {}

    /**
     * Hardness 4 and blast resistance 12. noOcclusion stops the block hiding its neighbours'
     * faces, and it drops only when broken with the correct tool.
     */
    public static final DeferredHolder<Block, GroundStationBlock> GROUND_STATION =
        AllNuclearBlocks.BLOCKS.register("ground_station", () -> new GroundStationBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(4.0F, 12.0F)
                .noOcclusion().requiresCorrectToolForDrops()));

    /**
     * The supplier reads GROUND_STATION only when the item is built, which happens after blocks
     * are registered, so the block exists by then.
     */
    public static final DeferredHolder<Item, BlockItem> GROUND_STATION_ITEM =
        AllNuclearItems.ITEMS.register("ground_station",
            () -> new BlockItem(GROUND_STATION.get(), new Item.Properties()));

    /**
     * build(null) gives the block entity type no data-fixer type. It is valid only on the ground
     * station block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GroundStationBlockEntity>> STATION_ENTITY =
        AllNuclearEntities.ENTITIES.register("ground_station",
            () -> BlockEntityType.Builder.of(GroundStationBlockEntity::new, GROUND_STATION.get()).build(null));

    /**
     * Each satellite item stacks to 1 and carries the kind it provides.
     */
    public static final DeferredHolder<Item, SatelliteItem> EARLY_WARNING_SATELLITE =
        AllNuclearItems.ITEMS.register("early_warning_satellite", () -> new SatelliteItem(
            SatelliteKind.EARLY_WARNING, new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, SatelliteItem> COMMS_SATELLITE =
        AllNuclearItems.ITEMS.register("comms_satellite", () -> new SatelliteItem(
            SatelliteKind.COMMS, new Item.Properties().stacksTo(1)));

    /** The item-in-progress of a satellite's sequenced assembly. */
    public static final DeferredHolder<Item, SequencedAssemblyItem> INCOMPLETE_SATELLITE =
        AllNuclearItems.ITEMS.register("incomplete_satellite",
            () -> new SequencedAssemblyItem(new Item.Properties().stacksTo(1)));

    /**
     * fromNetwork builds the client's copy of the menu from the extra data the server sends when
     * the menu opens.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GroundStationMenu>> MENU =
        AllNuclearGUIs.MENUS.register("ground_station",
            () -> IMenuTypeExtension.create(GroundStationMenu::fromNetwork));

    /** Client-side hand-off for a sync packet; does nothing until replaced. */
    public static Consumer<OrbitSyncPayload> clientSync = p -> {};

    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterPayloadHandlersEvent.class, e -> {
            // The version string must match on both sides for these payloads to be exchanged.
            PayloadRegistrar registrar = e.registrar("1");
            registrar.playToServer(GroundStationConfigurePayload.TYPE, GroundStationConfigurePayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    // A sender that is not a ServerPlayer is ignored.
                    if (ctx.player() instanceof ServerPlayer player) {
                        GroundStationConfigurePayload.apply(player, payload);
                    }
                }));
            registrar.playToClient(OrbitSyncPayload.TYPE, OrbitSyncPayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> OrbitRegistry.clientSync.accept(payload)));
        });
        // These four listeners go on the game event bus, not on the mod bus passed in.
        NeoForge.EVENT_BUS.addListener(SatelliteTracker::onLevelTick);
        NeoForge.EVENT_BUS.addListener(SatelliteTracker::onLogin);
        NeoForge.EVENT_BUS.addListener(SatelliteTracker::onDimensionChange);
        NeoForge.EVENT_BUS.addListener(SatelliteTracker::onRespawn);
    }

    /** Adds the station and satellite items to the creative tab. */
    public static void fillCreativeTab(SectionedOutput output) {
        // Items appear in the creative tab in the order they are accepted.
        output.accept(GROUND_STATION_ITEM.get());
        output.accept(EARLY_WARNING_SATELLITE.get());
        output.accept(COMMS_SATELLITE.get());
    }
}
