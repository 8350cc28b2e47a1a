// Stand-in for the host: Sable's helper that moves blocks into a new sub-level.
package dev.ryanhcode.sable.api;

import javax.annotation.Nullable;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class SubLevelAssemblyHelper {

	private SubLevelAssemblyHelper() {
	}

	/** Without Sable no sub-level can be made. */
	public static @Nullable ServerSubLevel assembleBlocks(ServerLevel level, BlockPos anchor, Iterable<BlockPos> blocks,
			BoundingBox3i bounds) {
		return null;
	}

	public interface AssemblyTransform {

		BlockPos apply(BlockPos pos);
	}
}
