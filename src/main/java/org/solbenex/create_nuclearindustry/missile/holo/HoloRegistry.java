/*
 * Registers the holo table's block, item, block-entity type and menu through the mod's deferred
 * registers, wires its three network payloads, and relays nuclear detonations to players near a
 * loaded table. The holders are created when the class initialises, and calling register(modBus)
 * attaches the payload handlers and the detonation listener. Client-bound payloads are handed to
 * the two swappable consumer fields, which start as no-ops, so client code must assign them before
 * any payload can have an effect.
 */
package org.solbenex.create_nuclearindustry.missile.holo;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;

/**
 * Holo table: one item, one block, one entity type and one menu — the
 * multiblock never exists as 9 registered blocks. Its network payloads are
 * registered here; detonations are forwarded to players near a loaded table.
 */
public final class HoloRegistry {

    private HoloRegistry() {}

    /**
     * Hardness 3, blast resistance 6; noOcclusion because the shapes are shorter than a full cube,
     * and every state emits light level 6.
     */
    public static final DeferredHolder<Block, HoloTableBlock> TABLE =
            AllNuclearBlocks.BLOCKS.register("holo_table", () -> new HoloTableBlock(
                    BlockBehaviour.Properties.of().strength(3.0f, 6.0f).noOcclusion()
                            .lightLevel(state -> 6)));

    /**
     * TABLE.get() is called inside the supplier, so the block is resolved only when the item
     * itself is built.
     */
    public static final DeferredHolder<Item, BlockItem> ITEM =
            AllNuclearItems.ITEMS.register("holo_table",
                    () -> new BlockItem(TABLE.get(), new Item.Properties()));

    /**
     * TABLE is the only valid block, but HoloTableBlock creates an entity only for the CENTER
     * state.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HoloTableBlockEntity>> ENTITY =
            AllNuclearEntities.ENTITIES.register("holo_table",
                    () -> BlockEntityType.Builder.of(HoloTableBlockEntity::new, TABLE.get()).build(null));

    /**
     * The client builds its menu from the extra buffer through fromNetwork, which reads the centre
     * position written when the menu is opened.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<HoloTableMenu>> MENU =
            AllNuclearGUIs.MENUS.register("holo_table", () -> IMenuTypeExtension.create(HoloTableMenu::fromNetwork));

    /**
     * Both handlers do nothing until replaced, so a payload that arrives earlier is silently
     * discarded.
     */
    public static Consumer<HoloTracksPayload> clientTracks = p -> {};
    public static Consumer<HoloDetonationPayload> clientDetonation = p -> {};

    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterPayloadHandlersEvent.class, e -> {
            // "1" is the payload protocol version both sides must agree on.
            PayloadRegistrar r = e.registrar("1");
            // enqueueWork moves handling from the network thread onto the main thread before the
            // client consumer runs.
            r.playToClient(HoloTracksPayload.TYPE, HoloTracksPayload.CODEC,
                    (payload, ctx) -> ctx.enqueueWork(() -> clientTracks.accept(payload)));
            r.playToClient(HoloDetonationPayload.TYPE, HoloDetonationPayload.CODEC,
                    (payload, ctx) -> ctx.enqueueWork(() -> clientDetonation.accept(payload)));
            // Commands from a sender that is not a ServerPlayer are dropped without any reply.
            r.playToServer(HoloCommandPayload.TYPE, HoloCommandPayload.CODEC,
                    (payload, ctx) -> ctx.enqueueWork(() -> {
                        if (ctx.player() instanceof ServerPlayer sp) {
                            HoloCommandPayload.handle(sp, payload);
                        }
                    }));
        });

        // Detonations are listened for on the game event bus, not on the mod bus given to
        // register.
        NeoForge.EVENT_BUS.addListener(NuclearDetonationEvent.class, HoloRegistry::onDetonation);
    }

    /** Tells every player within 32 blocks of a loaded table on the
     * detonating level, once each. */
    private static void onDetonation(NuclearDetonationEvent event) {
        // Remembers who has been sent the payload, so a player near several tables still gets a
        // single packet.
        Set<ServerPlayer> told = new HashSet<>();
        // Built once and shared by every send.
        HoloDetonationPayload payload = new HoloDetonationPayload(
                event.getCenter().x, event.getCenter().y, event.getCenter().z, event.getRadius());
        // Only tables and players of the detonating level are considered.
        for (HoloTableBlockEntity table : HoloTableBlockEntity.loaded(event.getLevel())) {
            for (ServerPlayer player : event.getLevel().players()) {
                // Squared distance against 32*32 = 1024 avoids a square root; the distance test
                // comes first, so told.add only records players who are actually in range.
                if (player.distanceToSqr(table.getBlockPos().getCenter()) <= 32.0 * 32.0 && told.add(player)) {
                    PacketDistributor.sendToPlayer(player, payload);
                }
            }
        }
    }

    /**
     * The table appears in the creative tab only as its single item.
     */
    public static void fillCreativeTab(SectionedOutput output) {
        output.accept(ITEM.get());
    }
}
