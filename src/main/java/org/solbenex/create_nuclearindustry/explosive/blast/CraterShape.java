package org.solbenex.create_nuclearindustry.explosive.blast;

/**
 * Shapes the ground around a ground burst: a crater bowl, a raised rim around it, a scattered
 * ejecta blanket beyond the rim, and fused material on the floor of the bowl.
 *
 * <p>All edge roughness comes from {@link #edgeNoise}, applied through {@link #radius}, so the bowl
 * and the rim agree on where the crater edge is.
 */
public final class CraterShape {
    private final DetonationProfile profile;

    /** What the floor of the bowl turns into at a point. */
    public enum Floor {
        /** Nothing special: the floor keeps the bowl's plain surface. */
        NONE,
        TRINITITE,
        OBSIDIAN,
        BASALT,
        MAGMA
    }

    /** The spread of material flung out of the bowl. */
    public enum Debris {
        COARSE_DIRT,
        GRAVEL,
        COBBLESTONE,
        TUFF
    }

    /** How far the crater edge wanders from the smooth circle, as a fraction of the radius. */
    public static final double EDGE_NOISE = 0.06;

    public CraterShape(DetonationProfile profile) {
        this.profile = profile;
    }

    /**
     * A smooth signed perturbation in [-1, 1]: sine harmonics of the azimuth, scaled by the
     * profile's intensity. Deterministic for a given offset.
     */
    public double edgeNoise(int dx, int dz) {
        double theta = Math.atan2(dz, dx);
        double r = Math.sqrt((double) dx * dx + (double) dz * dz);
        double noise = 0.55 * Math.sin(theta * 5 + r * 0.06)
            + 0.30 * Math.sin(theta * 11 - r * 0.03 + 1.7)
            + 0.15 * Math.sin(theta * 23 + 3.1);
        // Intensity can push the sum past ±1, so it is clamped; an intensity of 0 gives a
        // perfectly round edge.
        return Math.max(-1, Math.min(1, noise * profile.intensity()));
    }

    /** Radius of the crater edge in the azimuth of (dx, dz). The one true edge - see the class comment. */
    public double radius(int dx, int dz) {
        // Example: craterRadius 30, noise 1 gives an edge at 30 * 1.06 = 31.8.
        return profile.craterRadius() * (1.0 + EDGE_NOISE * edgeNoise(dx, dz));
    }

    /** Whether (dx, dz) lies inside the hole (the bowl), as opposed to on the rim or untouched ground. */
    public boolean inBowl(int dx, int dz) {
        // A zero crater radius means no bowl at all, even at the centre where distance and radius
        // are both 0.
        return profile.craterRadius() > 0 && distance(dx, dz) < radius(dx, dz);
    }

    /**
     * Height of the bowl surface at (dx, dz), relative to the local ground: -depth at the centre,
     * rising to the rim height at the edge and staying there beyond it.
     */
    public double bowlSurface(int dx, int dz) {
        // At the centre of a zero-radius crater this is 0/0; callers are expected to check inBowl
        // first.
        double t = distance(dx, dz) / radius(dx, dz);
        if (t >= 1) return profile.rimHeight();
        // Example: t = 0.5, depth 10, rim 2 gives -10 * 0.75 + 2 * 0.0625 = -7.375.
        return -profile.craterDepth() * (1 - t * t) + profile.rimHeight() * t * t * t * t;
    }

    /**
     * Height of the rim pile at (dx, dz); zero outside the ring between the crater edge and the
     * rim radius.
     */
    public int rimPile(int dx, int dz) {
        double r = distance(dx, dz);
        double inner = radius(dx, dz);
        // The outer edge uses the same noise as the crater edge, so the ring keeps a steady width
        // per azimuth.
        double outer = profile.rimRadius() * (1.0 + EDGE_NOISE * edgeNoise(dx, dz));
        // Covers an absent crater: rimRadius 0 makes outer <= inner, so no rim is piled.
        if (r < inner || r >= outer || outer <= inner) return 0;
        // Quadratic ramp: full height at the crater edge, falling to zero at the outer edge.
        double t = (outer - r) / (outer - inner);
        // t * (2 - t) is 1 at the crater edge and 0 at the outer edge; t = 0.5 gives 0.75 of
        // rimHeight.
        return (int) Math.round(profile.rimHeight() * t * (2 - t));
    }

    /**
     * Whether ejecta lands at (x, z), which lies at offset (dx, dz) from the centre. Only between
     * the rim and the ejecta radius, thinning out with distance. {@code x}/{@code z} feed the hash
     * so the pick is stable per position.
     */
    public boolean ejecta(int x, int z, int dx, int dz) {
        double r = distance(dx, dz);
        double inner = profile.rimRadius();
        double outer = profile.ejectaRadius();
        if (r < inner || r >= outer || outer <= inner) return false;
        // Chance falls quadratically, from 45% just outside the rim to 0 at the ejecta radius.
        double falloff = 1.0 - (r - inner) / (outer - inner);
        // Salt 11 keeps this pick independent of the floor roll (salt 23) at the same position.
        return BlastHash.unit(x, z, 11) < 0.45 * falloff * falloff;
    }

    /**
     * The fused surface a point of the bowl floor turns into, if any: mostly magma near the
     * centre, a mix of glass and basalt out to the glass radius, nothing beyond.
     */
    public Floor floor(int x, int z, int dx, int dz) {
        if (!inBowl(dx, dz)) return Floor.NONE;
        // The floor of 1e-6 only guards the division; inBowl has already excluded a zero crater.
        double falloff = distance(dx, dz) / Math.max(1.0e-6, profile.craterRadius());
        double roll = BlastHash.unit(x, z, 23);
        // The inner 20% of the crater radius: 35% magma, 15% obsidian, 50% trinitite.
        if (falloff < 0.20) {
            return roll < 0.35 ? Floor.MAGMA : roll < 0.50 ? Floor.OBSIDIAN : Floor.TRINITITE;
        }
        if (distance(dx, dz) < profile.glassRadius()) {
            // Out to the glass radius: 45% trinitite, 25% basalt, 10% obsidian, 20% left plain.
            return roll < 0.45 ? Floor.TRINITITE : roll < 0.70 ? Floor.BASALT : roll < 0.80 ? Floor.OBSIDIAN : Floor.NONE;
        }
        return Floor.NONE;
    }

    /** A debris block for the ejecta, from a deterministic pick. */
    public static Debris debris(int x, int y, int z) {
        double roll = BlastHash.unit(x, y, z, 31);
        // Cumulative thresholds: 35% dirt, 25% gravel, 25% cobblestone, 15% tuff.
        return roll < 0.35 ? Debris.COARSE_DIRT
            : roll < 0.60 ? Debris.GRAVEL
            : roll < 0.85 ? Debris.COBBLESTONE
            : Debris.TUFF;
    }

    public static double distance(int dx, int dz) {
        return Math.sqrt((double) dx * dx + (double) dz * dz);
    }
}
