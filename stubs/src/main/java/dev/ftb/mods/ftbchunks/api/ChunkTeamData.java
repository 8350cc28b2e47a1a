// Stand-in for the host: FTB Chunks' data of the team owning claims.
package dev.ftb.mods.ftbchunks.api;

public interface ChunkTeamData {

	boolean canExplosionsDamageTerrain();
}
