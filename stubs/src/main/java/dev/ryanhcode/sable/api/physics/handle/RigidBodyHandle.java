// Stand-in for the host: Sable's handle on the physics body of a sub-level.
package dev.ryanhcode.sable.api.physics.handle;

import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.joml.Vector3dc;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.world.phys.Vec3;

public interface RigidBodyHandle {

	/** Without Sable there is no physics body. */
	static @Nullable RigidBodyHandle of(ServerSubLevel subLevel) {
		return null;
	}

	boolean isValid();

	void applyLinearAndAngularImpulse(Vector3d linear, Vector3d angular, boolean wakeUp);

	void applyImpulseAtPoint(Vec3 localPoint, Vec3 localImpulse);

	Vector3dc getLinearVelocity();
}
