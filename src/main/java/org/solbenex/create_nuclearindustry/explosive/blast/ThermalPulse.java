package org.solbenex.create_nuclearindustry.explosive.blast;

/**
 * The thermal pulse a burst sends out: a dose that falls off with the square of the
 * distance, and the thresholds at which it burns, scorches and ignites.
 *
 * Everything here is pure so the falloff can be asserted on without a live level.
 */
public final class ThermalPulse {
    private ThermalPulse() {
    }

    /** Burn dose at a distance from the burst: (reach / distance)^2, with the distance
     *  clamped to at least one block; 0 when the reach is not positive. */
    public static double strength(double blocksFromBurst, double reach) {
        if (reach <= 0) return 0;
        // Clamping to one block keeps the dose finite at the burst itself, so a reach of 5 gives
        // at most 25.
        double d = Math.max(1.0, blocksFromBurst);
        // Dividing before squaring keeps the result the same as (reach / distance)^2.
        return reach / d * (reach / d);
    }

    /** Seconds of fire set on an entity. Zero below a dose of 1, capped at 20. */
    public static int fireSeconds(double strength) {
        if (strength < 1.0) return 0;
        // Example: a dose of 2.6 gives round(10.4) = 10 seconds. Any dose of 5 or more hits the
        // 20-second cap.
        return (int) Math.min(20, Math.round(4.0 * strength));
    }

    /** Damage from heat alone: 6 per dose past the first, capped at 40. */
    public static float damage(double strength) {
        // The dose up to 1 does no damage, and a dose of about 7.67 already reaches the cap of 40.
        return (float) Math.min(40.0, Math.max(0.0, strength - 1.0) * 6.0);
    }

    /** Whether the dose is enough to scorch plants. */
    public static boolean scorches(double strength) {
        return strength >= 2.0;
    }

    /** A harder dose burns leaves. */
    public static boolean burnsLeaves(double strength) {
        return strength >= 2.5;
    }

    /** Harder still chars logs. */
    public static boolean chars(double strength) {
        return strength >= 3.0;
    }

    /** Chance that a given exposed, combustible face ignites, capped at 0.35. */
    public static double fireChance(double strength) {
        // The chance is zero up to a dose of 1 and reaches 0.35 at a dose of 5.375.
        return Math.max(0.0, Math.min(0.35, (strength - 1.0) * 0.08));
    }
}
