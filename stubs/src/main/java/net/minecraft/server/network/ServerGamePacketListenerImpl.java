// Stand-in for the host: Minecraft's server side of a player's connection (packets sent are kept).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
	public final ServerPlayer player;
	/** What was sent to this player, oldest first. */
	public final List<Object> sent = new ArrayList<>();

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.player = player;
	}

	public void send(Object packet) {
		sent.add(packet);
	}
}
