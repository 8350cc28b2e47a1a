/*
 * Carries a list of satellites from server to client. The compact constructor keeps only the first
 * MAX entries and copies them into an unmodifiable list, so every payload, whether built for
 * sending or decoded, is bounded and immutable. The codec writes a VarInt count followed by each
 * satellite's own encoding, and reading checks that count before reading any entries.
 */
package org.solbenex.create_nuclearindustry.missile.orbit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A snapshot of satellites sent to clients, capped at MAX entries.
 */
public record OrbitSyncPayload(List<Satellite> satellites) implements CustomPacketPayload {
    /**
     * Also the limit the decoder enforces, so sender and receiver agree on it.
     */
    public static final int MAX = 128;

    public static final Type<OrbitSyncPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "orbit_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OrbitSyncPayload> CODEC = StreamCodec.of(
        OrbitSyncPayload::write, OrbitSyncPayload::read);

    public OrbitSyncPayload {
        // With 200 satellites, the first 128 are kept and the other 72 are silently dropped.
        satellites = List.copyOf(satellites.size() > MAX ? satellites.subList(0, MAX) : satellites);
    }

    private static void write(RegistryFriendlyByteBuf buf, OrbitSyncPayload payload) {
        buf.writeVarInt(payload.satellites.size());
        for (Satellite satellite : payload.satellites) satellite.write(buf);
    }

    private static OrbitSyncPayload read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        // A negative count or one over MAX is rejected before it is used to size the list.
        if (count < 0 || count > MAX) throw new IllegalArgumentException("Too many satellites");
        List<Satellite> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) list.add(Satellite.read(buf));
        return new OrbitSyncPayload(list);
    }

    /** Sends a snapshot to every player in the level. */
    public static void send(ServerLevel level, List<Satellite> satellites) {
        OrbitSyncPayload payload = new OrbitSyncPayload(satellites);
        // level.players() covers only the players in this one level, so other dimensions get
        // nothing.
        for (ServerPlayer player : level.players()) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /** Sends a snapshot to one player only. */
    public static void send(ServerPlayer player, List<Satellite> satellites) {
        PacketDistributor.sendToPlayer(player, new OrbitSyncPayload(satellites));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
