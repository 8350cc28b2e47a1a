// Stand-in for the host: FTB Chunks' claim manager.
package dev.ftb.mods.ftbchunks.api;

import javax.annotation.Nullable;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

public interface ClaimManager {

	@Nullable
	ClaimedChunk getChunk(ChunkDimPos pos);
}
