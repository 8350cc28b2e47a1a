// Stand-in for the host: Minecraft's operator entry (profile, level, bypass flag).
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

public class ServerOpListEntry {
	private final GameProfile user;
	private final int level;

	/**
	 * The bypass flag is dropped; Minecraft's entry keeps it and reports it.
	 */
	public ServerOpListEntry(GameProfile user, int level, boolean bypassesPlayerLimit) {
		this.user = user;
		this.level = level;
	}

	public GameProfile getUser() {
		return user;
	}

	public int getLevel() {
		return level;
	}
}
