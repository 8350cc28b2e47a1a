package org.solbenex.create_nuclearindustry.isotope.physics;

/**
 * Pure sterilisation model for the gamma-irradiation unit: a Co-60 source
 * delivers a dose per tick proportional to its activity, and an item is sterile
 * once it has absorbed the sterilising dose.
 *
 * <p>Every tunable lives in a {@link Params} record. The decay of the source is
 * not re-derived here: days of service reuse {@link IsotopeDecay}.
 */
public final class GammaIrradiation {

    /**
     * The whole data-shaped model.
     *
     * @param sterilisingKGy   kGy needed to fully sterilise an item
     * @param kGyPerTickAtFull kGy per processing tick at a source activity of 1
     * @param maxTicks         longest one sterilisation run — a dose the source
     *                          can't reach inside it is rejected as too weak
     * @param emissionAtFull   γ signal intensity at a source activity of 1
     */
    public record Params(double sterilisingKGy, double kGyPerTickAtFull,
                         int maxTicks, double emissionAtFull) {
        /** Nominal model: a 10 kGy sterilising dose at 0.1 kGy/tick per unit of
         *  activity, at most 1200 ticks per run. */
        public static final Params DEFAULT = new Params(10.0, 0.1, 1200, 4.0);
    }

    /** Sentinel from {@link #processingTicks}: the source can't deliver the dose inside {@code maxTicks}. */
    public static final int TOO_WEAK = -1;

    private GammaIrradiation() {}

    // --- source -------------------------------------------------------------------

    /**
     * The effective activity of several sources: the sum of their activities, each
     * clamped at ≥ 0.
     */
    public static double sourceActivity(double... activities) {
        double total = 0.0;
        for (double activity : activities) total += Math.max(0.0, activity);
        return total;
    }

    // --- dose per tick ------------------------------------------------------------

    /** Delivered kGy per tick for a source of the given effective activity. */
    public static double doseRate(Params p, double sourceActivity) {
        return Math.max(0.0, p.kGyPerTickAtFull()) * Math.max(0.0, sourceActivity);
    }

    /**
     * Ticks needed to deliver {@code sterilisingKGy} from a source of the given
     * effective activity, or {@link #TOO_WEAK} when that exceeds {@code maxTicks}.
     * A dead source delivers nothing, so it's too weak too.
     */
    public static int processingTicks(Params p, double sourceActivity) {
        double rate = doseRate(p, sourceActivity);
        // The negated test catches zero, negative and NaN rates alike, so no division by zero
        // happens below.
        if (!(rate > 0.0)) return TOO_WEAK;
        // Drop float dust so an exact tick count doesn't round up by one.
        double ticks = Math.ceil(Math.max(0.0, p.sterilisingKGy()) / rate - 1e-9);
        // With the defaults, activity 0.1 gives 0.01 kGy/tick and needs 1000 ticks, which fits;
        // below about 0.0834 the run exceeds 1200 ticks.
        if (ticks > p.maxTicks()) return TOO_WEAK;
        // A zero sterilising dose would give 0 ticks; every run still takes at least one tick.
        return (int) Math.max(1.0, ticks);
    }

    /** Whether the source can deliver the sterilising dose in one run. */
    public static boolean canSterilise(Params p, double sourceActivity) {
        return processingTicks(p, sourceActivity) != TOO_WEAK;
    }

    /**
     * The minimum source activity that can still complete a sterilisation run inside
     * {@code maxTicks} ({@code = sterilisingKGy / (kGyPerTickAtFull × maxTicks)}).
     */
    public static double minActivity(Params p) {
        // The floors on both factors keep the divisor positive even for a zero rate or zero
        // maxTicks; with the defaults 10 / (0.1 × 1200) ≈ 0.0833.
        double perTickAtFull = Math.max(1e-12, p.kGyPerTickAtFull())
                * Math.max(1, p.maxTicks());
        return Math.max(0.0, p.sterilisingKGy()) / perTickAtFull;
    }

    // --- accumulation -------------------------------------------------------------

    /**
     * Absorbed dose after {@code ticks} of exposure to a source of the given
     * activity.
     */
    public static double absorbed(Params p, double sourceActivity, int ticks) {
        return doseRate(p, sourceActivity) * Math.max(0, ticks);
    }

    /** Whether an accumulated dose has reached the sterilising dose. */
    public static boolean sterile(Params p, double absorbedKGy) {
        // The relative tolerance lets a dose summed tick by tick in floating point count as
        // reached when it lands a hair short.
        return absorbedKGy >= p.sterilisingKGy() * (1.0 - 1e-9);
    }

    // --- days of productive service -----------------------------------------------

    /**
     * Game-days a source at {@code activity} keeps the unit able to sterilise —
     * the {@link IsotopeDecay} days until it decays to {@link #minActivity}.
     * Simulation-time scaling is the caller's. A source already at or below the
     * floor returns {@code 0}.
     */
    public static double daysOfService(Params p, double activity, double halfLifeDays) {
        // With the defaults, a Co-60 source at 1.0 (60-day half-life) lasts 60 × log2(12) ≈ 215
        // game-days.
        return IsotopeDecay.daysUntil(activity, halfLifeDays, minActivity(p));
    }

    /**
     * The γ signal intensity for a source of the given activity.
     */
    public static double emission(Params p, double sourceActivity) {
        return Math.max(0.0, p.emissionAtFull()) * Math.max(0.0, sourceActivity);
    }

    /**
     * The redstone-comparator signal: {@code 0} when the source can't sterilise,
     * {@code 1} barely able, {@code 15} at full activity.
     */
    public static int comparator(Params p, double sourceActivity) {
        if (!canSterilise(p, sourceActivity)) return 0;
        // Activity above 1 is capped, so only a full or stronger source reaches 15; the small
        // offset keeps exact steps such as 0.5 × 14 = 7 from flooring to 6.
        return 1 + (int) Math.floor(Math.min(1.0, sourceActivity) * 14.0 + 1e-9);
    }
}
