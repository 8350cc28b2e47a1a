// Stand-in for the host: Minecraft's ChunkSource (where a level's chunks come from).
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
	public abstract LevelChunk getChunkNow(int chunkX, int chunkZ);

	public abstract LevelChunk getChunk(int chunkX, int chunkZ, boolean load);
}
