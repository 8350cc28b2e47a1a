package org.solbenex.create_nuclearindustry.fusion.heating.client;

/**
 * A torus surface sampled into a {@code major × minor} quad grid.
 *
 * <p>The tube cross-section is an ellipse with radial half-width {@code a} and half-height
 * {@code b}, sampled as:
 *
 * <pre>
 * v(θ,φ) = ( (R + a·cos φ)·cos θ,  b·sin φ,  (R + a·cos φ)·sin θ )  for θ, φ ∈ [0, 2π)
 * </pre>
 *
 * <p>{@code majorSegments} divide the major circle (θ, the long way around the ring) and
 * {@code minorSegments} divide the tube cross-section (φ). No vertex submission happens here;
 * callers read the corners through {@link #quad}.
 */
public final class TorusMesh {

    /** Floor on major-circle segments, whatever the radius. */
    public static final int MIN_MAJOR_SEGMENTS = 24;
    /** Target major-circle arc per quad, in blocks (vertices stay ≤ this far apart along the ring). */
    public static final double MAX_CHORD = 0.75;
    /** Ceiling on major-circle segments (vertex-budget cap for huge plants). */
    public static final int MAX_MAJOR_SEGMENTS = 192;

    private final double majorRadius;
    private final double halfWidth;
    private final double halfHeight;
    private final int majorSegments;
    private final int minorSegments;
    /** major × minor vertices, flattened {@code [x, y, z]} per vertex. */
    private final float[] grid;

    private TorusMesh(double majorRadius, double halfWidth, double halfHeight,
                      int majorSegments, int minorSegments) {
        this.majorRadius = majorRadius;
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
        this.majorSegments = majorSegments;
        this.minorSegments = minorSegments;
        // Vertices are flattened row-major by major index i then minor index j, three floats each;
        // copy() relies on this layout.
        this.grid = new float[majorSegments * minorSegments * 3];
        for (int i = 0; i < majorSegments; i++) {
            double theta = 2 * Math.PI * i / majorSegments;
            for (int j = 0; j < minorSegments; j++) {
                double phi = 2 * Math.PI * j / minorSegments;
                double[] p = point(majorRadius, halfWidth, halfHeight, theta, phi);
                int k = (i * minorSegments + j) * 3;
                grid[k] = (float) p[0];
                grid[k + 1] = (float) p[1];
                grid[k + 2] = (float) p[2];
            }
        }
    }

    /**
     * Build a surface grid directly from semi-axes — a round torus is {@code halfWidth ==
     * halfHeight}, a stretched one differs; {@code point} samples
     * ({@code R + a·cos φ}, {@code b·sin φ}), which reduces to the round formula when they match.
     * Throws on degenerate or self-intersecting geometry.
     */
    public static TorusMesh build(double majorRadius, double halfWidth, double halfHeight,
                                  int majorSegments, int minorSegments) {
        // halfWidth must be below majorRadius, otherwise the inner edge reaches or crosses the
        // axis and the surface self-intersects.
        if (majorRadius <= 0 || halfWidth <= 0 || halfHeight <= 0 || halfWidth >= majorRadius) {
            throw new IllegalArgumentException("Bad torus: R=" + majorRadius
                    + " a=" + halfWidth + " b=" + halfHeight);
        }
        if (majorSegments < 3 || minorSegments < 3) {
            throw new IllegalArgumentException("A torus needs at least 3 segments each way");
        }
        return new TorusMesh(majorRadius, halfWidth, halfHeight, majorSegments, minorSegments);
    }

    /**
     * Major-circle segment count for {@code majorRadius}: enough that each segment's arc stays within
     * {@link #MAX_CHORD}, clamped to [{@link #MIN_MAJOR_SEGMENTS}, {@link #MAX_MAJOR_SEGMENTS}].
     */
    public static int majorSegmentsFor(double majorRadius) {
        // Ring circumference over 0.75 blocks, e.g. radius 10 needs ceil(62.83 / 0.75) = 84
        // segments; radius 2 gives 17, raised to the 24 floor.
        int needed = (int) Math.ceil(2 * Math.PI * Math.max(0, majorRadius) / MAX_CHORD);
        return Math.max(MIN_MAJOR_SEGMENTS, Math.min(MAX_MAJOR_SEGMENTS, needed));
    }

    /** A point on the sampled torus in local space (y up, ring centered on the origin). */
    public static double[] point(double majorRadius, double halfWidth, double halfHeight,
                                 double theta, double phi) {
        double rho = majorRadius + halfWidth * Math.cos(phi);
        return new double[]{rho * Math.cos(theta), halfHeight * Math.sin(phi), rho * Math.sin(theta)};
    }

    public int quadCount() {
        return majorSegments * minorSegments;
    }

    public int majorSegments() {
        return majorSegments;
    }

    public int minorSegments() {
        return minorSegments;
    }

    public double majorRadius() {
        return majorRadius;
    }

    /** Tube radial half-width (the minor radius for a round torus). */
    public double halfWidth() {
        return halfWidth;
    }

    /** Tube half-height along Y. */
    public double halfHeight() {
        return halfHeight;
    }

    /**
     * Fill {@code out} (12 floats) with the four corners of {@code quad} — always in the order
     * (i, j) → (i, j+1) → (i+1, j+1) → (i+1, j) with i along the major circle and j around the
     * minor.
     */
    public void quad(int quad, float[] out) {
        // quad must lie in [0, quadCount()); no bounds check is made beyond the array's own.
        int i = quad / minorSegments;
        int j = quad % minorSegments;
        // Indices wrap, so the last row and column of quads join back to the first and the surface
        // closes with no seam vertices.
        int i1 = (i + 1) % majorSegments;
        int j1 = (j + 1) % minorSegments;
        copy(i, j, out, 0);
        copy(i, j1, out, 3);
        copy(i1, j1, out, 6);
        copy(i1, j, out, 9);
    }

    private void copy(int i, int j, float[] out, int offset) {
        int k = (i * minorSegments + j) * 3;
        out[offset] = grid[k];
        out[offset + 1] = grid[k + 1];
        out[offset + 2] = grid[k + 2];
    }

    /** True if this mesh was built for exactly these dimensions. */
    public boolean matches(double majorRadius, double halfWidth, double halfHeight,
                           int majorSegments, int minorSegments) {
        // Exact double equality: callers must pass the very same values to reuse a mesh, or it
        // will be rebuilt.
        return this.majorRadius == majorRadius && this.halfWidth == halfWidth
                && this.halfHeight == halfHeight
                && this.majorSegments == majorSegments && this.minorSegments == minorSegments;
    }
}
