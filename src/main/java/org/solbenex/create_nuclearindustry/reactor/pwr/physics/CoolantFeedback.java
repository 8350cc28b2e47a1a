package org.solbenex.create_nuclearindustry.reactor.pwr.physics;

/**
 * How the coolant state feeds back onto the fission rate. Two terms act on
 * it: the void term (the share of the core without water, whether displaced
 * by steam or left uncovered) and a temperature term on the average coolant
 * temperature. Both are anchored at the reference state, so the multiplier is
 * 1 there.
 */
public final class CoolantFeedback {

    /** Lower bound of the multiplier. */
    public static final double MIN = 0.05;
    /** Upper bound of the multiplier. */
    public static final double MAX = 1.20;

    private CoolantFeedback() {}

    /**
     * Reactivity multiplier.
     *
     * @param voidFraction coolant vapor volume share, clamped to [0, 1]
     * @param coverage     share of the core covered by coolant, clamped to [0, 1]
     * @param avgTempC     average primary temperature
     * @param referenceC   the average temperature at which the term is zero
     * @param voidWorth    fractional power loss with no water in the core
     * @param dopplerPerC  fractional power loss per °C above the reference
     */
    public static double multiplier(double voidFraction, double coverage,
            double avgTempC, double referenceC, double voidWorth, double dopplerPerC) {
        // Water share is what remains after voids and uncovered core; e.g. void 0.2 and coverage
        // 0.5 give 0.8 × 0.5 = 0.4.
        double water = (1.0 - clamp(voidFraction)) * clamp(coverage);
        // Both terms vanish at water = 1 and avgTempC = referenceC, so the multiplier is exactly 1
        // at the reference state.
        double multiplier = 1.0 - voidWorth * (1.0 - water) - dopplerPerC * (avgTempC - referenceC);
        // Clamped so a large void or temperature excursion never drives the rate to zero or
        // negative.
        return Math.max(MIN, Math.min(MAX, multiplier));
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }
}
