// Stand-in for the host: Sable's event before each physics step.
package dev.ryanhcode.sable.neoforge.event;

import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.neoforged.bus.api.Event;

public class ForgeSablePrePhysicsTickEvent extends Event {

	private final SubLevelPhysicsSystem physicsSystem;
	private final double timeStep;

	public ForgeSablePrePhysicsTickEvent(SubLevelPhysicsSystem physicsSystem, double timeStep) {
		this.physicsSystem = physicsSystem;
		this.timeStep = timeStep;
	}

	public SubLevelPhysicsSystem getPhysicsSystem() {
		return physicsSystem;
	}

	public double getTimeStep() {
		return timeStep;
	}
}
