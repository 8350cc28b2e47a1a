// Stand-in for the host: Minecraft's FlatLevelSource (a generator whose ground is one flat height).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
	private final int surfaceY;

	public FlatLevelSource() {
		this(-60);
	}

	public FlatLevelSource(int surfaceY) {
		super(noBiomes());
		this.surfaceY = surfaceY;
	}

	@Override
	public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
		return surfaceY;
	}
}
