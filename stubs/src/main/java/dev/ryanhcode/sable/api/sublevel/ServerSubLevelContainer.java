// Stand-in for the host: Sable's server-side container of sub-levels.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

public class ServerSubLevelContainer extends SubLevelContainer {

	private final SubLevelPhysicsSystem physicsSystem;

	public ServerSubLevelContainer(SubLevelPhysicsSystem physicsSystem) {
		this.physicsSystem = physicsSystem;
	}

	public SubLevelPhysicsSystem physicsSystem() {
		return physicsSystem;
	}
}
