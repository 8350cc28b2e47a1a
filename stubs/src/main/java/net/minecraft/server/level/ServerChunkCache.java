// Stand-in for the host: Minecraft's ServerChunkCache (the chunks of a server level and their tickets).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache extends net.minecraft.world.level.chunk.ChunkSource {
	/** A ticket that the mod added, kept until it is removed. */
	public record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value) {
	}

	private final ServerLevel level;
	private final List<Ticket> tickets = new ArrayList<>();
	private ChunkGenerator generator = new net.minecraft.world.level.levelgen.FlatLevelSource();
	private final RandomState randomState = new RandomState();

	public ServerChunkCache(ServerLevel level) {
		this.level = level;
	}

	@Override
	public LevelChunk getChunkNow(int chunkX, int chunkZ) {
		return level.getChunkIfLoaded(chunkX, chunkZ);
	}

	@Override
	public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
		return load ? level.getChunk(chunkX, chunkZ) : level.getChunkIfLoaded(chunkX, chunkZ);
	}

	public ChunkGenerator getGenerator() {
		return generator;
	}

	public RandomState randomState() {
		return randomState;
	}

	public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
		synchronized (tickets) {
			tickets.add(new Ticket(type, pos, distance, value));
		}
		level.markChunkActive(pos.x, pos.z);
	}

	public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
		synchronized (tickets) {
			tickets.remove(new Ticket(type, pos, distance, value));
		}
	}
}
