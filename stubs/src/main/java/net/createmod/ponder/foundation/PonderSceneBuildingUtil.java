// Stand-in for the host: Ponder's scene helpers (grid positions, selections and vectors of a scene).
package net.createmod.ponder.foundation;

import java.util.LinkedHashSet;
import java.util.Set;

import net.createmod.ponder.api.scene.PositionUtil;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.api.scene.SelectionUtil;
import net.createmod.ponder.api.scene.VectorUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

public class PonderSceneBuildingUtil implements SceneBuildingUtil {
	private final BoundingBox bounds;
	private final PositionUtil grid = new Grid();
	private final SelectionUtil select = new Select();
	private final VectorUtil vector = new Vectors();

	public PonderSceneBuildingUtil(BoundingBox bounds) {
		this.bounds = bounds;
	}

	@Override
	public SelectionUtil select() {
		return select;
	}

	@Override
	public VectorUtil vector() {
		return vector;
	}

	@Override
	public PositionUtil grid() {
		return grid;
	}

	private static Selection box(int x, int y, int z, int x2, int y2, int z2) {
		Set<BlockPos> positions = new LinkedHashSet<>();
		for (BlockPos pos : BlockPos.betweenClosed(Math.min(x, x2), Math.min(y, y2), Math.min(z, z2), Math.max(x, x2),
				Math.max(y, y2), Math.max(z, z2)))
			positions.add(pos.immutable());
		return Selection.of(positions);
	}

	private static final class Grid implements PositionUtil {
		@Override
		public BlockPos at(int x, int y, int z) {
			return new BlockPos(x, y, z);
		}

		@Override
		public BlockPos zero() {
			return at(0, 0, 0);
		}
	}

	private final class Select implements SelectionUtil {
		@Override
		public Selection everywhere() {
			return box(bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX(), bounds.maxY(), bounds.maxZ());
		}

		@Override
		public Selection position(int x, int y, int z) {
			return box(x, y, z, x, y, z);
		}

		@Override
		public Selection position(BlockPos pos) {
			return position(pos.getX(), pos.getY(), pos.getZ());
		}

		@Override
		public Selection fromTo(int x, int y, int z, int x2, int y2, int z2) {
			return box(x, y, z, x2, y2, z2);
		}

		@Override
		public Selection fromTo(BlockPos pos1, BlockPos pos2) {
			return fromTo(pos1.getX(), pos1.getY(), pos1.getZ(), pos2.getX(), pos2.getY(), pos2.getZ());
		}

		@Override
		public Selection column(int x, int z) {
			return box(x, bounds.minY(), z, x, bounds.maxY(), z);
		}

		@Override
		public Selection layer(int y) {
			return layers(y, 1);
		}

		@Override
		public Selection layersFrom(int y) {
			return layers(y, bounds.maxY() - y + 1);
		}

		@Override
		public Selection layers(int y, int height) {
			return box(bounds.minX(), y, bounds.minZ(), bounds.maxX(), y + height - 1, bounds.maxZ());
		}

		@Override
		public Selection cuboid(BlockPos origin, Vec3i size) {
			return box(origin.getX(), origin.getY(), origin.getZ(), origin.getX() + size.getX(),
					origin.getY() + size.getY(), origin.getZ() + size.getZ());
		}
	}

	private static final class Vectors implements VectorUtil {
		@Override
		public Vec3 centerOf(int x, int y, int z) {
			return new Vec3(x + 0.5, y + 0.5, z + 0.5);
		}

		@Override
		public Vec3 centerOf(BlockPos pos) {
			return centerOf(pos.getX(), pos.getY(), pos.getZ());
		}

		@Override
		public Vec3 topOf(int x, int y, int z) {
			return new Vec3(x + 0.5, y + 1, z + 0.5);
		}

		@Override
		public Vec3 topOf(BlockPos pos) {
			return topOf(pos.getX(), pos.getY(), pos.getZ());
		}

		@Override
		public Vec3 blockSurface(BlockPos pos, Direction face) {
			return blockSurface(pos, face, 0);
		}

		@Override
		public Vec3 blockSurface(BlockPos pos, Direction face, float margin) {
			double reach = 0.5 + margin;
			return centerOf(pos).add(face.getStepX() * reach, face.getStepY() * reach, face.getStepZ() * reach);
		}

		@Override
		public Vec3 of(double x, double y, double z) {
			return new Vec3(x, y, z);
		}

		@Override
		public Vec3 at(double x, double y, double z) {
			return new Vec3(x, y, z);
		}
	}
}
