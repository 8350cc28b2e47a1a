package org.solbenex.create_nuclearindustry.missile.radar;

import java.util.Locale;
import java.util.UUID;

import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * The detection model: decides whether a sensor "sees" something.
 *
 * <p>Everything in here is a pure function of its inputs - positions, kinematics, numbers.
 * Nothing takes a level and nothing touches the world.</p>
 *
 * <p>Modelled: maximum range, signature by flight phase and horizon occlusion between sensor
 * and target, plus the uncertainty ellipse of a predicted impact.</p>
 */
public final class RadarModel {

    private RadarModel() {}

    /** The altitude the radio horizon is measured from. */
    public static final double SEA_LEVEL = 63d;

    /** Boost-phase signature. */
    public static final double BOOST_SIGNATURE = 8d;
    /** Midcourse signature. */
    public static final double REENTRY_VEHICLE_SIGNATURE = 0.3d;
    /** Reentry glow signature. */
    public static final double REENTRY_GLOW = 2d;

    /**
     * Radar signature of each flight phase.
     */
    public static double signature(MissileFlight.Phase phase) {
        return switch (phase) {
            case BOOST -> BOOST_SIGNATURE;
            case MIDCOURSE -> REENTRY_VEHICLE_SIGNATURE;
            // Reentry and terminal share one signature, between the midcourse and boost values.
            case REENTRY, TERMINAL -> REENTRY_GLOW;
            case IMPACT -> 0d;
        };
    }

    /**
     * Effective detection reach for a sensor.
     *
     * <p>{@code base * (|rpm| / minimumRpm)^0.25 * signature^0.25}. A non-positive base means
     * "no artificial reach" so only the horizon limits the sensor. Returns 0 for a sensor
     * that does not turn or a target with no signature.</p>
     */
    public static double range(double base, double rpm, double minimumRpm, double signature) {
        // Checked before rpm, so a stopped sensor with no base still sees to the horizon.
        if (base <= 0) return Double.POSITIVE_INFINITY;
        if (signature <= 0 || rpm == 0) return 0d;
        // The fourth root makes reach grow slowly: 16 times minimum rpm doubles the base, as does
        // signature 16. The floor stops a division by zero.
        return base * Math.pow(Math.abs(rpm) / Math.max(1e-6d, minimumRpm), 0.25d)
                * Math.pow(signature, 0.25d);
    }

    /**
     * Radio horizon between two points: {@code d = sqrt(2 R h_r) + sqrt(2 R h_t)}.
     *
     * <p>Altitude is measured above the world's sea line, floored at one block each, so a sensor
     * dug below the line never blinds itself. A non-positive earth radius removes the limit.</p>
     */
    public static double horizon(double earthRadius, double radarY, double targetY) {
        if (earthRadius <= 0) return Double.POSITIVE_INFINITY;
        // Floored at one block so heights below the sea line still give a positive horizon.
        double hr = Math.max(1d, radarY - SEA_LEVEL);
        double ht = Math.max(1d, targetY - SEA_LEVEL);
        return Math.sqrt(2d * earthRadius * hr) + Math.sqrt(2d * earthRadius * ht);
    }

    /** The detection rule: inside max range AND above the horizon. */
    public static boolean detects(V3 radar, V3 target, double maxRange, double earthRadius) {
        double distance = radar.distance(target);
        return distance <= maxRange && distance <= horizon(earthRadius, radar.y(), target.y());
    }

    /** Ticks until a projectile falling under {@code gravity} crosses {@code groundY}. */
    public static double timeToGround(V3 pos, V3 vel, double gravity, double groundY) {
        double drop = pos.y() - groundY;
        if (gravity <= 0) {
            // Without gravity the fall is linear and only a descending, above-ground object lands.
            return vel.y() < 0 && drop > 0 ? drop / -vel.y() : Double.POSITIVE_INFINITY;
        }
        double disc = vel.y() * vel.y() + 2d * gravity * drop;
        // A negative discriminant means the path never reaches the ground, reported as zero ticks.
        if (disc < 0) return 0d;
        // The positive root of drop + vy*t - g*t^2/2 = 0. Example: vy 0, g 0.005, drop 10 gives
        // sqrt(0.1)/0.005, about 63 ticks.
        return Math.max(0d, (vel.y() + Math.sqrt(disc)) / gravity);
    }

    /** Predicted impact point: that ballistic solve, drifting with the horizontal velocity. */
    public static V3 impactPoint(V3 pos, V3 vel, double gravity, double groundY) {
        double t = timeToGround(pos, vel, gravity, groundY);
        // A fall that never lands predicts an impact straight below.
        if (!Double.isFinite(t)) t = 0d;
        return new V3(pos.x() + vel.x() * t, groundY, pos.z() + vel.z() * t);
    }

    /**
     * Uncertainty ellipse of a predicted impact: semi-axes along and across the flight path,
     * and the heading of the along axis. A heading of zero points towards +Z.
     */
    public record Ellipse(double along, double across, double heading) {
        /**
         * Does the ellipse centred at ({@code centreX}, {@code centreZ}) touch the circle of
         * radius {@code zone} around ({@code x}, {@code z})? The inside test is exact; the
         * distance to the ellipse edge is sampled.
         */
        public boolean touches(double centreX, double centreZ, double x, double z, double zone) {
            double dx = x - centreX, dz = z - centreZ;
            var sin = Math.sin(heading);
            var cos = Math.cos(heading);
            // Rotates the offset into the ellipse frame, u along the heading and v across it.
            double u = dx * sin + dz * cos, v = dx * cos - dz * sin;
            // Floors keep a zero axis from dividing by zero.
            double a = Math.max(1e-6d, along), b = Math.max(1e-6d, across);
            if (u * u / (a * a) + v * v / (b * b) <= 1d) return true;
            // Outside the ellipse: touching still happens if the nearest edge point is within reach.
            double nearest = Double.POSITIVE_INFINITY;
            // With 64 samples, the distance to the edge is only approximate.
            int samples = 64;
            for (int i = 0; i < samples; i++) {
                double angle = 2d * Math.PI * i / samples;
                nearest = Math.min(nearest,
                        Math.hypot(u - a * Math.cos(angle), v - b * Math.sin(angle)));
            }
            return nearest <= zone;
        }
    }

    public static Ellipse ellipse(V3 vel, double ticksToImpact, boolean boosting) {
        double speed = Math.hypot(vel.x(), vel.z());
        double time = Math.max(0d, ticksToImpact);
        // Unknown deviation growing with time-to-go; a boosting flight spreads far faster
        // than a ballistic fall.
        double along = boosting ? 60d + 0.25d * speed * time : 8d + 0.02d * speed * time;
        double across = boosting ? along * 0.45d : along * 0.35d + 4d;
        // atan2(x, z) makes heading zero point to +Z, as the ellipse expects; with no horizontal
        // speed it defaults to zero.
        double heading = speed < 1e-6d ? 0d : Math.atan2(vel.x(), vel.z());
        return new Ellipse(along, across, heading);
    }

    /** A short, stable, human designation from the flight id. */
    public static String designation(UUID flight) {
        long bits = flight.getMostSignificantBits() ^ flight.getLeastSignificantBits();
        // The same id always maps to the same number, 0 to 9999, padded to four digits; different
        // flights can share one.
        return String.format(Locale.ROOT, "T-%04d", Math.floorMod(bits ^ (bits >>> 29), 10000));
    }
}
