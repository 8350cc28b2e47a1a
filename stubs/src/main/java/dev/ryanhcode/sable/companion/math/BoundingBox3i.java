// Stand-in for the host: Sable's integer bounding box.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class BoundingBox3i {

	public final int minX, minY, minZ, maxX, maxY, maxZ;

	public BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.maxX = maxX;
		this.maxY = maxY;
		this.maxZ = maxZ;
	}

	public BoundingBox toMojang() {
		return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
	}
}
