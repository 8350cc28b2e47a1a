// Stand-in for the host: Minecraft's ServerPlayer (a player on the server).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	public final MinecraftServer server;
	/** The connection to the player's client, given when the player list logs the player in; null for fake players. */
	public ServerGamePacketListenerImpl connection;
	public final ServerPlayerGameMode gameMode;
	/** The chunk at the centre of the player's view (ChunkMap's tracking view); null while it watches none. */
	public net.minecraft.world.level.ChunkPos chunkTrackingView;

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
		super(level, level.getSharedSpawnPos(), 0.0F, profile);
		this.server = server;
		this.gameMode = new ServerPlayerGameMode(this);
	}

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
		this(server, level, profile, ClientInformation.createDefault());
	}

	public ServerLevel serverLevel() {
		return (ServerLevel) level();
	}

	public MinecraftServer getServer() {
		return server;
	}

	/**
	 * Only the mode is applied here, while Minecraft also posts NeoForge's game mode change event,
	 * which can cancel the change, and tells the client.
	 */
	public boolean setGameMode(GameType gameMode) {
		if (this.gameMode.getGameModeForPlayer() == gameMode) return false;
		applyGameMode(gameMode);
		return true;
	}

	@Override
	public void tick() {
		super.tick();
		getCooldowns().tick();
		// A menu no longer valid (its block gone, the player walked off) is closed.
		if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
			containerMenu.removed(this);
			containerMenu = inventoryMenu;
		}
		// The open menu sends its changes to the client each tick.
		containerMenu.broadcastChanges();
	}

	/** The sounds sent to this player's client, oldest first. */
	public final java.util.List<net.minecraft.sounds.SoundEvent> heardSounds = new java.util.ArrayList<>();

	/** A sound only this player hears. */
	public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
		heardSounds.add(sound);
	}
}
