/*
 * Computes a rocket's orientation as a unit quaternion from its velocity and a compass heading,
 * and maps body-local points into the world. heading turns a ground direction into the angle that
 * orientation expects. orientation combines a roll about +Y with a tilt from straight up onto the
 * velocity. toWorld applies the result to a local point and offsets it by an origin. Quat provides
 * only construction, composition and vector rotation.
 */
package org.solbenex.create_nuclearindustry.missile.physics;

/**
 * Orientation of a flying rocket. The body frame has its local +Y running from base to nose; the
 * rocket flies nose-first along its velocity, rolled so that its local +Z faces the compass
 * {@link #heading}. Pure maths, shared by the server puppets and the client effects.
 */
public final class RocketAttitude {

    private RocketAttitude() {}

    /** A rotation as a unit quaternion. */
    public record Quat(double x, double y, double z, double w) {

        /** Rotation of {@code angle} radians about the unit {@code axis}. */
        public static Quat axisAngle(V3 axis, double angle) {
            // Quaternions use half the angle: a turn of PI about UP gives (0, 1, 0, cos(PI/2)),
            // which is about (0, 1, 0, 0).
            double s = Math.sin(angle / 2);
            return new Quat(axis.x() * s, axis.y() * s, axis.z() * s, Math.cos(angle / 2));
        }

        /** This rotation after {@code o}: {@code (this * o).rotate(v) == this.rotate(o.rotate(v))}. */
        public Quat mul(Quat o) {
            // The Hamilton product is not commutative, so the order of operands decides which
            // rotation is applied first.
            return new Quat(
                    w * o.x + x * o.w + y * o.z - z * o.y,
                    w * o.y - x * o.z + y * o.w + z * o.x,
                    w * o.z + x * o.y - y * o.x + z * o.w,
                    w * o.w - x * o.x - y * o.y - z * o.z);
        }

        /** {@code v} turned by this rotation. */
        public V3 rotate(V3 v) {
            // v' = v + 2w(u x v) + 2 u x (u x v), with u the vector part.
            double tx = 2 * (y * v.z() - z * v.y());
            double ty = 2 * (z * v.x() - x * v.z());
            double tz = 2 * (x * v.y() - y * v.x());
            return new V3(
                    v.x() + w * tx + (y * tz - z * ty),
                    v.y() + w * ty + (z * tx - x * tz),
                    v.z() + w * tz + (x * ty - y * tx));
        }
    }

    /** Compass heading in radians of a ground direction: 0 faces +Z, {@code PI/2} faces +X. */
    public static double heading(double dx, double dz) {
        // Passing dx first makes the angle clockwise from +Z: (1, 0) gives PI/2, (0, 1) gives 0
        // and (0, -1) gives PI.
        return Math.atan2(dx, dz);
    }

    /**
     * The body orientation for a rocket moving with {@code velocity}: first rolled about its own axis
     * to {@code heading}, then tilted the shortest way from straight up onto the velocity. A zero
     * velocity stands the rocket upright; straight down tips it over along the heading.
     */
    public static Quat orientation(V3 velocity, double heading) {
        Quat roll = Quat.axisAngle(V3.UP, heading);
        double len = velocity.length();
        // Any speed below 1e-9 counts as zero.
        if (len < 1.0e-9) return roll;
        V3 dir = velocity.scale(1.0 / len);
        // The clamp keeps rounding just outside -1..1 from turning acos into NaN.
        double cos = Math.max(-1, Math.min(1, dir.y()));
        // UP x dir; for a direction along the heading this is the heading's right-hand axis.
        V3 axis = new V3(dir.z(), 0, -dir.x());
        // For a velocity along +X, dir is (1, 0, 0) and the axis is (0, 0, -1), already of length
        // 1.
        double side = axis.length();
        // The axis vanishes only for vertical flight. Straight up needs no tilt. Straight down
        // tilts by PI about the heading's right-hand axis (cos h, 0, -sin h), which is +X for
        // heading 0.
        if (side < 1.0e-9) {
            if (cos > 0) return roll;
            axis = new V3(Math.cos(heading), 0, -Math.sin(heading));
        } else {
            axis = axis.scale(1.0 / side);
        }
        // Level flight gives cos 0 and a tilt of PI/2. Multiplying by roll on the right applies
        // the roll first, then the tilt.
        return Quat.axisAngle(axis, Math.acos(cos)).mul(roll);
    }

    /** Where a body-local point lands in the world, the body's origin placed at {@code origin}. */
    public static V3 toWorld(V3 origin, Quat q, V3 local) {
        return origin.add(q.rotate(local));
    }
}
