// Stand-in for the host: FTB Chunks' claimed chunk.
package dev.ftb.mods.ftbchunks.api;

public interface ClaimedChunk {

	ChunkTeamData getTeamData();
}
