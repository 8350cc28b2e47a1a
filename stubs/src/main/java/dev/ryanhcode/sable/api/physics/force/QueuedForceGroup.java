// Stand-in for the host: Sable's forces queued on a sub-level for one physics step.
package dev.ryanhcode.sable.api.physics.force;

import org.joml.Vector3d;

public interface QueuedForceGroup {

	void recordPointForce(Vector3d point, Vector3d force);
}
