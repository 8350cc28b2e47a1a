// Stand-in for the host: Minecraft's DimensionType (a dimension's height range and flags).
package net.minecraft.world.level.dimension;

public class DimensionType {
	private final int minY;
	private final int height;
	private final boolean hasSkyLight;
	private final boolean hasCeiling;

	public DimensionType() {
		this(-64, 384, true, false);
	}

	public DimensionType(int minY, int height, boolean hasSkyLight, boolean hasCeiling) {
		this.minY = minY;
		this.height = height;
		this.hasSkyLight = hasSkyLight;
		this.hasCeiling = hasCeiling;
	}

	public int minY() {
		return minY;
	}

	public int height() {
		return height;
	}

	public boolean hasSkyLight() {
		return hasSkyLight;
	}

	public boolean natural() {
		return hasSkyLight && !hasCeiling;
	}

	public boolean hasCeiling() {
		return hasCeiling;
	}
}
