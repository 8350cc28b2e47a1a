package org.solbenex.create_nuclearindustry.missile.rocket;

import org.solbenex.create_nuclearindustry.missile.physics.RocketAttitude;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * Reconciles two meanings of "the pose of a block-built rocket".
 * <p>
 * The contraption entity rotates its blocks about {@link #CENTRE}, while a {@link RocketAttitude}
 * describes a rocket turning about the <em>pivot</em> at its base, {@link #PIVOT}. These are different
 * points, so the entity anchor has to be chosen so that the contraption's pivot lands where the flight
 * puts it.
 * <p>
 * Given the pivot's place and the orientation, this recovers that anchor, and gives the entity its
 * Euler angles.
 */
public final class RocketPose {

    /**
     * Centre of the contraption's marker block, and the point {@code applyLocalTransforms} turns about.
     */
    public static final V3 CENTRE = new V3(0.5, 0.5, 0.5);

    /**
     * Where the flight rotates about: the base of the rocket.
     */
    public static final V3 PIVOT = new V3(0.5, 1.0, 0.5);

    private RocketPose() {}

    /**
     * The contraption entity anchor that puts the contraption's {@link #PIVOT} at {@code pivot} under the
     * given orientation.
     * <p>
     * A contraption block lands at {@code anchor + CENTRE + orient*(block - CENTRE)}; setting that equal to
     * {@code pivot} for {@code block = PIVOT} gives the anchor below.
     */
    public static V3 anchor(final V3 pivot, final RocketAttitude.Quat attitude) {
        // Worked from block = PIVOT: pivot = anchor + CENTRE + q*(PIVOT - CENTRE), solved for
        // anchor.
        return pivot.sub(CENTRE).sub(attitude.rotate(PIVOT.sub(CENTRE)));
    }

    /**
     * Where a contraption-local point lands, given the entity anchor and orientation.
     */
    public static V3 toWorld(final V3 anchor, final RocketAttitude.Quat attitude, final V3 local) {
        return anchor.add(CENTRE).add(attitude.rotate(local.sub(CENTRE)));
    }

    /**
     * The conjugate of {@code q}, which is its inverse for a unit quaternion.
     */
    public static RocketAttitude.Quat inverse(final RocketAttitude.Quat q) {
        return new RocketAttitude.Quat(-q.x(), -q.y(), -q.z(), q.w());
    }

    /**
     * Euler angles in degrees (X, Y, Z), shaped for the contraption's rotation state.
     */
    public static double[] euler(final RocketAttitude.Quat q) {
        // The rotated basis vectors are the columns of the rotation matrix; ex.z is element r20.
        V3 ex = q.rotate(new V3(1, 0, 0));
        V3 ey = q.rotate(new V3(0, 1, 0));
        V3 ez = q.rotate(new V3(0, 0, 1));

        // Clamped because rounding can push the value past ±1, where asin returns NaN.
        double r20 = Math.max(-1, Math.min(1, ex.z()));
        double y = Math.asin(-r20);
        double x, z;
        // Near ±90° pitch X and Z turn about the same axis, so X is fixed at 0 and all roll goes
        // to Z.
        if (Math.abs(r20) < 0.999999) {
            x = Math.atan2(ey.z(), ez.z());
            z = Math.atan2(ex.y(), ex.x());
        } else {
            x = 0;
            z = Math.atan2(-ey.x(), ey.y());
        }
        return new double[]{
                Math.toDegrees(x),
                Math.toDegrees(y),
                Math.toDegrees(z)
        };
    }
}
