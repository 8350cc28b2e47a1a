// Stand-in for the host: Sable's mass figures of a sub-level.
package dev.ryanhcode.sable.api.physics.mass;

import org.joml.Vector3dc;

public interface MassTracker {

	boolean isInvalid();

	double getMass();

	Vector3dc getCenterOfMass();
}
