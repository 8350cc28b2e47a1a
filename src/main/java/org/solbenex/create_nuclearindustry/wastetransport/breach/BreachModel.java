package org.solbenex.create_nuclearindustry.wastetransport.breach;

/**
 * Pure transport physics — no Minecraft API — so it can be tested without a server or a
 * container.
 *
 * <p>Two separate numbers govern a load on the move:</p>
 * <ul>
 *   <li><b>Gamma emission</b> — what the Geiger counters detect. Intact means shielded, so it is
 *       faint; torn means exposed, so it jumps.</li>
 *   <li><b>Breach spill</b> — what it drops when it breaks/leaks. It scales with the <em>total
 *       activity</em> and not with whatever portion is momentarily exposed.</li>
 * </ul>
 */
public final class BreachModel {

    /** Smallest spill radius, as soon as there is anything to spill. */
    public static final int MIN_SPILL_RADIUS = 2;

    private BreachModel() {
    }

    /**
     * Gamma emission of a carried load.
     *
     * @param activity             total activity carried, whatever the shielding says
     * @param breached             whether the container has spilled (open = exposed)
     * @param shieldedTransmission fraction that gets through while the shielding holds
     * @param breachedTransmission fraction that gets through once spilled
     * @param max                  cap on the result
     */
    public static double emission(double activity, boolean breached,
                                  double shieldedTransmission, double breachedTransmission, double max) {
        // Zero or negative activity emits nothing, whatever the transmissions say.
        if (activity <= 0) {
            return 0;
        }
        double transmission = breached ? breachedTransmission : shieldedTransmission;
        // A negative transmission is clamped to zero; the cap is applied after scaling.
        return Math.min(max, activity * Math.max(0, transmission));
    }

    /** Radius of a breach spill; it grows slowly with the activity lost and saturates at the cap. */
    public static int spillRadius(double activity, int maxRadius) {
        if (activity <= 0 || maxRadius <= 0) {
            return 0;
        }
        // A floor of a couple of blocks as soon as there is something, growth under the root.
        int growth = (int) Math.floor(Math.sqrt(activity));
        // Example: activity 10 gives floor(sqrt 10) = 3, so radius 2 + 3 = 5, unless maxRadius is
        // smaller. The outer max keeps at least 1 when maxRadius is 1.
        return Math.max(1, Math.min(maxRadius, MIN_SPILL_RADIUS + growth));
    }

    /** Contamination intensity dropped on the ground at a breach. */
    public static double spillIntensity(double activity, double intensityPerActivity) {
        // A negative rate per activity is treated as zero, so a spill never removes contamination.
        return activity <= 0 ? 0 : activity * Math.max(0, intensityPerActivity);
    }

    /**
     * Contamination poured in <em>per second</em> while it leaks: this term leaves a trail on the
     * ground along the route.
     */
    public static double leakPerSecond(double activity, double intensityPerActivity, double leakFactor) {
        // Dividing by 60 spreads one spill's worth over a minute at leakFactor 1; e.g. intensity
        // 120 and factor 0.5 give 1 per second.
        return spillIntensity(activity, intensityPerActivity) * Math.max(0, leakFactor) / 60.0;
    }

    /**
     * Fluid lost by a tank with a broken cylinder, in millibuckets: {@code fraction} of the amount,
     * never more than the whole.
     */
    public static int fluidSpill(int amount, double fraction) {
        if (amount <= 0 || fraction <= 0) {
            return 0;
        }
        // Fractions above 1 are clamped, and the outer min guards against rounding pushing past
        // the amount.
        return (int) Math.min(amount, Math.round(amount * Math.min(1, fraction)));
    }

    /**
     * Fluid leaking out of a tank with a broken cylinder, per second: {@code leakFactor} per thousand
     * of the content, at least one millibucket for as long as it is not empty.
     */
    public static int fluidLeakPerSecond(int amount, double leakFactor) {
        if (amount <= 0 || leakFactor <= 0) {
            return 0;
        }
        // Example: 500 mB at factor 2 gives ceil(1.0) = 1 mB; the floor of 1 keeps a small tank
        // draining until empty, never beyond it.
        return (int) Math.min(amount, Math.max(1, Math.ceil(amount * leakFactor / 1000.0)));
    }

    /** Damage left after a patch. Never below zero: a full repair is spelled {@code 0}. */
    public static float repair(float damage, double amount) {
        // A negative repair amount counts as zero, so a patch never adds damage.
        return (float) Math.max(0, damage - Math.max(0, amount));
    }
}
