// Stand-in for the host: Minecraft's ChunkSource (where a level's chunks come from).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/** Hands out the chunks that the level keeps. */
public class ChunkSource {
	protected final Level level;

	public ChunkSource(Level level) {
		this.level = level;
	}

	public LevelChunk getChunkNow(int chunkX, int chunkZ) {
		return level.getChunkIfLoaded(chunkX, chunkZ);
	}

	public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
		return load ? level.getChunk(chunkX, chunkZ) : level.getChunkIfLoaded(chunkX, chunkZ);
	}
}
