// Stand-in for the host: Minecraft's ServerChunkCache (the chunks of a server level and their tickets).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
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
		super(level);
		this.level = level;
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
