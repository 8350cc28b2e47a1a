// Stand-in for the host: Minecraft's VoxelShape (a block shape kept as a list of boxes).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
	private final List<AABB> boxes;

	VoxelShape(List<AABB> boxes) {
		this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
	}

	public boolean isEmpty() {
		return boxes.isEmpty();
	}

	/**
	 * Gives the stored boxes in a read-only list, while the game builds a new mutable list on each
	 * call.
	 */
	public List<AABB> toAabbs() {
		return boxes;
	}

	public AABB bounds() {
		if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
		AABB b = boxes.get(0);
		for (AABB box : boxes) b = b.minmax(box);
		return b;
	}

	public void forAllBoxes(Shapes.DoubleLineConsumer consumer) {
		for (AABB b : boxes) consumer.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
	}

	@Override
	public String toString() {
		return "VoxelShape" + boxes;
	}
}
