// Stand-in for the host: Sable's physics system of a level.
package dev.ryanhcode.sable.sublevel.system;

import javax.annotation.Nullable;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.world.level.Level;

public abstract class SubLevelPhysicsSystem {

	/** Without Sable no level has a physics system. */
	public static @Nullable SubLevelPhysicsSystem get(Level level) {
		return null;
	}

	public abstract @Nullable RigidBodyHandle getPhysicsHandle(ServerSubLevel subLevel);

	public abstract PhysicsPipeline getPipeline();
}
