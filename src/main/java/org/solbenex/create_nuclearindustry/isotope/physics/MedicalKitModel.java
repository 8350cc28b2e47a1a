package org.solbenex.create_nuclearindustry.isotope.physics;

/**
 * Pure balance model for the medical kit.
 *
 * <p>The boost is keyed to the kit's <em>remaining activity</em>: a full kit gives
 * the full {@link Params#maxBoost}, an almost-spent one barely helps, and one below
 * the floor gives nothing. All functions are deterministic.
 */
public final class MedicalKitModel {

    /**
     * @param minActivity usability floor — below it the kit gives no boost
     * @param maxBoost    multiplier bonus at full activity ({@code 0.5} ⇒ ×1.5)
     * @param boostTicks  how long the boost effect runs at full activity —
     *                    scales with activity like the boost itself
     */
    public record Params(double minActivity, double maxBoost, int boostTicks) {
        /** Nominal model: +50 % for 2400 ticks at full activity, 10 % floor. */
        public static final Params DEFAULT = new Params(0.10, 0.5, 2400);
    }

    private MedicalKitModel() {}

    /** A kit still usable at {@code activity} (≥ the floor). */
    public static boolean usable(Params p, double activity) {
        // Inclusive floor: a kit exactly at minActivity still works.
        return activity >= p.minActivity();
    }

    /**
     * The multiplier a kit grants: {@code 1} when unusable, otherwise
     * {@code 1 + maxBoost × min(1, activity)}.
     */
    public static double boost(Params p, double activity) {
        if (!usable(p, activity)) return 1.0;
        // Activity above 1 gives no more than the full boost; with the defaults activity 0.5 gives
        // ×1.25.
        return 1.0 + Math.max(0.0, p.maxBoost()) * Math.min(1.0, activity);
    }

    /**
     * Ticks the boost effect runs for, scaled by {@code activity} like
     * {@link #boost}. At least one tick for any usable kit; unusable kits give
     * nothing.
     */
    public static int boostTicks(Params p, double activity) {
        if (!usable(p, activity)) return 0;
        // E.g. activity 0.1 gives round(240) ticks; the floor of one tick only bites for a tiny
        // boostTicks.
        return (int) Math.max(1L, Math.round(Math.max(0, p.boostTicks()) * Math.min(1.0, activity)));
    }

    // ───────────────────────── parameterized buff ─────────────────────────────

    /** Multiplier step per effect level. @see #effectAmplifier */
    public static final double BOOST_PER_LEVEL = 0.10;

    /** The absorbed fraction under the effect: {@code baseAbsorption} raised to
     *  {@code (amplifier + 1) × k}, so a stronger effect lowers uptake. */
    public static double boostedUptake(double baseAbsorption, int amplifier, double k) {
        double base = Math.max(0.0, Math.min(1.0, baseAbsorption));
        // k below 1 is raised to 1, so uptake never exceeds the base; e.g. base 0.5, amplifier 1,
        // k 1 gives 0.25.
        return Math.pow(base, (Math.max(0, amplifier) + 1) * Math.max(1.0, k));
    }

    /** The purge rate under the effect: {@code purgePerSecond × (amplifier + 1) × k}. */
    public static double boostedPurge(double purgePerSecond, int amplifier, double k) {
        return Math.max(0.0, purgePerSecond) * (Math.max(0, amplifier) + 1) * Math.max(1.0, k);
    }

    /** The effect amplifier for multiplier {@code k}:
     *  {@code -1} = no effect, else {@code min(255, round((k−1)/BOOST_PER_LEVEL)−1)}. */
    public static int effectAmplifier(double k) {
        // k = 1.25 rounds to 3 steps, so amplifier 2; k below about 1.05 gives -1, no effect.
        long steps = Math.round((k - 1.0) / BOOST_PER_LEVEL);
        // 255 is the largest amplifier kept; larger step counts are capped there.
        return steps <= 0 ? -1 : (int) Math.min(255, steps - 1);
    }

    /** The multiplier for an effect amplifier (inverse of {@link #effectAmplifier}):
     *  {@code 1 + (amplifier + 1) × BOOST_PER_LEVEL}, or {@code 1} for no effect. */
    public static double boostFromAmplifier(int amplifier) {
        // Round-trips with effectAmplifier only at multiples of BOOST_PER_LEVEL; amplifier 2 gives
        // 1.3.
        return amplifier < 0 ? 1.0 : 1.0 + (amplifier + 1) * BOOST_PER_LEVEL;
    }
}
