// Stand-in for the host: Sable's server-side sub-level.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import javax.annotation.Nullable;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.mass.MassTracker;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

public abstract class ServerSubLevel extends SubLevel {

	private @Nullable UUID splitFrom;
	private @Nullable CompoundTag userData;
	private @Nullable MassTracker massTracker;

	protected ServerSubLevel(UUID id, LevelPlot plot) {
		super(id, plot);
	}

	@Override
	public abstract ServerLevel getLevel();

	public @Nullable MassTracker getMassTracker() {
		return massTracker;
	}

	public abstract QueuedForceGroup getOrCreateQueuedForceGroup(ForceGroup group);

	public @Nullable UUID getSplitFromSubLevel() {
		return splitFrom;
	}

	public @Nullable CompoundTag getUserDataTag() {
		return userData;
	}

	public void setUserDataTag(@Nullable CompoundTag tag) {
		this.userData = tag;
	}
}
