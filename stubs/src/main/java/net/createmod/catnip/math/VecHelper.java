// Stand-in for the host: catnip's vector helpers.
package net.createmod.catnip.math;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class VecHelper {

	public static final Vec3 CENTER_OF_ORIGIN = new Vec3(0.5, 0.5, 0.5);

	private VecHelper() {
	}

	/** Turns a vector by degrees about an axis through the origin. */
	public static Vec3 rotate(Vec3 vec, double deg, Direction.Axis axis) {
		if (deg == 0)
			return vec;
		if (vec == Vec3.ZERO)
			return vec;
		float angle = (float) (deg / 180f * Math.PI);
		// Uses exact Math.sin and Math.cos here, while catnip uses Minecraft's table-based Mth.sin
		// and Mth.cos, so results can differ slightly.
		double sin = Math.sin(angle);
		double cos = Math.cos(angle);
		double x = vec.x;
		double y = vec.y;
		double z = vec.z;
		if (axis == Direction.Axis.X)
			return new Vec3(x, y * cos - z * sin, z * cos + y * sin);
		if (axis == Direction.Axis.Y)
			return new Vec3(x * cos + z * sin, y, z * cos - x * sin);
		return new Vec3(x * cos - y * sin, y * cos + x * sin, z);
	}

	/** Turns a vector by degrees about an axis through the block centre. */
	public static Vec3 rotateCentered(Vec3 vec, double deg, Direction.Axis axis) {
		Vec3 shift = CENTER_OF_ORIGIN;
		return rotate(vec.subtract(shift), deg, axis).add(shift);
	}

	public static Vec3 voxelSpace(double x, double y, double z) {
		return new Vec3(x, y, z).scale(1 / 16f);
	}
}
