package org.solbenex.create_nuclearindustry.isotope.physics;

/**
 * Pure two-generation ingrowth model for the technetium cow.
 *
 * <p>The cow contains a Mo-99 (t½ ≈ 2.75 d) parent that continuously builds a
 * Tc-99m (t½ ≈ 6 h) daughter; eluting the daughter leaves the parent untouched.
 * This is the classic parent→daughter (Bateman) problem, solved in closed form.
 */
public final class TechnetiumCow {

    public record Params(double parentHalfLifeDays, double daughterHalfLifeDays,
                         double branching, double elutionEfficiency, double exhaustedBelow) {
        /** Mo-99 / Tc-99m half-lives from {@link Isotope}; 0.875 branching, 0.9
         *  elution efficiency, exhausted below 5 %. */
        public static final Params DEFAULT =
                new Params(Isotope.MOLYBDENUM_99.halfLifeDays(),
                           Isotope.TECHNETIUM_99M.halfLifeDays(),
                           0.875, 0.9, 0.05);
    }

    /**
     * The cow's two activities.
     *
     * @param parent   Mo-99 activity — the generator's life
     * @param daughter Tc-99m activity — the charge available for elution
     */
    public record State(double parent, double daughter) {
        /** A fresh cow: full Mo, empty Tc. */
        public static final State FRESH = new State(1.0, 0.0);
    }

    /** A single elution: the Tc-99m activity pulled off, and the post-elution state. */
    public record Elution(double eluted, State after) {}

    private TechnetiumCow() {}

    /**
     * Advance the two-generation ingrowth by {@code days} game-days.
     * Parent decays; the daughter decays while the parent feeds it.
     * The particular solution uses the general Bateman form, switching to the
     * λp→λd limit when the half-lives are near-equal to avoid dividing by ~0.
     */
    public static State advance(Params p, State s, double days) {
        // Negative days and negative activities are floored so ingrowth never runs backwards or
        // goes negative.
        double t = Math.max(0.0, days);
        double P = Math.max(0.0, s.parent());
        double D = Math.max(0.0, s.daughter());
        double lp = IsotopeDecay.decayConstant(p.parentHalfLifeDays());
        double ld = IsotopeDecay.decayConstant(p.daughterHalfLifeDays());
        double b = clamp(p.branching(), 0.0, 1.0);

        double parent = P * Math.exp(-lp * t);
        double daughter;
        if (ld <= 0.0) {
            daughter = 0.0;                       // a non-decaying daughter isn't modelled
        } else {
            double particular;
            // Relative tolerance: near-equal constants would make ld − lp vanish and the quotient
            // blow up.
            if (Math.abs(ld - lp) < 1e-12 * Math.max(ld, lp)) {
                // This is the limit of the general form as lp approaches ld.
                particular = b * P * ld * t * Math.exp(-ld * t);
            } else {
                // Only the fraction b of parent decays feeds the daughter.
                particular = b * P * ld / (ld - lp) * (Math.exp(-lp * t) - Math.exp(-ld * t));
            }
            daughter = D * Math.exp(-ld * t) + particular;
        }
        return new State(parent, Math.max(0.0, daughter));
    }

    /**
     * Pull off whatever Tc-99m the efficiency allows and leave the rest.
     * The parent is not touched.
     */
    public static Elution elute(Params p, State s) {
        double D = Math.max(0.0, s.daughter());
        double eluted = D * clamp(p.elutionEfficiency(), 0.0, 1.0);
        // The residue is D − eluted, so an efficiency of 0.9 leaves 10 % on the column.
        return new Elution(eluted, new State(Math.max(0.0, s.parent()), D - eluted));
    }

    /** Days after a fresh start until Tc-99m peaks;
     *  {@link Double#POSITIVE_INFINITY} when either decay constant is not positive. */
    public static double peakDays(Params p) {
        double lp = IsotopeDecay.decayConstant(p.parentHalfLifeDays());
        double ld = IsotopeDecay.decayConstant(p.daughterHalfLifeDays());
        if (lp <= 0.0 || ld <= 0.0) return Double.POSITIVE_INFINITY;
        // Equal constants peak at the mean life 1/λ, the limit of the general expression.
        if (Math.abs(ld - lp) < 1e-12 * Math.max(ld, lp)) return 1.0 / ld;
        // With the defaults this is about 0.96 game-days after a fresh start.
        return Math.log(ld / lp) / (ld - lp);
    }

    /** Daughter-to-parent activity ratio at equilibrium;
     *  {@link Double#POSITIVE_INFINITY} when the daughter doesn't decay faster
     *  than the parent. */
    public static double equilibriumRatio(Params p) {
        double lp = IsotopeDecay.decayConstant(p.parentHalfLifeDays());
        double ld = IsotopeDecay.decayConstant(p.daughterHalfLifeDays());
        // Without the parent being longer-lived no transient equilibrium exists, hence infinity.
        if (ld <= lp) return Double.POSITIVE_INFINITY;
        return clamp(p.branching(), 0.0, 1.0) * ld / (ld - lp);
    }

    /** True once the parent has fallen below the floor. */
    public static boolean exhausted(Params p, State s) {
        // Strict: a parent exactly at the floor is not yet exhausted.
        return s.parent() < p.exhaustedBelow();
    }

    /**
     * Whole kits a pull of {@code eluted} activity yields at {@code activityPerKit}
     * each, capped to {@code maxKits}; {@code 0} when any input is not positive.
     * No partial kits.
     */
    public static int kits(double eluted, double activityPerKit, int maxKits) {
        if (eluted <= 0.0 || activityPerKit <= 0.0 || maxKits <= 0) return 0;
        // The offset lets 0.3 / 0.1 count as 3 kits despite floating-point error.
        return (int) Math.min(maxKits, Math.floor(eluted / activityPerKit + 1e-9));
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
