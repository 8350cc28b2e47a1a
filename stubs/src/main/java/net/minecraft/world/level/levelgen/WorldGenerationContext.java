// Stand-in for the host: Minecraft's WorldGenerationContext (the height range worldgen works in).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class WorldGenerationContext {
	private final int minY;
	private final int height;

	public WorldGenerationContext(ChunkGenerator generator, LevelHeightAccessor level) {
		this.minY = Math.max(level.getMinBuildHeight(), generator.getMinY());
		this.height = Math.min(level.getHeight(), generator.getGenDepth());
	}

	public int getMinGenY() {
		return minY;
	}

	public int getGenDepth() {
		return height;
	}
}
