// Stand-in for the host: Open Parties and Claims' player config options.
package xaero.pac.common.server.player.config.api;

public final class PlayerConfigOptions {

	public static final IPlayerConfigOptionSpecAPI<Boolean> PROTECT_CLAIMED_CHUNKS_BLOCKS_FROM_EXPLOSIONS =
			() -> "claims.protectClaimedChunks.blocksFromExplosions";

	private PlayerConfigOptions() {
	}
}
