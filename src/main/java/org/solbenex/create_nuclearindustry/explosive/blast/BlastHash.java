package org.solbenex.create_nuclearindustry.explosive.blast;

/**
 * Stateless integer hash used by the blast for edges, debris picks and effect scatter.
 *
 * <p>The same point must always give the same answer, so a keyed integer mix is used instead of
 * {@link java.util.Random}: no stored state and no dependence on call order.
 */
public final class BlastHash {
    private BlastHash() {}

    /**
     * A deterministic value in [0, 1) for one point. {@code salt} keeps independent uses (debris
     * vs. ejecta scatter, for example) from correlating.
     */
    public static double unit(int x, int z, int salt) {
        long h = x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ salt * 0x165667B19E3779F9L;
        h ^= (h >>> 33);
        h *= 0xFF51AFD7ED558CCDL;
        h ^= (h >>> 33);
        h *= 0xC4CEB9FE1A85EC55L;
        h ^= (h >>> 33);
        // The top 53 bits of the mixed hash, times 2^-53, give a double evenly spaced in [0, 1)
        // that can never reach 1.
        return (h >>> 11) * 0x1.0p-53;
    }

    /** As above with a height folded in, for 3D placement. */
    public static double unit(int x, int y, int z, int salt) {
        // Coarse fold of the height into two coordinates; different (x, y, z) may share a value,
        // which is acceptable for scatter.
        return unit(x * 31 + y, z * 17 - y, salt);
    }
}
