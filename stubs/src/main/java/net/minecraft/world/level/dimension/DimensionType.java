// Stand-in for the host: Minecraft's DimensionType (a dimension's height range and flags).
package net.minecraft.world.level.dimension;

public class DimensionType {
	private final boolean hasSkyLight;
	private final boolean hasCeiling;

	public DimensionType() {
		this(-64, 384, true, false);
	}

	public DimensionType(int minY, int height, boolean hasSkyLight, boolean hasCeiling) {
		this.hasSkyLight = hasSkyLight;
		this.hasCeiling = hasCeiling;
	}

	/**
	 * Derived here; Minecraft's DimensionType stores natural as a field.
	 */
	public boolean natural() {
		return hasSkyLight && !hasCeiling;
	}
}
