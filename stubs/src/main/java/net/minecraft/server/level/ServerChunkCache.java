// Stand-in for the host: Minecraft's ServerChunkCache (the chunks of a server level and their tickets).
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache extends net.minecraft.world.level.chunk.ChunkSource {
	private ChunkGenerator generator = new net.minecraft.world.level.levelgen.FlatLevelSource();
	private final RandomState randomState = new RandomState();

	public ServerChunkCache(ServerLevel level) {
		super(level);
	}

	public ChunkGenerator getGenerator() {
		return generator;
	}

	public RandomState randomState() {
		return randomState;
	}

	/** The ticket's chunk becomes active, and stays so. */
	public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
		// Type, distance and value are ignored, so only the centre chunk is marked, whereas
		// Minecraft loads chunks out to the given distance.
		level.markChunkActive(pos.x, pos.z);
	}

	/** Active chunks stay loaded here, so there is nothing to release. */
	public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
	}
}
