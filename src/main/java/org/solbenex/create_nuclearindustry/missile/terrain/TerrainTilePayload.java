/*
 * Wraps one tile's key and bytes, as built by TerrainSurvey.send, in a packet whose codec writes
 * the key as a var-long and then the byte array, which is capped at TerrainTile.BYTES when read.
 */
package org.solbenex.create_nuclearindustry.missile.terrain;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * One terrain tile, sent from the server to a client.
 */
public record TerrainTilePayload(long key, byte[] data) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TerrainTilePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "terrain_tile"));

    /**
     * Keys for levels above zero set bits at position 60 and up, so their var-long encoding runs
     * near full length instead of staying short.
     */
    public static final StreamCodec<ByteBuf, TerrainTilePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, TerrainTilePayload::key,
            ByteBufCodecs.byteArray(TerrainTile.BYTES), TerrainTilePayload::data,
            TerrainTilePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
