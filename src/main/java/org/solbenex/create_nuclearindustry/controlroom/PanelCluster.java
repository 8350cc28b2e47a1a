package org.solbenex.create_nuclearindustry.controlroom;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Which panels of one Control Room are one body.
 *
 * <p>Nothing here is stored: the cluster is found from the world each time, as the matching panels
 * connected in one vertical plane and all facing the same way.
 *
 * <p>A cluster counts as a <em>rectangle</em> when it fits the size limits and has no holes. Its
 * origin is the lowest member at the smallest position along the right-hand axis.
 */
public record PanelCluster(
		Set<BlockPos> members,
		BlockPos origin,
		int width,
		int height,
		boolean rectangle) {

	public static PanelCluster find(Level level, BlockPos start, Direction facing, Predicate<BlockState> same, int maxWidth, int maxHeight) {
		Direction right = facing.getCounterClockWise();
		// The search stops just past maxWidth * maxHeight, so an oversized wall is never a
		// rectangle and cannot run away.
		Set<BlockPos> members = connected(level, start, facing, right, same, maxWidth * maxHeight + 1);

		int minR = Integer.MAX_VALUE;
		int maxR = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		for (BlockPos member : members) {
			int r = along(member, right);
			minR = Math.min(minR, r);
			maxR = Math.max(maxR, r);
			minY = Math.min(minY, member.getY());
			maxY = Math.max(maxY, member.getY());
		}

		int width = maxR - minR + 1;
		int height = maxY - minY + 1;
		// Matching count with a full bounding box means no holes, e.g. 3 wide by 2 high needs
		// exactly 6 members.
		boolean rectangle = width <= maxWidth && height <= maxHeight && members.size() == width * height;

		// Start is only a fallback; with a member at both minR and minY the loop below replaces
		// it.
		BlockPos origin = start;
		for (BlockPos member : members) {
			// The origin only exists when one member sits at both minima; in a holed cluster start
			// may remain.
			if (along(member, right) == minR && member.getY() == minY) {
				origin = member;
			}
		}

		return new PanelCluster(members, origin, width, height, rectangle);
	}

	private static Set<BlockPos> connected(Level level, BlockPos start, Direction facing, Direction right, Predicate<BlockState> same, int limit) {
		Set<BlockPos> found = new HashSet<>();
		ArrayDeque<BlockPos> open = new ArrayDeque<>();
		found.add(start);
		open.add(start);

		// The limit is checked per popped node, so found may grow past it by up to three before
		// stopping.
		while (!open.isEmpty() && found.size() <= limit) {
			BlockPos current = open.poll();
			for (BlockPos next : new BlockPos[] {
					current.relative(right),
					current.relative(right.getOpposite()),
					current.above(),
					current.below() }) {
				// Unloaded positions are treated as not matching, so the cluster can look smaller
				// at a chunk edge.
				if (found.contains(next) || !level.isLoaded(next)) {
					continue;
				}
				BlockState state = level.getBlockState(next);
				if (same.test(state) && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
						&& state.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing) {
					found.add(next);
					open.add(next);
				}
			}
		}
		return found;
	}

	/** Position measured along a direction, so the two horizontal axes reduce to one number. */
	public static int along(BlockPos pos, Direction axis) {
		// Only horizontal steps count, so for east the value is x and for north it is minus z.
		return pos.getX() * axis.getStepX() + pos.getZ() * axis.getStepZ();
	}
}
