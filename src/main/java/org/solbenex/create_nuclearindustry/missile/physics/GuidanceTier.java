package org.solbenex.create_nuclearindustry.missile.physics;

/**
 * Guidance grade that decides how tightly a missile lands.
 *
 * <p><b>CEP(range) = {@code fixed + perBlock·range}</b> is a <b>radius</b> containing half the
 * shots; better grades shrink both the fixed and the per-block term.
 */
public enum GuidanceTier {
    /** Coarsest guidance. */
    BASIC(16.0, 0.030),
    /** Inertial navigation. */
    INERTIAL(4.0, 0.008),
    /** Stellar-positioning guidance; the most accurate tier. */
    STELLAR(1.5, 0.0015);

    private final double fixed;
    private final double perBlock;

    GuidanceTier(double fixed, double perBlock) {
        this.fixed = fixed;
        this.perBlock = perBlock;
    }

    /** Impact-scatter radius (blocks) once this guidance has travelled {@code range} blocks. */
    public double cep(double range) {
        // Example: BASIC over 1000 blocks gives 16 + 30 = 46 blocks, while STELLAR gives 1.5 + 1.5
        // = 3.
        return fixed + perBlock * Math.max(0.0, range);
    }

    private static final GuidanceTier[] VALUES = values(); // hoisted: values() clones each call

    /** Decode an ordinal, mapping anything out of range to {@link #BASIC}. */
    public static GuidanceTier byOrdinal(int ordinal) {
        // Out-of-range ordinals, such as those from stored data, fall back to the coarsest tier
        // instead of throwing.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : BASIC;
    }
}
