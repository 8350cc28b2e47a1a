// Stand-in for the host: Sable's read-only pose (position and orientation) of a sub-level.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

public interface Pose3dc {

	Vec3 transformPosition(Vec3 local);

	Vec3 transformPositionInverse(Vec3 world);

	Vec3 transformNormal(Vec3 local);

	Vec3 transformNormalInverse(Vec3 world);
}
