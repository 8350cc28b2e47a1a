// Stand-in for the host: Minecraft's ServerPlayerGameMode (the game mode of a server player).
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
	private final ServerPlayer player;

	public ServerPlayerGameMode(ServerPlayer player) {
		this.player = player;
	}

	public GameType getGameModeForPlayer() {
		return player.gameMode();
	}
}
