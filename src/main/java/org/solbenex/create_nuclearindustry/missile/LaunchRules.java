package org.solbenex.create_nuclearindustry.missile;

import java.util.List;
import java.util.Locale;

/**
 * The launch-authorisation rules (range, cooldown, protected zones,
 * allowed dimensions) as pure functions over plain numbers, so they can be
 * exercised without a running server. A refused launch is described by a
 * {@link Refusal}.
 */
public final class LaunchRules {

    /** Why a launch was refused; {@link #NONE} means it may proceed. */
    public enum Refusal {
        NONE,
        DIMENSION,
        OUT_OF_RANGE,
        SPAWN_PROTECTED,
        NO_PERMISSION,
        COOLDOWN;

        private static final Refusal[] VALUES = values();

        /** Safe decode from an ordinal; out-of-range values give NONE. */
        public static Refusal byOrdinal(int ordinal) {
            // Out-of-range ordinals decode as NONE, which reads as "may proceed".
            return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : NONE;
        }

        /** Translation key shown when the launcher is refused. */
        public String key() {
            return "gui.create_nuclearindustry.launch_pad.refused." + name().toLowerCase(Locale.ROOT);
        }
    }

    private LaunchRules() {
    }

    /** Empty allowed list means "anywhere"; otherwise the ids must match. */
    public static boolean dimensionAllowed(String dimension, List<String> allowed) {
        // Dimension ids are compared as exact strings.
        return allowed.isEmpty() || allowed.contains(dimension);
    }

    /** A range of zero disables the limit; otherwise 2D distance must fit. */
    public static boolean outOfRange(double fromX, double fromZ, double toX, double toZ, double maxRange) {
        // Only X and Z count, so height differences never put a target out of range.
        return maxRange > 0 && Math.hypot(toX - fromX, toZ - fromZ) > maxRange;
    }

    /** Protected zone around world spawn (horizontal distance). */
    public static boolean nearSpawn(double x, double z, double spawnX, double spawnZ, int radius) {
        double dx = x - spawnX;
        double dz = z - spawnZ;
        // The radius is squared as a double to avoid int overflow; the edge of the circle counts
        // as protected.
        return radius > 0 && dx * dx + dz * dz <= (double) radius * radius;
    }

    /**
     * The player's remaining cooldown in ticks: zero when no cooldown is
     * configured, no launch was ever recorded, or it has elapsed.
     */
    public static long cooldownTicksLeft(long lastLaunch, long now, int cooldownSeconds) {
        if (lastLaunch < 0 || cooldownSeconds <= 0) {
            return 0;
        }
        // Cooldown seconds become ticks at 20 per second: 30 seconds after a launch at tick 1,000
        // ends at tick 1,600.
        return Math.max(0, lastLaunch + (long) cooldownSeconds * 20L - now);
    }

    /** The horizontal launch-warning range (blocks): twice the threat
     * radius, never below {@code floor}. */
    public static int warningRadius(int threatRadius, int floor) {
        // Example: a threat radius of 40 with a floor of 128 gives 128; a radius of 100 gives 200.
        return Math.max(2 * threatRadius, floor);
    }
}
