package org.solbenex.create_nuclearindustry.coolingtower;

import java.util.concurrent.ConcurrentHashMap;

import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;

/**
 * The shape of a cooling tower: a floor disc under a hollow hyperbolic shell that narrows
 * to a waist and widens again above it.
 */
public final class CoolingTowerGeometry {
    public static final int MIN_BASE_RADIUS = 4;
    public static final int MAX_BASE_RADIUS = 16;
    public static final int ABSOLUTE_MAX_HEIGHT = 64;

    public enum Cell {
        OUTSIDE, FLOOR, WALL, INTERIOR
    }

    /**
     * Keyed by base radius in the high 32 bits and height in the low 32. Both are small and
     * positive after isValid, so keys never collide.
     */
    private static final ConcurrentHashMap<Long, CoolingTowerGeometry> CACHE = new ConcurrentHashMap<>();

    private final int baseRadius;
    private final int height;
    private final int waist;
    private final int waistY;
    private final int[] radius;
    private final int[] outer;

    private CoolingTowerGeometry(int baseRadius, int height) {
        this.baseRadius = baseRadius;
        this.height = height;
        this.waist = waistRadius(baseRadius);
        this.waistY = waistHeight(height);
        this.radius = new int[height];
        for (int y = 0; y < height; y++) {
            this.radius[y] = profile(y);
        }
        this.outer = new int[height];
        // Layer 0 is the floor and gets its radius after the loop, so this loop starts at 1.
        for (int y = 1; y < height; y++) {
            int w = this.radius[y];
            // Widen to within one of each neighbouring layer so the shell stays connected.
            w = Math.max(w, this.radius[y - 1] - 1);
            if (y + 1 < height) {
                w = Math.max(w, this.radius[y + 1] - 1);
            }
            this.outer[y] = w;
        }
        // The floor spans the full base radius.
        this.outer[0] = baseRadius;
    }

    public static CoolingTowerGeometry of(int baseRadius, int height) {
        if (!isValid(baseRadius, height)) {
            throw new IllegalArgumentException(
                    "No cooling tower of base radius " + baseRadius + " and height " + height);
        }
        // Validation comes first, so the cache only ever holds valid shapes: at most 13 radii
        // times a bounded range of heights.
        return CACHE.computeIfAbsent((long) baseRadius << 32 | height,
                key -> new CoolingTowerGeometry(baseRadius, height));
    }

    public static boolean isValid(int baseRadius, int height) {
        return baseRadius >= MIN_BASE_RADIUS && baseRadius <= MAX_BASE_RADIUS
                && height >= minHeight(baseRadius) && height <= maxHeight(baseRadius);
    }

    public static int minHeight(int baseRadius) {
        // Radius 4 gives max(10, 12) = 12 layers; radius 16 gives 36.
        return Math.max(10, 2 * baseRadius + 4);
    }

    public static int maxHeight(int baseRadius) {
        // Radius 4 gives 20; radius 16 would give 80, capped to 64.
        return Math.min(ABSOLUTE_MAX_HEIGHT, 5 * baseRadius);
    }

    /** Radius at the narrowest layer, about three fifths of the base radius. */
    public static int waistRadius(int baseRadius) {
        // Base radius 4 gives 14 / 5 = 2, and 10 gives 32 / 5 = 6.
        return Math.max(2, (3 * baseRadius + 2) / 5);
    }

    /** Layer of the waist, about three quarters of the way up. */
    public static int waistHeight(int height) {
        // Height 12 gives 35 / 4 = 8, so the waist is layer 8 of 0 to 11.
        return (3 * (height - 1) + 2) / 4;
    }

    /**
     * Interior radius at {@code y} on the hyperbola through the base radius at the floor and
     * the waist radius at the waist layer, rounded to the nearest whole block.
     */
    private int profile(int y) {
        // Long arithmetic is needed because n reaches about 4 * 16^2 * 63^2 * 63^2, far past int
        // range.
        long yw2 = (long) this.waistY * this.waistY;
        long dy = y - this.waistY;
        // Works with 4r^2 so rounding to the nearest block becomes an exact comparison against the
        // odd squares (2r +/- 1)^2.
        long n = 4L * ((long) this.waist * this.waist * yw2
                + ((long) this.baseRadius * this.baseRadius - (long) this.waist * this.waist) * dy * dy);
        // Start from the floating-point estimate, then settle on the r with
        // (2r - 1)^2 * yw2 <= n < (2r + 1)^2 * yw2 in integer arithmetic.
        int r = (int) Math.round(Math.sqrt(n / (4.0 * yw2)));
        // These loops correct any floating-point error, so the result is exactly round(sqrt) with
        // halves rounding up.
        while (r > 0 && (long) (2 * r - 1) * (2 * r - 1) * yw2 > n) {
            r--;
        }
        while ((long) (2 * r + 1) * (2 * r + 1) * yw2 <= n) {
            r++;
        }
        return r;
    }

    public int baseRadius() {
        return this.baseRadius;
    }

    public int height() {
        return this.height;
    }

    /** Interior radius at {@code y}. */
    public int radius(int y) {
        // y must lie in 0 to height - 1; anything else throws.
        return this.radius[y];
    }

    /** Outer wall radius at {@code y}. */
    public int outerRadius(int y) {
        return this.outer[y];
    }

    public Cell classify(int dx, int y, int dz) {
        if (y < 0 || y >= this.height) {
            return Cell.OUTSIDE;
        }
        // Any cell above the floor and outside the outer radius is OUTSIDE, so the shell's outside
        // face follows the outer profile.
        int rho = TokamakGeometry.rho(dx, dz);
        if (y == 0) {
            return rho <= this.baseRadius ? Cell.FLOOR : Cell.OUTSIDE;
        }
        if (rho < this.radius[y]) {
            return Cell.INTERIOR;
        }
        return rho <= this.outer[y] ? Cell.WALL : Cell.OUTSIDE;
    }

    public int passiveCapacity(double perBlock) {
        // Scales with base radius times height: radius 4 and height 12 at 2.5 per block gives 120.
        return (int) Math.round(this.baseRadius * this.height * perBlock);
    }
}
