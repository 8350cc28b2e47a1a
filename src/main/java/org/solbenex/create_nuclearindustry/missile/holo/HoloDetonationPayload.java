/*
 * Carries one detonation's position and blast radius to clients for the holo table display. The
 * codec writes the three coordinates as doubles and the radius as a VarInt, in component order.
 */
package org.solbenex.create_nuclearindustry.missile.holo;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A detonation for the holo table display: position and blast radius. */
public record HoloDetonationPayload(double x, double y, double z, int radius) implements CustomPacketPayload {

    /**
     * Packet id under the mod namespace; clients must register the same id for this codec.
     */
    public static final CustomPacketPayload.Type<HoloDetonationPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "holo_detonation"));
    /**
     * Field order here must match the constructor order in the last argument, or values land in
     * the wrong components.
     */
    public static final StreamCodec<ByteBuf, HoloDetonationPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, HoloDetonationPayload::x,
            ByteBufCodecs.DOUBLE, HoloDetonationPayload::y,
            ByteBufCodecs.DOUBLE, HoloDetonationPayload::z,
            ByteBufCodecs.VAR_INT, HoloDetonationPayload::radius,
            HoloDetonationPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
