package org.solbenex.create_nuclearindustry.maintenance.physics;

import java.util.Locale;

/**
 * One piece of wearable equipment as a simple reliability model: health
 * from 1 (new) to 0 that wears with stress over run time, drops on
 * transient shocks, and a failure probability that rises once health falls
 * below the part's safe band.
 *
 * Wear is applied as a cumulative record (stress * ticks / life) rather
 * than a per-tick decay loop. Pure arithmetic; callers handle persistence.
 */
public final class ComponentHealth {

    public record Params(double lifeTicks, double transientWear, double safeAbove, double failChance) {}

    public enum Condition {
        GOOD, WORN, POOR, FAILED;

        /** Stable lowercase id. */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Condition band edges (health fractions). */
    public static final double WORN_BELOW = 0.7;
    public static final double POOR_BELOW = 0.4;

    private double health = 1.0;
    private boolean failed;

    public double health() {
        return health;
    }

    public boolean failed() {
        return failed;
    }

    /**
     * Stress-weighted wear over the given ticks of operation: {@code stress}
     * is 1 at nominal duty, above 1 when overdriven, below 1 when eased.
     * Nothing happens for non-positive stress, ticks or life.
     */
    public void wear(Params params, double stress, int ticks) {
        if (stress <= 0 || ticks <= 0 || params.lifeTicks() <= 0) {
            return;
        }
        // Wear is linear in stress times ticks: stress 2 for 1,200 ticks on a 24,000-tick life
        // removes 0.1 health.
        health = clamp(health - stress * ticks / params.lifeTicks());
    }

    /** A transient shock: severity in unit shocks. */
    public void shock(Params params, double severity) {
        if (severity > 0) {
            // Severity scales transientWear linearly, so a severity 3 shock with transientWear 0.1
            // removes 0.3 health.
            health = clamp(health - params.transientWear() * severity);
        }
    }

    /**
     * The failure probability: zero at or above the safe band, rising
     * quadratically as health falls below it, capped at 1.
     */
    public static double failureChance(Params params, double health) {
        // A non-positive safe band disables failure and also keeps the division below from
        // dividing by zero.
        if (health >= params.safeAbove() || params.safeAbove() <= 0) {
            return 0;
        }
        // Example: safeAbove 0.5, health 0.25, failChance 0.5 gives a wear fraction of 0.5 and a
        // chance of 0.125.
        double wearFraction = (params.safeAbove() - Math.max(0d, health)) / params.safeAbove();
        return Math.max(0d, Math.min(1d, params.failChance() * wearFraction * wearFraction));
    }

    /**
     * Tests the part for failure against the caller-supplied roll. Returns
     * true when this check discovered the failure; a failed part stays
     * failed until repaired.
     */
    public boolean check(Params params, double roll) {
        // An already failed part never reports again, so the caller sees a true result once per
        // failure.
        if (!failed && roll < failureChance(params, health)) {
            failed = true;
            return true;
        }
        return false;
    }

    /** Declares the part broken. */
    public void fail() {
        failed = true;
    }

    /** Records maintenance: raises health by the amount and clears the failure. */
    public void repair(double amount) {
        // Negative amounts are ignored, so repair never lowers health; it always clears the
        // failure flag.
        health = clamp(health + Math.max(0d, amount));
        failed = false;
    }

    /** Restores a new part: health one, failure forgotten. */
    public void restore() {
        health = 1.0;
        failed = false;
    }

    /** Restores persisted state. */
    public void set(double health, boolean failed) {
        this.health = clamp(health);
        this.failed = failed;
    }

    public Condition condition() {
        return condition(health, failed);
    }

    public static Condition condition(double health, boolean failed) {
        if (failed) {
            return Condition.FAILED;
        }
        // Bands: 0.7 and above is GOOD, from 0.4 up to 0.7 is WORN, below 0.4 is POOR.
        return health >= WORN_BELOW ? Condition.GOOD : health >= POOR_BELOW ? Condition.WORN : Condition.POOR;
    }

    private static double clamp(double value) {
        return Math.max(0d, Math.min(1d, value));
    }
}
