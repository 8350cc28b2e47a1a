/*
 * Carries a new link code for a ground station from client to server. apply accepts it only when
 * the sender's open menu is a GroundStationMenu at the same position that is still valid.
 * ServerPayloadGuard must also accept the player, and a station block entity must stand there. If
 * all hold, apply stores the code through setCode and returns true; otherwise it returns false.
 */
package org.solbenex.create_nuclearindustry.missile.orbit;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * Client-to-server code entry for a ground station; applied only while the
 * player has that station's menu open and passes the payload guard.
 */
public record GroundStationConfigurePayload(BlockPos pos, String code) implements CustomPacketPayload {

    public static final Type<GroundStationConfigurePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "ground_station_configure"));

    /**
     * The code is read as UTF-8 with a 16-character cap, so a longer string fails decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GroundStationConfigurePayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, GroundStationConfigurePayload::pos,
            ByteBufCodecs.stringUtf8(16), GroundStationConfigurePayload::code,
            GroundStationConfigurePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static boolean apply(ServerPlayer player, GroundStationConfigurePayload payload) {
        if (!(player.containerMenu instanceof GroundStationMenu menu)
                || !menu.pos.equals(payload.pos)
                || !menu.stillValid(player)
                || !ServerPayloadGuard.check(player, payload.pos)
                || !(player.level().getBlockEntity(payload.pos) instanceof GroundStationBlockEntity station)) return false;
        // The raw text goes to setCode, which sanitizes it before storing and syncing.
        station.setCode(payload.code);
        return true;
    }

}
