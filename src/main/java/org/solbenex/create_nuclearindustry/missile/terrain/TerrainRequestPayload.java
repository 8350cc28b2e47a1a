/*
 * Carries a client's request to survey terrain tiles around a centre position, and registers
 * handlers for both directions under payload version "1". Requests run TerrainSurvey.request on
 * the server's main thread; tiles sent back are handed to ClientTerrainHook.handle on the client's
 * main thread. register must be called before the payload registration event fires.
 */
package org.solbenex.create_nuclearindustry.missile.terrain;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Client asks the server to survey a set of tiles around a launch-pad centre.
 * Also registers the server-to-client tile payload.
 */
public record TerrainRequestPayload(BlockPos centre, List<Long> keys) implements CustomPacketPayload {
	/** Largest key list the codec accepts. */
	public static final int MAX = 16;

	public static final Type<TerrainRequestPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "terrain_request"));

	/**
	 * Keys travel as variable-length longs, and the list codec rejects lists longer than MAX.
	 */
	public static final StreamCodec<ByteBuf, TerrainRequestPayload> STREAM_CODEC = StreamCodec.composite(
			BlockPos.STREAM_CODEC, TerrainRequestPayload::centre,
			ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list(MAX)), TerrainRequestPayload::keys,
			TerrainRequestPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void register(IEventBus bus) {
		bus.addListener(RegisterPayloadHandlersEvent.class, event -> {
			PayloadRegistrar registrar = event.registrar("1");
			// enqueueWork moves the survey off the network thread onto the main thread; requests
			// whose sender is not a ServerPlayer are dropped.
			registrar.playToServer(TYPE, STREAM_CODEC, (payload, ctx) -> ctx.enqueueWork(() -> {
				if (ctx.player() instanceof ServerPlayer player) {
					TerrainSurvey.request(player, payload.centre(), payload.keys());
				}
			}));
			registrar.playToClient(TerrainTilePayload.TYPE, TerrainTilePayload.STREAM_CODEC,
					(payload, ctx) -> ctx.enqueueWork(() -> ClientTerrainHook.handle(payload)));
		});
	}
}
