package org.solbenex.create_nuclearindustry.missile.physics;

/**
 * Blast size of a conventional (chemical) warhead.
 */
public final class ConventionalYield {

    private ConventionalYield() {}

    /**
     * The effective explosion power of a conventional warhead carrying {@code tnt} TNT.
     *
     * <p>A blast's reach grows with the <em>cube root</em> of its charge, so the power is
     * {@code 4 × ∛tnt}, capped at {@code cap}.
     *
     * @param tnt the warhead's TNT charge (negative counts as none)
     * @param cap the highest power this warhead may reach (negative counts as zero)
     */
    public static double power(int tnt, double cap) {
        // Example: 64 TNT gives 4 × 4 = 16, unless cap is lower.
        return Math.min(Math.max(0.0, cap), 4.0 * Math.cbrt(Math.max(0, tnt)));
    }
}
