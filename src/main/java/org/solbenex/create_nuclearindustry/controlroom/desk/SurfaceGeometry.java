package org.solbenex.create_nuclearindustry.controlroom.desk;

/**
 * Where modules sit on the unit's three surfaces, stated in block-pixels.
 */
public final class SurfaceGeometry {

    /** The desk top. */
    public static final float[][] DESK_SLOTS = {
            {12f, 10.5307f, 4.6955f},
            { 4f, 10.5307f, 4.6955f},
            {12f, 13.2095f, 11.1627f},
            { 4f, 13.2095f, 11.1627f}
    };

    /**
     * Along-rack pitch of the diagonal desk slots, derived from the far and near rows so it tracks
     * the slot table.
     */
    public static final float DESK_ROW_PITCH = (float) Math.hypot(
            DESK_SLOTS[2][1] - DESK_SLOTS[0][1],
            DESK_SLOTS[2][2] - DESK_SLOTS[0][2]);

    /** Row pitch of the flat surfaces. */
    public static final float FLAT_ROW_PITCH = 8f;

    /** Height of the table top above its base. */
    public static final float TABLE_TOP = 15.5f;

    /**
     * Column 12 comes before column 4, so slot 0 sits at the higher x; this matches topSlot, where
     * x at or past the middle is column 0.
     */
    public static final float[][] TABLE_SLOTS = {
            {12f, TABLE_TOP, 4f},
            { 4f, TABLE_TOP, 4f},
            {12f, TABLE_TOP, 12f},
            { 4f, TABLE_TOP, 12f}
    };

    /** The wall bank's front plane. */
    public static final float WALL_FACE = 13f;

    /**
     * The wall rows go up in y here, where the desk and table rows go along z.
     */
    public static final float[][] WALL_SLOTS = {
            {12f, 4f, WALL_FACE},
            { 4f, 4f, WALL_FACE},
            {12f, 12f, WALL_FACE},
            { 4f, 12f, WALL_FACE}
    };

    /** Slack on the plane tests, in block units. */
    private static final double EPSILON = 0.001;

    private SurfaceGeometry() {}

    /**
     * The on-block position, as a unit fraction (0..1 on each of x and z), turned into the unit's
     * own model coordinates for a yaw in degrees — one quarter-turn per 90°.
     */
    public static double[] toNative(double u, double v, int yaw) {
        double x = u;
        double z = v;
        // The floorMod keeps negative yaws in 0..359, so -90 turns three times; a yaw that is not
        // a multiple of 90 rounds down to fewer quarter-turns.
        for (int i = 0; i < Math.floorMod(yaw, 360) / 90; i++) {
            // One quarter-turn maps (x, z) to (z, 1 - x); for example (0.25, 0.75) becomes (0.75,
            // 0.75).
            double turnedX = z;
            double turnedZ = 1.0 - x;
            x = turnedX;
            z = turnedZ;
        }
        return new double[] { x, z };
    }

    /** The inverse of {@link #toNative} — a cursor in model space brought back onto the block. */
    public static double[] fromNative(double nativeX, double nativeZ, int yaw) {
        double x = nativeX;
        double z = nativeZ;
        for (int i = 0; i < Math.floorMod(yaw, 360) / 90; i++) {
            // This undoes the turn in toNative, (x, z) to (1 - z, x), applied the same number of
            // times so the two round-trip.
            double turnedX = 1.0 - z;
            double turnedZ = x;
            x = turnedX;
            z = turnedZ;
        }
        return new double[] { x, z };
    }

    /** The top quadrant a cursor refers to, row by row: column 0 for x at or past the middle. */
    public static int topSlot(double x, double z) {
        // The cursor is a 0..1 block fraction; slots come out as row * 2 + col, 0..3.
        int col = x >= 0.5 ? 0 : 1;
        int row = z < 0.5 ? 0 : 1;
        return row * 2 + col;
    }

    /**
     * The table quadrant a cursor refers to — the same vocabulary as {@link #topSlot}.
     *
     * @param y the cursor's height within the block, 0 at its base
     * @return the quadrant, or {@code -1} while the pick is below the table top
     */
    public static int tableSlot(double x, double y, double z) {
        // The table top is 15.5/16 ≈ 0.969 of the block; the slack stops a pick lying right on the
        // top from being rejected.
        if (y < TABLE_TOP / 16.0 - EPSILON) return -1;
        return topSlot(x, z);
    }

    /** The wall quadrant a cursor refers to, or {@code -1} when the pick lies past the wall face. */
    public static int wallSlot(double x, double y, double z) {
        // The wall face is at 13/16 = 0.8125 in z; a pick further out than that is not on the
        // wall.
        if (z > WALL_FACE / 16.0 + EPSILON) return -1;
        int col = x >= 0.5 ? 0 : 1;
        int row = y < 0.5 ? 0 : 1;
        return row * 2 + col;
    }
}
