// Stand-in for the host: Minecraft's server side of a player's connection (packets sent are kept).
package net.minecraft.server.network;


import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {

	public ServerGamePacketListenerImpl(ServerPlayer player) {
	}
}
