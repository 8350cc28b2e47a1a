// Stand-in for the host: Minecraft's WorldBorder (a square centre and size, kept as set).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
	private double centerX;
	private double centerZ;
	private double size = 5.999997E7F;

	public double getCenterX() {
		return centerX;
	}

	public double getCenterZ() {
		return centerZ;
	}

	public void setCenter(double x, double z) {
		this.centerX = x;
		this.centerZ = z;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public double getMinX() {
		// Not clamped; Minecraft keeps each edge within the world's absolute maximum size.
		return centerX - size / 2;
	}

	public double getMaxX() {
		return centerX + size / 2;
	}

	public double getMinZ() {
		return centerZ - size / 2;
	}

	public double getMaxZ() {
		return centerZ + size / 2;
	}

	public boolean isWithinBounds(BlockPos pos) {
		return isWithinBounds(pos.getX(), pos.getZ());
	}

	public boolean isWithinBounds(double x, double z) {
		return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
	}
}
