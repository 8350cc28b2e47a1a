/*
 * Turns multiplication factors into reactivity in pcm, and splits a chain of factors (fuel, rods,
 * temperature, voids, xenon, then boron) into additive parts. split multiplies the factors in a
 * fixed order, converts each partial product with pcm, and takes differences, so the parts add up
 * to the reactivity of the full product.
 */
package org.solbenex.create_nuclearindustry.reactor.physics.kinetics;

import java.util.function.DoubleUnaryOperator;

/**
 * Splits a core's reactivity into its terms, in pcm (1 pcm = 10⁻⁵ Δk/k). The fuel term is the
 * excess the fresh fuel brings; every other term takes reactivity back (or, for a cold core,
 * gives some).
 */
public final class ReactivityModel {

    /** pcm per unit of Δk/k. */
    public static final double PCM = 100_000.0;

    /**
     * Only static members, so no instances are made.
     */
    private ReactivityModel() {
    }

    /**
     * The reactivity terms of one moment, in pcm.
     *
     * @param fuel        excess reactivity of the loaded fuel in this geometry
     * @param rods        the control rods
     * @param temperature fuel temperature feedback
     * @param voids       steam voids or missing water
     * @param xenon       xenon-135 poisoning
     * @param boron       boron dissolved in the coolant
     */
    public record Parts(double fuel, double rods, double temperature, double voids, double xenon, double boron) {
        /**
         * A moment with no reactivity from any term.
         */
        public static final Parts ZERO = new Parts(0, 0, 0, 0, 0, 0);
    }

    /** Reactivity in pcm of a multiplication factor k. */
    public static double pcm(double k) {
        // For example, k = 1.05 gives 0.05 / 1.05 × 100000 ≈ 4762 pcm, and k = 1 gives 0. A k of
        // zero or below returns −100000 directly instead of dividing by k.
        return k <= 0.0 ? -PCM : (k - 1.0) / k * PCM;
    }

    /**
     * Splits a product of factors into additive pcm parts: each part is the reactivity change its
     * factor makes, taken in order, so the parts add up to {@link #pcm} of the product with the
     * boron applied to it last.
     */
    public static Parts split(double kFuel, double rods, double temperature, double voids, double xenon,
            DoubleUnaryOperator boron) {
        double k0 = kFuel;
        // The order matters because pcm is not linear: a factor's part depends on the factors
        // before it. For example, kFuel 1.10 gives 9091 pcm, and rods 0.9 take k to 0.99 (−101
        // pcm), so the rods part is −9192.
        double k1 = k0 * rods;
        double k2 = k1 * temperature;
        double k3 = k2 * voids;
        double k4 = k3 * xenon;
        // Boron is given as an operator on k rather than a factor, so it may change k in any way,
        // and it is always applied after xenon.
        double k5 = boron.applyAsDouble(k4);
        return new Parts(pcm(k0), pcm(k1) - pcm(k0), pcm(k2) - pcm(k1), pcm(k3) - pcm(k2),
            pcm(k4) - pcm(k3), pcm(k5) - pcm(k4));
    }
}
