// Stand-in for the host: Minecraft's PlayerList (the players on the server and the operators).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final ServerOpList ops = new ServerOpList();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public MinecraftServer getServer() {
		return server;
	}

	/** Adds a player to the list and to its level. */
	public void placeNewPlayer(ServerPlayer player) {
		synchronized (players) {
			players.add(player);
		}
		player.serverLevel().addFreshEntity(player);
	}

	public void remove(ServerPlayer player) {
		synchronized (players) {
			players.remove(player);
		}
		player.serverLevel().removeEntity(player);
	}

	public List<ServerPlayer> getPlayers() {
		synchronized (players) {
			return new ArrayList<>(players);
		}
	}

	public int getPlayerCount() {
		synchronized (players) {
			return players.size();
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

	public boolean isOp(com.mojang.authlib.GameProfile profile) {
		return ops.get(profile) != null;
	}

	public void broadcastSystemMessage(net.minecraft.network.chat.Component message, boolean overlay) {
		for (ServerPlayer p : getPlayers()) p.sendSystemMessage(message);
	}
}
