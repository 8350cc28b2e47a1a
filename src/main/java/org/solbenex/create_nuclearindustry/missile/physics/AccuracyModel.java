package org.solbenex.create_nuclearindustry.missile.physics;

/**
 * Impact scatter. A missile's CEP is the radius containing half the shots; how far a given shot
 * misses is deterministic for its seed, but differs from shot to shot.
 *
 * <p>Assumes {@code sigma = CEP / sqrt(2 ln 2)}, the conversion for a circular-normal impact
 * distribution.
 */
public final class AccuracyModel {

    /**
     * For a 2D normal with per-axis sigma, the radius holding half the shots is sigma times this
     * factor (about 1.1774), so a CEP of 10 gives sigma of about 8.49.
     */
    public static final double CEP_PER_SIGMA = Math.sqrt(2.0 * Math.log(2.0));

    private AccuracyModel() {}

    /** Horizontal miss distance for this shot, derived from a per-shot {@code seed}. Vertical scatter is ignored. */
    public static V3 miss(double cep, long seed) {
        if (cep <= 0.0) return V3.ZERO; // no scatter

        double sigma = cep / CEP_PER_SIGMA;
        // Two rounds of mixing give two different uniforms from one seed, so the same seed always
        // produces the same miss.
        long a = mix(seed);
        long b = mix(a);
        double u1 = Math.max(1e-12, unit(a)); // keep away from ln(0)
        double u2 = unit(b);

        // Box-Muller: two independent unit uniforms -> a standard normal.
        double r = sigma * Math.sqrt(-2.0 * Math.log(u1));
        // The angle is uniform around the circle, so the scatter has no preferred direction.
        double theta = 2.0 * Math.PI * u2;
        return new V3(r * Math.cos(theta), 0.0, r * Math.sin(theta));
    }

    /** Map the top 53 bits of a long into [0,1). */
    private static double unit(long bits) {
        // A double has a 53-bit mantissa, so the top 53 bits map exactly and the result never
        // reaches 1.0.
        return (bits >>> 11) * (1.0 / (1L << 53));
    }

    /** SplitMix64 finaliser — turns correlated seeds into independent-looking bits. */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
