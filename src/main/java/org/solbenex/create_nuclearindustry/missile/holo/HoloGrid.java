package org.solbenex.create_nuclearindustry.missile.holo;

import org.jetbrains.annotations.Nullable;

/**
 * The 3x3 grid of a holo table. Parts are indexed row-major with {@code dx, dz} in
 * {@code [-1..1]}: {@code 0..2} top row, {@code 4} centre, {@code 6..8} bottom row.
 */
public final class HoloGrid {

    public static final int CENTER = 4, PARTS = 9;

    private HoloGrid() {}

    /**
     * Examples: part 0 gives dx -1, dz -1; part 4 gives 0, 0; part 8 gives 1, 1.
     */
    public static int dx(int part) { return part % 3 - 1; }
    public static int dz(int part) { return part / 3 - 1; }

    /** Grid cell to row-major part index, or {@code -1} outside the 3x3 grid. */
    public static int of(int dx, int dz) {
        if (dx < -1 || dx > 1 || dz < -1 || dz > 1) return -1;
        // Inverse of dx and dz: dx 1, dz -1 gives part 2.
        return (dz + 1) * 3 + dx + 1;
    }

    /** Test for the cell at offset {@code (cx, cz)}. */
    @FunctionalInterface public interface Cells { boolean loose(int cx, int cz); }

    /**
     * The first centre offset, in row-major order, around which all nine cells pass the test,
     * as {@code {cx, cz}}; {@code null} if there is none.
     */
    public static int @Nullable [] window(Cells cells) {
        // Candidate centres run from the top-left offset, so the first full window in row-major
        // order is the one returned.
        for (int cz = -1; cz <= 1; cz++)
            for (int cx = -1; cx <= 1; cx++)
                if (full(cells, cx, cz)) return new int[]{ cx, cz };
        return null;
    }

    private static boolean full(Cells cells, int cx, int cz) {
        for (int p = 0; p < PARTS; p++)
            if (!cells.loose(cx + dx(p), cz + dz(p))) return false;
        return true;
    }
}
