// Stand-in for the host: Sable's lookups of sub-levels; without Sable no position lies on one.
package dev.ryanhcode.sable.api;

import javax.annotation.Nullable;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SableHelper {

	public @Nullable SubLevelAccess getContaining(Level level, BlockPos pos) {
		return null;
	}

	public @Nullable SubLevelAccess getContaining(Level level, Vec3 pos) {
		return null;
	}

	public @Nullable SubLevelAccess getTrackingOrVehicleSubLevel(Entity entity) {
		return null;
	}

	public boolean isInPlotGrid(Level level, Vec3 pos) {
		return false;
	}

	public Vec3 getVelocity(Level level, SubLevel subLevel, Vec3 localPoint) {
		return Vec3.ZERO;
	}
}
