// Stand-in for the host: Open Parties and Claims' chunk protection API.
package xaero.pac.common.server.claims.protection.api;

import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.server.player.config.api.IPlayerConfigAPI;

public interface IChunkProtectionAPI {

	IPlayerConfigAPI getClaimConfig(IPlayerChunkClaimAPI claim);
}
