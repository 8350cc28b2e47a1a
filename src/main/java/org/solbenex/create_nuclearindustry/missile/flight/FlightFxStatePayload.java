/*
 * Bundles the visual states of up to MAX_FLIGHTS live flights, with the game time and gravity they
 * belong to, into one server-to-client packet. The composite STREAM_CODEC writes gameTime, then
 * gravity, then the state list, and rebuilds the record through its canonical constructor in that
 * same order.
 */
package org.solbenex.create_nuclearindustry.missile.flight;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The visual state of the live flights, at most {@link #MAX_FLIGHTS} of them, with the game
 * time and gravity it belongs to.
 */
public record FlightFxStatePayload(
        long gameTime,
        float gravity,
        List<FlightFxState> states

) implements CustomPacketPayload {

    public static final int MAX_FLIGHTS = 64;

    public static final Type<FlightFxStatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "flight_fx_state"));

    /**
     * ByteBufCodecs.list(MAX_FLIGHTS) rejects a list longer than 64 on both encode and decode, so
     * senders must trim to 64 states. gameTime is written as a variable-length long.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FlightFxStatePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG, FlightFxStatePayload::gameTime,
                    ByteBufCodecs.FLOAT, FlightFxStatePayload::gravity,
                    FlightFxState.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_FLIGHTS)), FlightFxStatePayload::states,
                    FlightFxStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
