/*
 * Carries one discrete flight moment from the server to clients: a UUID, three single bytes for
 * event, stage and flags, a double position and a float velocity. The private write and read
 * methods are joined into STREAM_CODEC and must handle the fields in the same order, since nothing
 * on the wire marks where one field ends. On the receiving side, fxEvent turns the raw event byte
 * into a FlightFxEvent.
 */
package org.solbenex.create_nuclearindustry.missile.flight;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A discrete flight moment, such as a stage separation or an orbit insertion.
 */
public record FlightFxEventPayload(
        UUID id,
        byte event,
        byte stage,
        byte flags,
        double x, double y, double z,
        float vx, float vy, float vz

) implements CustomPacketPayload {

    public static final Type<FlightFxEventPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "flight_fx_event"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FlightFxEventPayload> STREAM_CODEC =
            StreamCodec.of(FlightFxEventPayload::write, FlightFxEventPayload::read);

    /**
     * Each writeByte keeps only the low 8 bits, so a flags value of 0x80 goes out as one byte and
     * comes back as (byte) -128. Readers mask with 0xFF to test the top bit.
     */
    private static void write(ByteBuf b, FlightFxEventPayload p) {
        UUIDUtil.STREAM_CODEC.encode(b, p.id);
        b.writeByte(p.event);
        b.writeByte(p.stage);
        b.writeByte(p.flags);
        b.writeDouble(p.x).writeDouble(p.y).writeDouble(p.z);
        b.writeFloat(p.vx).writeFloat(p.vy).writeFloat(p.vz);
    }

    private static FlightFxEventPayload read(ByteBuf b) {
        return new FlightFxEventPayload(UUIDUtil.STREAM_CODEC.decode(b),
                b.readByte(), b.readByte(), b.readByte(),
                b.readDouble(), b.readDouble(), b.readDouble(),
                b.readFloat(), b.readFloat(), b.readFloat());
    }

    public FlightFxEvent fxEvent() {
        return FlightFxEvent.byId(event);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
