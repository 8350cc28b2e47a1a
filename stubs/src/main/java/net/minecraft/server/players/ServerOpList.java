// Stand-in for the host: Minecraft's operator list, by profile id.
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class ServerOpList {
	private final Map<UUID, ServerOpListEntry> entries = new LinkedHashMap<>();

	/**
	 * Entries live only in memory; Minecraft's list also saves its file on every add and remove.
	 */
	public synchronized void add(ServerOpListEntry entry) {
		entries.put(entry.getUser().getId(), entry);
	}

	public synchronized void remove(GameProfile profile) {
		entries.remove(profile.getId());
	}

	public synchronized ServerOpListEntry get(GameProfile profile) {
		return entries.get(profile.getId());
	}
}
