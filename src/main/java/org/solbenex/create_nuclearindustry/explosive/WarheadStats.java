/*
 * Turns a fissile fill, given as units and average enrichment, into blast power, horizontal radius
 * and intensity. All three scale a reference warhead from ThermonuclearStats. Power follows the
 * yield ratio linearly and the radius follows its cube root.
 */
package org.solbenex.create_nuclearindustry.explosive;

/**
 * Blast figures of a fission warhead from its fissile fill.
 *
 * <p>Six warhead cores (48 units) at weapons grade (90%) make a full warhead: power 160 and a
 * horizontal radius of 250 blocks. Power grows linearly with the fill, the radius with its cube
 * root, so a single core still reaches a little over half as far.</p>
 */
public final class WarheadStats {

    /** Units of a full warhead: six cores of eight units. */
    public static final int FULL_UNITS = 48;
    /** Enrichment the reference figures assume. */
    public static final float REFERENCE_ENRICHMENT = 90.0f;

    private WarheadStats() {
    }

    /**
     * Yield relative to a full weapons-grade warhead, 0 with no fill. A full warhead has the
     * thermonuclear reference radius and power, so a ratio of 1 gives those figures.
     */
    private static double yieldRatio(int units, float enrichment) {
        // A zero or negative fill gives a ratio of 0, which makes both power and radius 0, since
        // the cube root of 0 is 0.
        if (units <= 0 || enrichment <= 0f) return 0.0;
        // Enrichment above 100% is impossible; anything past it counts as 100%.
        return (double) units / FULL_UNITS * Math.min(enrichment, 100.0f) / REFERENCE_ENRICHMENT;
    }

    /** Blast power; 160 for six cores at 90%, 0 with no fill. */
    public static float power(int units, float enrichment) {
        return (float) (ThermonuclearStats.REF_POWER * yieldRatio(units, enrichment));
    }

    /** Horizontal blast radius in blocks; 250 for six cores at 90%, 0 with no fill. */
    public static int horizontalRadius(int units, float enrichment) {
        return (int) Math.round(ThermonuclearStats.REF_RADIUS * Math.cbrt(yieldRatio(units, enrichment)));
    }

    /** Fallout and flash intensity; 1 at weapons grade, less for poorer material. */
    public static float intensity(float enrichment) {
        // Enrichment is clamped to 0–100 before dividing. Negative input gives 0, 90% gives 1, and
        // 100% gives about 1.11.
        return Math.max(0.0f, Math.min(enrichment, 100.0f)) / REFERENCE_ENRICHMENT;
    }
}
