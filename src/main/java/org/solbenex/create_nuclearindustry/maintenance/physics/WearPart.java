package org.solbenex.create_nuclearindustry.maintenance.physics;

import java.util.Locale;

/**
 * The wearable parts with their {@link ComponentHealth} curves: rated life
 * in game days, wear per unit shock, safe health band and failure chance.
 */
public enum WearPart {
    ROD_DRIVES(20d, 0.04, 0.5, 0.5),
    /** No time-based wear; degraded by shocks only. */
    RELIEF_VALVE(0, 0.08, 0.6, 0d),
    SG_TUBES(30d, 0.10, 0.4, 0.004),
    TURBINE_BLADES(25d, 0.10, 0.4, 0.004);

    /** Game ticks per day. */
    public static final long TICKS_PER_DAY = 24_000L;

    /** Stick multiplier of a fully worn relief valve (see {@link #valveStickScale}). */
    public static final double WORN_VALVE_STICK = 10d;

    private final double lifeDays;
    private final double transientWear;
    private final double safeAbove;
    private final double failChance;

    WearPart(double lifeDays, double transientWear, double safeAbove, double failChance) {
        this.lifeDays = lifeDays;
        this.transientWear = transientWear;
        this.safeAbove = safeAbove;
        this.failChance = failChance;
    }

    /** Rated life in game days at nominal wear. */
    public double lifeDays() {
        return lifeDays;
    }

    /** Stable lowercase id of this part. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The curve in game ticks for the given wear scale: the life shrinks
     * and the shock wear grows with the scale; a non-positive scale
     * disables wear.
     */
    public ComponentHealth.Params params(double stress) {
        // A non-positive stress becomes zero, which gives a zero life and no shock wear, disabling
        // both.
        double wear = stress > 0 ? stress : 0d;
        // Example: ROD_DRIVES at stress 2 gets 20 * 24,000 / 2 = 240,000 ticks of life.
        double lifeTicks = wear > 0 && lifeDays > 0 ? lifeDays * TICKS_PER_DAY / wear : 0d;
        return new ComponentHealth.Params(lifeTicks, transientWear * wear, safeAbove, failChance);
    }

    /**
     * The relief valve's sticking multiplier: 1 when new, 10 when worn out,
     * linear in health between.
     */
    public static double valveStickScale(double health) {
        double clamped = Math.max(0d, Math.min(1d, health));
        // Health 0.5 gives 1 + 0.5 * 9 = 5.5; out-of-range health is clamped first.
        return 1d + (1d - clamped) * (WORN_VALVE_STICK - 1d);
    }
}
