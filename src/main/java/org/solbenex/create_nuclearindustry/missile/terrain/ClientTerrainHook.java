package org.solbenex.create_nuclearindustry.missile.terrain;

import java.util.function.Consumer;

/**
 * Client-side delivery point for {@link TerrainTilePayload}. Received tiles are
 * passed to whatever consumer is installed; by default they are dropped.
 */
public final class ClientTerrainHook {
	/**
	 * Drops tiles until a client consumer is installed.
	 */
	private static Consumer<TerrainTilePayload> handler = payload -> {
	};

	private ClientTerrainHook() {
	}

	/** Sets the consumer that receives tiles; a no-op consumer removes the sink. */
	public static void install(Consumer<TerrainTilePayload> handler) {
		// Replaces any previous consumer; only one sink is active at a time.
		ClientTerrainHook.handler = handler;
	}

	static void handle(TerrainTilePayload payload) {
		handler.accept(payload);
	}
}
