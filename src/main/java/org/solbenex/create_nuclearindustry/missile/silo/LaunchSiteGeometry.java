package org.solbenex.create_nuclearindustry.missile.silo;

/** Pure silo geometry. */
public final class LaunchSiteGeometry {
    private LaunchSiteGeometry() {}

    /**
     * The twelve candidate centres two blocks out from the pad, three per side, starting on the side
     * opposite the facing and turning side by side.
     */
    public static int[][] candidates(int facingStepX, int facingStepZ) {
        // Four sides times three lateral offsets gives 12 centres.
        int[][] centres = new int[12][2];
        int sx = -facingStepX;
        int sz = -facingStepZ;
        int index = 0;
        for (int side = 0; side < 4; side++) {
            // Order per side is centre first, then the two neighbours.
            for (int lateral : new int[] {0, -1, 1}) {
                // Lateral shift runs perpendicular to the side direction (-sz, sx).
                centres[index][0] = 2 * sx - lateral * sz;
                centres[index++][1] = 2 * sz + lateral * sx;
            }
            // Rotates the side direction by 90 degrees: (x, z) becomes (-z, x).
            int nextX = -sz;
            sz = sx;
            sx = nextX;
        }
        return centres;
    }

    /**
     * Whether an offset belongs to the site: the five-by-five base layer, the three-by-three layer below it
     * and the surrounding wall ring up to one block above the tallest rocket.
     */
    public static boolean portOffset(int dx, int dy, int dz, int maxRocket) {
        int radius = Math.max(Math.abs(dx), Math.abs(dz));
        // The wall ring includes one block of headroom above the tallest rocket.
        return dy == 0 && radius <= 2
                || dy == -1 && radius <= 1
                || dy >= 1 && dy <= maxRocket + 1 && radius == 2;
    }

    /** Index of a three-by-three base cell, or -1 outside it. */
    public static int part(int dx, int dz) {
        // Row-major index 0..8, e.g. (-1,-1) is 0, (0,0) is 4, (1,1) is 8.
        return Math.abs(dx) <= 1 && Math.abs(dz) <= 1
                ? (dz + 1) * 3 + dx + 1 : -1;
    }

    /** The eight columns around the rocket axis, from one above the pad up to {@code height}. */
    public static boolean clearanceOffset(int dx, int dy, int dz, int height) {
        return dy >= 1 && dy <= height
                && Math.abs(dx) <= 1 && Math.abs(dz) <= 1
                && (dx != 0 || dz != 0);
    }
}
