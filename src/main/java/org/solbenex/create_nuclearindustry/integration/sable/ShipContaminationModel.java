package org.solbenex.create_nuclearindustry.integration.sable;

/**
 * The arithmetic of contamination on a moving hull, without any world or API.
 *
 * <p>Sitting in contaminated air raises a hull toward it; uptake never lowers
 * it, that is left to decay.
 */
public final class ShipContaminationModel {

    private ShipContaminationModel() {
    }

    /**
     * Close a share of the gap to the surrounding contamination; never lower
     * the current level.
     */
    public static float uptake(float current, double ambient, double share) {
        // A share above 1 is capped, so one check never overshoots the ambient level; for example
        // current 0, ambient 10, share 0.05 gives 0.5.
        if (ambient <= current || share <= 0.0) return current;
        return (float) (current + (ambient - current) * Math.min(1.0, share));
    }

    /** Height above the ground at which the air carries half the ground's contamination. */
    public static final double HALF_HEIGHT = 32.0;

    /**
     * Share of the ground's contamination the air carries at a height above
     * it: {@code 1/(1+(height/HALF_HEIGHT)^2)}, one at or below the ground.
     */
    public static double heightFactor(double height) {
        // At 32 blocks the factor is 1/(1+1) = 0.5, and at 64 it is 1/(1+4) = 0.2.
        double above = Math.max(0.0, height) / HALF_HEIGHT;
        return 1.0 / (1.0 + above * above);
    }
}
