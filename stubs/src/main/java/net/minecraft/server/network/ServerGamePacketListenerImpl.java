// Stand-in for the host: Minecraft's server side of a player's connection.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
	/**
	 * The player is ignored, while Minecraft's listener keeps it.
	 */
	public ServerGamePacketListenerImpl(ServerPlayer player) {
	}
}
