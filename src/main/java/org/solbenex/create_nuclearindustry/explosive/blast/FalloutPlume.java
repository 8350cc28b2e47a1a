package org.solbenex.create_nuclearindustry.explosive.blast;

/**
 * The shape of the fallout footprint: a lobe drawn downwind of the burst.
 *
 * <p>{@code stretch} blends each semi-axis of the lobe from the plain deposition radius (at 0)
 * toward its factor (at 1): {@link #DOWNWIND} ahead of the burst, {@link #UPWIND} behind it and
 * {@link #ACROSS} to the sides.
 */
public final class FalloutPlume {
    /**
     * {@link #DOWNWIND} is the factor on the along-wind axis when the point lies <em>downwind</em>
     * of the burst; {@link #UPWIND} is the factor used when it lies <em>upwind</em>. {@link #ACROSS}
     * is the lateral factor.
     */
    public static final double DOWNWIND = 2.0;
    public static final double UPWIND = 0.5;

    public static final double ACROSS = 0.6;

    private FalloutPlume() {}

    /**
     * The plume's share at a horizontal offset from the burst, for a given deposition radius and
     * wind direction. The sign of the along-wind projection picks the downwind or upwind factor.
     *
     * @return 1 at the burst, falling to 0 at the edge of the lobe and beyond
     */
    public static double share(
        double dx, double dz,
        double radius,
        double windAngle,
        double stretch
    ) {
        // A zero or negative radius leaves no footprint rather than dividing by zero.
        if (radius <= 0) return 0;

        double ca = Math.cos(windAngle);
        double sa = Math.sin(windAngle);

        // Projection on the wind direction; positive means the point lies downwind.
        double crossfall = dx * ca + dz * sa;
        double across = -dx * sa + dz * ca;

        double downwindRadius = radius * (1 + stretch * (DOWNWIND - 1));
        double upwindRadius = radius * (1 + stretch * (UPWIND - 1));
        double acrossRadius = radius * (1 + stretch * (ACROSS - 1));

        // Each half of the lobe is a half-ellipse with its own semi-axis, but both halves meet at
        // the cross axis.
        double u = crossfall / (crossfall >= 0 ? downwindRadius : upwindRadius);
        double v = across / acrossRadius;

        // Example: stretch 1, radius 10, a point 10 downwind gives u = 0.5 and a share of 0.5.
        return Math.max(0, 1 - Math.sqrt(u * u + v * v));
    }

    /**
     * The farthest extent of the stretched footprint: its downwind semi-axis, but never less than
     * {@code radius}.
     */
    public static double reach(double radius, double stretch) {
        // A stretch of 0 or less still reaches the plain radius.
        return radius * Math.max(1, 1 + stretch * (DOWNWIND - 1));
    }
}
