package org.solbenex.create_nuclearindustry.missile.orbit;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;

/**
 * Can a rocket's delta-v deliver a satellite to orbit?
 */
public final class OrbitInsertion {
    private OrbitInsertion() {}

    /** The highest orbit this design's burn reaches, or null when even low
     * orbit is out of reach. */
    @Nullable
    public static OrbitType reach(MissileDesign design, double leoDeltaV, double geoDeltaV) {
        // Requirements are checked from the top down, so if geoDeltaV is set below leoDeltaV, any
        // design passing it reports GEO.
        double dv = design.deltaV();
        if (dv >= geoDeltaV) return OrbitType.GEO;
        if (dv >= leoDeltaV) return OrbitType.LEO;
        return null;
    }

    /** Whether the design has the delta-v for the requested orbit, or higher. */
    public static boolean reaches(MissileDesign design, OrbitType wanted, double leoDeltaV, double geoDeltaV) {
        OrbitType reached = reach(design, leoDeltaV, geoDeltaV);
        // This relies on LEO being declared before GEO: reordering OrbitType would invert the
        // check.
        return reached != null && reached.ordinal() >= wanted.ordinal();
    }
}
