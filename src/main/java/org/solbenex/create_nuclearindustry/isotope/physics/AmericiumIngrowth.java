package org.solbenex.create_nuclearindustry.isotope.physics;

/**
 * Pure ingrowth model for the americium producer: how much Am-241 collects in
 * plutonium waste over time.
 *
 * <p>The Am-241 fraction grows in along an exponential curve, capped at
 * {@code maxYield}; the rest of the waste stays plutonium. All times are
 * game-days; simulation-time scaling is applied at the use site by handing an
 * already-scaled elapsed-days figure here.
 */
public final class AmericiumIngrowth {

    /**
     * Data-shaped parameters.
     *
     * @param ingrowthHalfLifeDays effective half-life of the Pu→Am growth, in days
     * @param maxYield             ceiling on the Am-241 fraction of the waste (the
     *                             rest stays plutonium)
     */
    public record Params(double ingrowthHalfLifeDays, double maxYield) {
        /** Nominal model: a 14.3-day ingrowth half-life, at most 50 % Am-241. */
        public static final Params DEFAULT = new Params(14.3, 0.5);
    }

    private AmericiumIngrowth() {}

    /**
     * The ingrown share after the plutonium has sat this long — zero when fresh,
     * climbing toward 1 as the Am-241 grows in.
     *
     * @param p    the model
     * @param days non-negative elapsed game-days
     */
    public static double ingrown(Params p, double days) {
        // Fresh waste has remaining 1, so the share starts at 0; with the default 14.3-day
        // half-life it is 0.5 after 14.3 days.
        return 1.0 - IsotopeDecay.remaining(p.ingrowthHalfLifeDays(), days);
    }

    /**
     * The per-item chance that an item is Am-241 rather than plutonium, clamped to
     * {@code [0, maxYield]}; {@code 0} when the ingrowth half-life is not positive.
     */
    public static double chance(Params p, double days) {
        // The negated comparison also sends a NaN half-life to 0 rather than letting NaN reach the
        // product.
        if (!(p.ingrowthHalfLifeDays() > 0.0)) return 0.0;
        // A maxYield outside [0,1] is clamped first, so the chance can never exceed 1 whatever the
        // record holds.
        return Math.max(0.0, Math.min(1.0, p.maxYield())) * ingrown(p, days);
    }

    /**
     * How many of a {@code count}-item stack convert to Am-241, the fractional
     * remainder decided by a supplied uniform roll in {@code [0,1)}. Never over
     * {@code count}, never negative.
     *
     * @param days  the elapsed game-days
     * @param count the stack size
     * @param roll  a caller-supplied draw in {@code [0, 1)}
     */
    public static int rolledYield(Params p, double days, int count, double roll) {
        if (count <= 0) return 0;
        double expected = count * chance(p, days);
        // The roll is kept strictly below 1 so a whole expected value is never pushed up by one;
        // e.g. 10 × 0.25 = 2.5 gives 2 for rolls under 0.5 and 3 from 0.5 up.
        double r = Math.max(0.0, Math.min(0.999999999999, roll));
        return (int) Math.floor(expected + r);
    }

    /**
     * Elapsed game-days for a given ingrown {@code chance} — the inverse of
     * {@link #chance}. {@code +∞} once the chance reaches {@code maxYield} or when
     * the ingrowth half-life is not positive.
     */
    public static double daysFor(Params p, double chance) {
        double max = Math.max(0.0, Math.min(1.0, p.maxYield()));
        if (chance <= 0.0) return 0.0;
        if (chance >= max || !(p.ingrowthHalfLifeDays() > 0.0)) return Double.POSITIVE_INFINITY;
        // Dividing by max undoes the yield cap, so the ingrown share solved for is chance / max,
        // and 1 minus that is the plutonium fraction still remaining.
        return IsotopeDecay.daysUntil(1.0, p.ingrowthHalfLifeDays(), 1.0 - chance / max);
    }
}
