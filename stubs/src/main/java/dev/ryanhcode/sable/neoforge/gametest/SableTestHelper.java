// Stand-in for the host: Sable's game test helpers.
package dev.ryanhcode.sable.neoforge.gametest;

import javax.annotation.Nullable;

import org.joml.Vector3dc;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.world.level.block.state.BlockState;

public final class SableTestHelper {

	private SableTestHelper() {
	}

	/** Without Sable no sub-level can be made. */
	public static @Nullable ServerSubLevel spawnSingleBlockSubLevel(ServerSubLevelContainer container, Vector3dc position,
			BlockState state) {
		return null;
	}

	public static void removeSubLevel(ServerSubLevelContainer container, ServerSubLevel subLevel) {
		subLevel.markRemoved();
	}
}
