// Stand-in for the host: Open Parties and Claims' server claims manager.
package xaero.pac.common.server.claims.api;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;

public interface IServerClaimsManagerAPI {

	@Nullable
	IPlayerChunkClaimAPI get(ResourceLocation dimension, int x, int z);
}
