// Stand-in for the host: Sable's sub-level (a moving piece of world).
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.world.level.Level;

public abstract class SubLevel implements SubLevelAccess {

	private final UUID id;
	private final LevelPlot plot;
	private boolean removed;

	protected SubLevel(UUID id, LevelPlot plot) {
		this.id = id;
		this.plot = plot;
	}

	public UUID getUniqueId() {
		return id;
	}

	public abstract Level getLevel();

	public LevelPlot getPlot() {
		return plot;
	}

	public abstract Pose3dc logicalPose();

	public boolean isRemoved() {
		return removed;
	}

	public void markRemoved() {
		removed = true;
	}
}
