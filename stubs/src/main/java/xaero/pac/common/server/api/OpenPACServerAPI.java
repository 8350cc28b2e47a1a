// Stand-in for the host: Open Parties and Claims' server API (only present when that mod is loaded).
package xaero.pac.common.server.api;

import net.minecraft.server.MinecraftServer;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;
import xaero.pac.common.server.claims.protection.api.IChunkProtectionAPI;

public final class OpenPACServerAPI {

	private final IServerClaimsManagerAPI claimsManager;
	private final IChunkProtectionAPI chunkProtection;

	public OpenPACServerAPI(IServerClaimsManagerAPI claimsManager, IChunkProtectionAPI chunkProtection) {
		this.claimsManager = claimsManager;
		this.chunkProtection = chunkProtection;
	}

	/** The mod is absent here, so no server has an API object. */
	public static OpenPACServerAPI get(MinecraftServer server) {
		// Unlike the real library, which returns the server's API object when the mod is loaded,
		// this stub always throws IllegalStateException.
		throw new IllegalStateException("Open Parties and Claims is not loaded");
	}

	public IServerClaimsManagerAPI getServerClaimsManager() {
		return claimsManager;
	}

	public IChunkProtectionAPI getChunkProtection() {
		return chunkProtection;
	}
}
