/*
 * Carries one page of radar track snapshots from server to client for an open radar menu, along
 * with sample, status, gravity and sensor fields. CODEC writes and reads the fields in one fixed
 * order. register wires it as a client-bound payload, and its handler hands it to the matching
 * RadarMenu on the client thread.
 */
package org.solbenex.create_nuclearindustry.missile.radar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RadarPayload(int menu,
        BlockPos pos,
        long sample,
        int status,
        boolean first,
        boolean last,
        float gravity,
        int sensors,
        List<RadarTrack.Snapshot> tracks)
        implements CustomPacketPayload {
    /**
     * Most snapshots one payload may hold; the decoder throws on any larger count, so senders must
     * split longer track lists across several payloads.
     */
    public static final int PAGE = 64;
    public static final Type<RadarPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(
                    "create_nuclearindustry",
                    "radar_tracks"));
    public static final StreamCodec<RegistryFriendlyByteBuf,
            RadarPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public RadarPayload decode(
                        RegistryFriendlyByteBuf b) {
                    int menu = b.readVarInt();
                    BlockPos pos = b.readBlockPos();
                    long sample = b.readLong();
                    int status = b.readVarInt();
                    boolean first = b.readBoolean();
                    boolean last = b.readBoolean();
                    float gravity = b.readFloat();
                    int sensors = b.readVarInt();
                    int size = b.readVarInt();
                    // Checking the count before allocating keeps a corrupt or oversized length
                    // from building a huge list.
                    if (size < 0 || size > PAGE)
                        throw new IllegalArgumentException(
                                "Radar page too large");
                    List<RadarTrack.Snapshot> tracks =
                            new ArrayList<>(size);
                    for (int i = 0; i < size; i++)
                        tracks.add(
                                RadarTrack.Snapshot.read(b));
                    // List.copyOf makes the decoded track list immutable.
                    return new RadarPayload(menu, pos,
                            sample, status, first, last,
                            gravity, sensors,
                            List.copyOf(tracks));
                }

                // Field order here must match decode exactly; adding a field means changing both
                // in step.
                @Override
                public void encode(
                        RegistryFriendlyByteBuf b,
                        RadarPayload p) {
                    b.writeVarInt(p.menu);
                    b.writeBlockPos(p.pos);
                    b.writeLong(p.sample);
                    b.writeVarInt(p.status);
                    b.writeBoolean(p.first);
                    b.writeBoolean(p.last);
                    b.writeFloat(p.gravity);
                    b.writeVarInt(p.sensors);
                    b.writeVarInt(p.tracks.size());
                    for (RadarTrack.Snapshot track :
                            p.tracks)
                        track.write(b);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Must be given the mod event bus; the handler is registered for the play phase and only
     * toward the client.
     */
    public static void register(IEventBus bus) {
        bus.addListener(
                RegisterPayloadHandlersEvent.class,
                e -> e.registrar("2")
                        .playToClient(TYPE, CODEC,
                                (payload, context)
                                        -> onTracks(payload, context)));
    }

    private static void onTracks(RadarPayload p,
                                  IPayloadContext ctx) {
        // Runs on the client main thread, not the network thread, because it touches the open
        // menu.
        ctx.enqueueWork(() -> {
            AbstractContainerMenu container =
                    ctx.player().containerMenu;
            // The payload is dropped unless the player still has this exact menu open for the same
            // block position, so a page meant for a closed or replaced screen is ignored.
            if (container instanceof RadarMenu m
                    && m.containerId == p.menu
                    && m.pos.equals(p.pos))
                m.accept(p);
        });
    }
}
