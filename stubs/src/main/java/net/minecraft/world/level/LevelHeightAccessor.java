// Stand-in for the host: Minecraft's LevelHeightAccessor (the build height range of a world).
package net.minecraft.world.level;

public interface LevelHeightAccessor {
	/**
	 * Fixed here; Minecraft's height and minimum are abstract, set per level.
	 */
	default int getHeight() {
		return 384;
	}

	default int getMinBuildHeight() {
		return -64;
	}

	default int getMaxBuildHeight() {
		return getMinBuildHeight() + getHeight();
	}

	default boolean isOutsideBuildHeight(net.minecraft.core.BlockPos pos) {
		return isOutsideBuildHeight(pos.getY());
	}

	default boolean isOutsideBuildHeight(int y) {
		return y < getMinBuildHeight() || y >= getMaxBuildHeight();
	}
}
