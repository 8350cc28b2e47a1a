package org.solbenex.create_nuclearindustry.civildefense.blastdoor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;

/**
 * The leaf lattice one blast door drives: a {@code width x height} rectangle of
 * cells anchored at {@link #far}, sliding along {@link #slide}. Cells are reached with
 * {@link #cell(int, int)}.
 */
public record BlastDoorLayout(BlockPos far, Direction slide, int width, int height) {

	/** Smallest lattice side. */
	public static final int MIN_SIZE = 2;
	/** Largest lattice side. Caps the flood fill. */
	public static final int MAX_SIZE = 4;

	/** The world position of lattice cell ({@code column}, {@code row}). */
	public BlockPos cell(int column, int row) {
		// Column steps along the slide direction from the far corner and row steps upward, so (0,
		// 0) is the far corner itself; e.g. far (10, 64, 5) sliding east gives cell(2, 1) = (12,
		// 65, 5).
		return far.relative(slide, column).above(row);
	}

	/** The column index counted from the opposite end of the lattice. */
	public int fromPocket(int column) {
		// For width 4, column 0 maps to 3 and column 3 maps to 0.
		return width - 1 - column;
	}

	/** Whether {@code pos} is one of the lattice cells. */
	public boolean contains(BlockPos pos) {
		int row = pos.getY() - far.getY();
		// Horizontal distance from the far corner along the slide direction.
		int column = (pos.getX() - far.getX()) * slide.getStepX()
			+ (pos.getZ() - far.getZ()) * slide.getStepZ();
		// Rebuilding the cell and comparing it rejects positions off the slide line, whose
		// perpendicular offset the dot product ignores.
		BlockPos expected = cell(column, row);
		return row >= 0 && row < height && column >= 0 && column < width && expected.equals(pos);
	}

	/**
	 * Finds the blast door driven by {@code controller}: flood-fills the leaves on
	 * the plane perpendicular to {@code shaftAxis} and checks them against the frame.
	 *
	 * @return the door's layout, or {@code null} when there is no valid door (vertical
	 *         shaft, no adjacent leaves, too many leaves, lattice out of range, ragged
	 *         edge, or a frame gap)
	 */
	@Nullable
	public static BlastDoorLayout find(BlockGetter level, BlockPos controller, Direction.Axis shaftAxis) {
		// A vertical shaft has no horizontal door plane, so no door can be found.
		if (shaftAxis == Direction.Axis.Y)
			return null;
		// The door plane holds the vertical axis and the horizontal axis that is not the shaft.
		Direction.Axis planeAxis = shaftAxis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;

		// The leaves may adjoin the controller on any in-plane side; try each one.
		Direction[] inPlane = {
			Direction.UP, Direction.DOWN,
			Direction.get(Direction.AxisDirection.POSITIVE, planeAxis),
			Direction.get(Direction.AxisDirection.NEGATIVE, planeAxis)
		};
		for (Direction toDoor : inPlane) {
			// The first side that yields a valid door wins, in the order up, down, positive,
			// negative.
			BlastDoorLayout layout = tryFrom(level, controller, controller.relative(toDoor), toDoor, planeAxis, inPlane);
			if (layout != null)
				return layout;
		}
		return null;
	}

	@Nullable
	private static BlastDoorLayout tryFrom(BlockGetter level, BlockPos controller, BlockPos start, Direction toDoor,
		Direction.Axis planeAxis, Direction[] inPlane) {
		// Only a leaf directly beside the controller can start the search.
		if (!isLeaf(level.getBlockState(start)))
			return null;

		// Bounded 4-connected flood fill: a rectangle up to MAX_SIZE x MAX_SIZE visits
		// at most 16 cells, so the cap rejects an unbounded slab early.
		final int maxCells = MAX_SIZE * MAX_SIZE;
		Set<BlockPos> leaves = new HashSet<>();
		Deque<BlockPos> queue = new ArrayDeque<>();
		leaves.add(start);
		queue.add(start);
		int minU = Integer.MAX_VALUE, maxU = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
		while (!queue.isEmpty()) {
			BlockPos pos = queue.poll();
			int u = pos.get(planeAxis);
			minU = Math.min(minU, u);
			maxU = Math.max(maxU, u);
			minY = Math.min(minY, pos.getY());
			maxY = Math.max(maxY, pos.getY());
			for (Direction direction : inPlane) {
				BlockPos next = pos.relative(direction);
				if (!leaves.contains(next) && isLeaf(level.getBlockState(next))) {
					// The check runs before adding, so a 17th connected leaf aborts the search
					// instead of growing the set.
					if (leaves.size() >= maxCells)
						return null;
					leaves.add(next);
					queue.add(next);
				}
			}
		}
		int width = maxU - minU + 1;
		int height = maxY - minY + 1;
		// A full rectangle has exactly width * height leaves; fewer means holes or a ragged edge
		// inside the bounding box.
		if (width < MIN_SIZE || width > MAX_SIZE || height < MIN_SIZE || height > MAX_SIZE
			|| leaves.size() != width * height)
			return null;

		// Every cell of the surrounding rim — one cell beyond the bounding box — is a
		// frame block or the controller. A gap means the door isn't fully enclosed.
		for (int u = minU - 1; u <= maxU + 1; u++) {
			for (int y = minY - 1; y <= maxY + 1; y++) {
				// Only the rim is checked; the inner cells are already known to be leaves.
				boolean border = u == minU - 1 || u == maxU + 1 || y == minY - 1 || y == maxY + 1;
				if (!border)
					continue;
				BlockPos ring = at(controller, planeAxis, u, y);
				// The controller may stand in the rim, which is how a side or top mounted
				// controller counts as frame.
				if (!ring.equals(controller) && !level.getBlockState(ring).is(CivilDefenseRegistry.BLAST_DOOR_FRAME.get()))
					return null;
			}
		}

		// A side-mounted controller slides the leaves back toward itself; one above or
		// below slides them along the positive plane axis.
		Direction slide = toDoor.getAxis().isHorizontal()
			? toDoor.getOpposite()
			: Direction.get(Direction.AxisDirection.POSITIVE, planeAxis);
		// The far corner is the end the leaves move away from: the lowest coordinate when sliding
		// positive, the highest when sliding negative.
		int farU = slide.getAxisDirection() == Direction.AxisDirection.POSITIVE ? minU : maxU;
		return new BlastDoorLayout(at(controller, planeAxis, farU, minY), slide, width, height);
	}

	/** The world position at plane coordinate {@code u}, height {@code y}, on the controller's face plane. */
	private static BlockPos at(BlockPos controller, Direction.Axis planeAxis, int u, int y) {
		// u is taken as X when the plane axis is X, else as Z; the other horizontal coordinate
		// comes from the controller.
		return planeAxis == Direction.Axis.X
			? new BlockPos(u, y, controller.getZ())
			: new BlockPos(controller.getX(), y, u);
	}

	private static boolean isLeaf(BlockState state) {
		return state.getBlock() instanceof BlastDoorBlock;
	}
}
