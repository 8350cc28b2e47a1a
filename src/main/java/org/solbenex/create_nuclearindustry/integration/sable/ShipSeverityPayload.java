/*
 * Carries one ship's reactor severity from the server to nearby clients. On the server, send
 * builds a payload from the ship's UUID and the severity narrowed to a byte, then sends it to each
 * player in the level within 128 blocks of the centre of the ship's world bounds. On the client,
 * the handler installed by register queues the pair onto the main thread, where ShipSeverities
 * stores it.
 */
package org.solbenex.create_nuclearindustry.integration.sable;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.solbenex.create_nuclearindustry.integration.sable.client.ShipSeverities;

/**
 * One ship's reactor severity, server to client, keyed by the ship UUID.
 *
 * <p>One byte, sent only to players within {@value #RANGE} blocks of the
 * ship's centre.
 */
public record ShipSeverityPayload(UUID ship, byte severity) implements CustomPacketPayload {

    /** Blocks from the ship's centre. */
    private static final double RANGE = 128.0;

    /**
     * Channel id that the handler registered in register and each outgoing packet must share.
     */
    public static final Type<ShipSeverityPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "ship_severity"));

    /**
     * Encodes the UUID first and the byte second; decoding reads them in that same order and
     * passes them to the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShipSeverityPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, ShipSeverityPayload::ship,
                    ByteBufCodecs.BYTE, ShipSeverityPayload::severity,
                    ShipSeverityPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(IEventBus modEventBus) {
        // Registered under protocol version "1" for the play phase, client-bound only; enqueueWork
        // defers the ShipSeverities update to the client main thread.
        modEventBus.addListener(RegisterPayloadHandlersEvent.class,
                e -> e.registrar("1").playToClient(
                        TYPE,
                        STREAM_CODEC,
                        (ShipSeverityPayload payload, IPayloadContext ctx) -> ctx.enqueueWork(() -> ShipSeverities.set(payload.ship(), payload.severity()))
                ));
    }

    static void send(ServerLevel level, ShipSpace.Ship ship, int severity) {
        // Distance is measured from the centre of the world-space bounds, so it follows where the
        // ship currently is rather than its local frame.
        var centre = ship.worldBounds().getCenter();
        // The cast keeps only the low 8 bits, so a severity of 200 arrives as -56, which
        // ShipSeverities.set treats as zero and removes.
        var packet = new ShipSeverityPayload(ship.id(), (byte) severity);
        for (ServerPlayer player : level.players())
            if (player.distanceToSqr(centre) <= RANGE * RANGE)
                PacketDistributor.sendToPlayer(player, packet);
    }
}
