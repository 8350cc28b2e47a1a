package org.solbenex.create_nuclearindustry.explosive.blast;

/**
 * A seed-stable wind angle that picks a fresh direction each day and turns slowly
 * towards it as the day goes. The turn between the current day's direction and the
 * next is blended with a smoothstep, so the wind never snaps between directions and
 * reproduces exactly at the same world time, with no tick-by-tick state.
 */
public final class Wind {
    /** One Minecraft day in game ticks; the wind steps to a fresh direction each one. */
    public static final long DAY = 24000L;

    private Wind() {
    }

    /** The wind angle (radians) at a game time, stable for a seed. Smooth within a day,
     *  continuous across days. */
    public static double angle(long seed, long gameTime) {
        long day = Math.floorDiv(gameTime, DAY);
        // t runs over [0, 1) through the day. floorMod keeps it non-negative even for negative
        // game times.
        double t = Math.floorMod(gameTime, DAY) / (double) DAY;
        double a = dayAngle(seed, day);
        double b = dayAngle(seed, day + 1);
        // Blend along the short way around the circle so the wind turns, never whips.
        double delta = Math.atan2(Math.sin(b - a), Math.cos(b - a));
        // The smoothstep has zero slope at t = 0 and t = 1, so the wind turns slowly at day
        // boundaries and meets the next day's angle with no jump.
        double eased = t * t * (3.0 - 2.0 * t);
        return a + delta * eased;
    }

    private static double dayAngle(long seed, long day) {
        // Both halves of the 64-bit seed are folded into the int hash, so seeds that differ only
        // in their upper bits still give different winds.
        return BlastHash.unit((int) seed ^ (int) (seed >>> 32), (int) day, 97) * 2.0 * Math.PI;
    }
}
