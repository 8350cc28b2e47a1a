package org.solbenex.create_nuclearindustry.missile.flight;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

/** One live flight's visual state: where it is, how it is pointed, what it is. */
public record FlightFxState(
        UUID id,
        double x, double y, double z,
        float vx, float vy, float vz,
        byte phase,
        byte stage,      // active booster stage
        byte flags,      // bits below
        float heading,   // missile yaw
        @Nullable RocketShape shape // null for flights without a dynamic shape

) {
    public static final int BURNING = 1;
    public static final int RISING = 2;
    public static final int NUCLEAR_WARHEAD = 4;
    public static final int PUPPET = 8;
    /**
     * Flags travel as one signed byte, so 128 is the highest bit that fits; SATELLITE reads back
     * negative unless masked with 0xFF.
     */
    public static final int BURNED_OUT = 16; // the stage that just left was the last one: the vehicle coasts bare
    public static final int INTERCEPTOR = 32; // a defense interceptor
    public static final int CANISTER = 64; // a battery counter-missile still inside its launch canister
    public static final int SATELLITE = 128; // carries a payload that the upper stage will insert into its orbit

    public static final StreamCodec<ByteBuf, FlightFxState> STREAM_CODEC =
            StreamCodec.of(FlightFxState::write, FlightFxState::read);

    private static final StreamCodec<ByteBuf, Optional<RocketShape>> SHAPE =
            ByteBufCodecs.optional(RocketShapeCodec.STREAM_CODEC);

    /**
     * True if any bit of the given mask is set, not all of them; test combined masks with an
     * equality check instead.
     */
    public boolean has(int bit) {
        return (flags & bit) != 0;
    }

    /**
     * Must mirror read field for field. The shape goes last as an Optional, so a null shape costs
     * only a presence marker.
     */
    private static void write(ByteBuf b, FlightFxState s) {
        UUIDUtil.STREAM_CODEC.encode(b, s.id);
        b.writeDouble(s.x).writeDouble(s.y).writeDouble(s.z);
        b.writeFloat(s.vx).writeFloat(s.vy).writeFloat(s.vz);
        b.writeByte(s.phase);
        b.writeByte(s.stage);
        b.writeByte(s.flags);
        b.writeFloat(s.heading);
        SHAPE.encode(b, Optional.ofNullable(s.shape));
    }

    /**
     * A flight without a dynamic shape decodes back to null, matching the nullable record
     * component.
     */
    private static FlightFxState read(ByteBuf b) {
        return new FlightFxState(UUIDUtil.STREAM_CODEC.decode(b),
                b.readDouble(), b.readDouble(), b.readDouble(),
                b.readFloat(), b.readFloat(), b.readFloat(),
                b.readByte(), b.readByte(), b.readByte(),
                b.readFloat(),
                SHAPE.decode(b).orElse(null));
    }

    public @Nullable RocketShape shape() {
        return shape;
    }
}
