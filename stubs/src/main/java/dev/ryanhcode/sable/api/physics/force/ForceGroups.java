// Stand-in for the host: Sable's force groups.
package dev.ryanhcode.sable.api.physics.force;

import java.util.function.Supplier;

public final class ForceGroups {

	private static final ForceGroup PROPULSION_GROUP = new ForceGroup();
	public static final Supplier<ForceGroup> PROPULSION = () -> PROPULSION_GROUP;

	private ForceGroups() {
	}
}
