// Stand-in for the host: Minecraft's ChunkStatus (how far a chunk is generated; every stand-in chunk is full).
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
	public static final ChunkStatus FULL = new ChunkStatus("full");

	private final String name;

	private ChunkStatus(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
