package org.solbenex.create_nuclearindustry.spentfuel;

/**
 * The decay-heat curve: how hot a spent assembly is, as a fraction of what it was at discharge, as
 * a function of days cooled.
 *
 * <p>A three-exponential whose shares (0.50 / 0.35 / 0.15) weight mean lives of 1, 4 and 30 days.
 * The curve is monotonic because it is a sum of positive decays, which is what lets
 * {@link #daysUntilFraction} invert a threshold by bisection.
 *
 * <p>Thresholds are inverted rather than hardcoded as days, so moving a heat threshold can never
 * silently disagree with the day it claims to mean.
 */
public final class SpentFuelDecay {

    /** Share of the surviving heat each component carries; sums to 1. */
    static final double[] WEIGHTS = {0.50, 0.35, 0.15};
    /** Mean life of each component, in days. */
    static final double[] MEAN_LIFE_DAYS = {1.0, 4.0, 30.0};

    public static final double HOT_ABOVE = 0.40;
    public static final double WARM_ABOVE = 0.18;
    public static final double COOLED_ABOVE = 0.08;

    private SpentFuelDecay() {
    }

    /** Surviving heat as a fraction of the level at discharge, in {@code [0,1]}. */
    public static double heatFraction(double days) {
        // Negative days are clamped, so the fraction never exceeds the weights' sum of 1.
        double t = Math.max(0.0, days);
        double fraction = 0.0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            fraction += WEIGHTS[i] * Math.exp(-t / MEAN_LIFE_DAYS[i]);
        }
        return fraction;
    }

    /** The grade a given surviving-heat fraction falls into. */
    public static CoolingGrade gradeFor(double heatFraction) {
        if (heatFraction > HOT_ABOVE) {
            return CoolingGrade.HOT;
        }
        if (heatFraction > WARM_ABOVE) {
            return CoolingGrade.WARM;
        }
        // Each threshold is a strict lower bound, so a fraction exactly at a threshold falls into
        // the cooler grade.
        return heatFraction > COOLED_ABOVE ? CoolingGrade.COOLED : CoolingGrade.AGED;
    }

    /** The grade an assembly has cooled to after the given number of days. */
    public static CoolingGrade gradeAfter(double days) {
        return gradeFor(heatFraction(days));
    }

    /**
     * Days needed to cool to {@code grade}: how long an assembly must be redated as stored to carry
     * that grade.
     */
    public static double daysUntil(CoolingGrade grade) {
        return switch (grade) {
            case HOT -> 0.0;
            case WARM -> daysUntilFraction(HOT_ABOVE);
            case COOLED -> daysUntilFraction(WARM_ABOVE);
            case AGED -> daysUntilFraction(COOLED_ABOVE);
        };
    }

    /**
     * The first day the curve drops to {@code fraction}, by bisection over a monotonic decreasing
     * function.
     */
    public static double daysUntilFraction(double fraction) {
        // Day 0 already sits at 1.0, so no bisection is needed.
        if (fraction >= 1.0) {
            return 0.0;
        }
        double low = 0.0;
        double high = 1.0;
        // Doubles the upper bound until it brackets the threshold. A fraction of 0 or below is
        // never reached, so it gives up with infinity past a million days.
        while (heatFraction(high) > fraction) {
            high *= 2.0;
            if (high > 1_000_000.0) {
                return Double.POSITIVE_INFINITY;
            }
        }
        // Sixty halvings shrink the bracket below double precision for any bracket found here.
        for (int i = 0; i < 60; i++) {
            double mid = 0.5 * (low + high);
            if (heatFraction(mid) > fraction) {
                low = mid;
            } else {
                high = mid;
            }
        }
        // Returns the upper end, which is at or below the threshold, so gradeAfter of this day is
        // already the cooler grade.
        return high;
    }
}
