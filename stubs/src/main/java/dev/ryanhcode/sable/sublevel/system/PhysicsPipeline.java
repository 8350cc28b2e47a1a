// Stand-in for the host: Sable's physics pipeline.
package dev.ryanhcode.sable.sublevel.system;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

public interface PhysicsPipeline {

	void teleport(ServerSubLevel subLevel, Vector3dc position, Quaterniondc orientation);
}
