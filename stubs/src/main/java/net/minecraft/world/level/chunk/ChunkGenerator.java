// Stand-in for the host: Minecraft's ChunkGenerator (column heights of generated terrain).
package net.minecraft.world.level.chunk;

import java.util.Set;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
	private final BiomeSource biomeSource;

	protected ChunkGenerator(BiomeSource biomeSource) {
		this.biomeSource = biomeSource;
	}

	public BiomeSource getBiomeSource() {
		return biomeSource;
	}

	/** The y just above the highest block the generator places in this column. */
	public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

	public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
		return getBaseHeight(x, z, type, level, random);
	}

	public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
		return getBaseHeight(x, z, type, level, random) - 1;
	}

	/**
	 * Fixed at -64 for every generator here; Minecraft's generators each report their own lowest
	 * y.
	 */
	public int getMinY() {
		return -64;
	}

	public int getGenDepth() {
		return 384;
	}

	protected static BiomeSource noBiomes() {
		return new BiomeSource(Set.of());
	}
}
