// Stand-in for the host: Minecraft's ServerPlayerGameMode (the game mode of a server player).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
	private final ServerPlayer player;

	public ServerPlayerGameMode(ServerPlayer player) {
		this.player = player;
	}

	public GameType getGameModeForPlayer() {
		return player.gameMode();
	}

	/** The player breaks the block: BlockEvent.BreakEvent first (CommonHooks.fireBlockBreak), then the block goes, dropping in survival. */
	public boolean destroyBlock(BlockPos pos) {
		// Game mode limits and tool wear are skipped here, unlike Minecraft, which refuses
		// adventure and spectator breaking.
		ServerLevel level = player.serverLevel();
		if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player)).isCanceled()) return false;
		return level.destroyBlock(pos, !player.isCreative(), player);
	}
}
