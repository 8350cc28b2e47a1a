package org.solbenex.create_nuclearindustry.missile.defense.battery;

import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * Turret angle maths.
 *
 * <p>Yaw is in degrees from north (-Z) towards east (+X), so 0 points north and 90 points
 * east; it turns around +Y. Pitch is 0 on the horizon and 90 straight up.
 */
public final class TurretAim {

    /** The lowest pitch the canister can reach. */
    public static final float MIN_PITCH = 20f;
    /** The highest pitch the canister can reach. */
    public static final float MAX_PITCH = 85f;

    private TurretAim() {}

    public record Angles(float yaw, float pitch) {}

    /** The angles of a direction. Pitch is clamped into the band the canister can reach. */
    public static Angles fromDirection(V3 direction) {
        double horizontal = Math.hypot(direction.x(), direction.z());
        // atan2(x, -z) makes -Z read as 0 and +X as 90, matching the yaw convention above; (1, 0,
        // 0) gives 90.
        float yaw = (float) Math.toDegrees(Math.atan2(direction.x(), -direction.z()));
        // Pitch is measured against the horizontal length, so (0, 1, 0) gives 90 and a level
        // vector gives 0 before clamping.
        float pitch = (float) Math.toDegrees(Math.atan2(direction.y(), horizontal));
        // A target below 20 degrees or above 85 still yields angles, pinned to the nearest
        // reachable pitch.
        return new Angles(wrap(yaw), Math.clamp(pitch, MIN_PITCH, MAX_PITCH));
    }

    /** The unit bore direction of an angle pair. */
    public static V3 direction(float yaw, float pitch) {
        // The bore at rest points north; yaw 90 pitch 0 swings it to (1, 0, 0).
        return rotate(new V3(0, 0, -1), yaw, pitch);
    }

    /**
     * A vector in the battery frame swung by the angles: the pitch acts about X in the
     * turntable's own frame, then the yaw about Y in the world.
     */
    public static V3 rotate(V3 local, float yaw, float pitch) {
        double p = Math.toRadians(pitch), y = Math.toRadians(yaw);
        // Pitch is applied first in the local frame so that yaw afterwards turns the already
        // raised bore about world Y.
        double vy = local.y() * Math.cos(p) - local.z() * Math.sin(p);
        double vz = local.y() * Math.sin(p) + local.z() * Math.cos(p);
        return new V3(local.x() * Math.cos(y) - vz * Math.sin(y),
                vy,
                local.x() * Math.sin(y) + vz * Math.cos(y));
    }

    /** One step towards a target yaw, across the wrap-around and never by more than the step. */
    public static float yawStep(float current, float target, float step) {
        // Wrapping the difference takes the short way round: from 170 to -170 the delta is 20, not
        // -340.
        float delta = wrap(target - current);
        return wrap(current + Math.clamp(delta, -step, step));
    }

    public static float pitchStep(float current, float target, float step) {
        // The result stays in the reachable band even if current or target lie outside it.
        return Math.clamp(current + Math.clamp(target - current, -step, step), MIN_PITCH, MAX_PITCH);
    }

    /** How far off the turret is, measured worst-axis. */
    public static float error(float yaw, float pitch, Angles target) {
        // The yaw difference is wrapped so 179 and -179 are 2 degrees apart.
        return Math.max(Math.abs(wrap(target.yaw - yaw)), Math.abs(target.pitch - pitch));
    }

    public static boolean aligned(float yaw, float pitch, Angles target, float tolerance) {
        return error(yaw, pitch, target) <= tolerance;
    }

    /** Into (-180, 180]. */
    public static float wrap(float degrees) {
        float d = degrees % 360;
        // Java's % keeps the sign of the dividend, so -190 % 360 is -190 and needs the +360 to
        // become 170; exactly -180 maps to 180.
        if (d <= -180) d += 360;
        else if (d > 180) d -= 360;
        return d;
    }
}
