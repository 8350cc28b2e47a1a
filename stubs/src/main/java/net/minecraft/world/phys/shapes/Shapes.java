// Stand-in for the host: Minecraft's Shapes (making and joining block shapes).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
	private static final VoxelShape EMPTY = new VoxelShape(List.of());
	private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

	/** Receives one box as min and max corners. */
	@FunctionalInterface
	public interface DoubleLineConsumer {
		void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
	}

	private Shapes() {
	}

	public static VoxelShape empty() {
		return EMPTY;
	}

	public static VoxelShape block() {
		return BLOCK;
	}

	public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		// Reversed bounds give an empty shape here; Minecraft throws IllegalArgumentException when
		// a min exceeds its max.
		if (minX >= maxX || minY >= maxY || minZ >= maxZ) return EMPTY;
		return create(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
	}

	public static VoxelShape create(AABB box) {
		return new VoxelShape(List.of(box));
	}

	/** The union, kept as all the boxes of all the shapes. */
	public static VoxelShape or(VoxelShape first, VoxelShape... others) {
		List<AABB> boxes = new ArrayList<>(first.toAabbs());
		for (VoxelShape s : others) boxes.addAll(s.toAabbs());
		return new VoxelShape(boxes);
	}

	public static VoxelShape or(VoxelShape a, VoxelShape b) {
		return or(a, new VoxelShape[] {b});
	}
}
