// Stand-in for the host: Minecraft's PlayerList (the players on the server and the operators).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
	private final List<ServerPlayer> players = new ArrayList<>();
	private final ServerOpList ops = new ServerOpList();

	/**
	 * The server is not kept here, while Minecraft's PlayerList stores it.
	 */
	public PlayerList(MinecraftServer server) {
	}

	/** Adds a player to the list, gives it its connection and adds it to its level, then posts PlayerLoggedInEvent (EventHooks.firePlayerLoggedIn). */
	public void placeNewPlayer(ServerPlayer player) {
		synchronized (players) {
			players.add(player);
		}
		player.connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(player);
		player.serverLevel().addFreshEntity(player);
		net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(player));
	}

	/** Posts PlayerLoggedOutEvent (EventHooks.firePlayerLoggedOut), then takes the player off the list and out of its level. */
	public void remove(ServerPlayer player) {
		net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player));
		synchronized (players) {
			players.remove(player);
		}
		player.serverLevel().removeEntity(player);
	}

	/**
	 * Returns a copy made under the lock, unlike Minecraft, whose getPlayers() returns its live
	 * list, so players added or removed later do not show in it.
	 */
	public List<ServerPlayer> getPlayers() {
		synchronized (players) {
			return new ArrayList<>(players);
		}
	}

	public ServerPlayer getPlayer(UUID uuid) {
		for (ServerPlayer p : getPlayers()) if (p.getUUID().equals(uuid)) return p;
		return null;
	}

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer p : getPlayers()) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
		return null;
	}

	public ServerOpList getOps() {
		return ops;
	}
}
