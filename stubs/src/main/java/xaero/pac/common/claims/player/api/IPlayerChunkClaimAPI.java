// Stand-in for the host: Open Parties and Claims' claim of one chunk.
package xaero.pac.common.claims.player.api;

public interface IPlayerChunkClaimAPI {
}
