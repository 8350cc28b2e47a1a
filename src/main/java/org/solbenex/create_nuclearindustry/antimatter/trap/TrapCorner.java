/*
 * Names the four positions of a 2x2 footprint by their east and south offsets from the NW origin,
 * with a lookup from offsets back to a corner and lowercase names for use as block-state values.
 */
package org.solbenex.create_nuclearindustry.antimatter.trap;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** Which corner of a 2x2 trap footprint a part occupies; NW is the origin (lowest x and z). */
public enum TrapCorner implements StringRepresentable {
    NW(0, 0),
    NE(1, 0),
    SW(0, 1),
    SE(1, 1);

    private final int dx;
    private final int dz;

    TrapCorner(int dx, int dz) {
        this.dx = dx;
        this.dz = dz;
    }

    /** East offset from the NW corner. */
    public int dx() { return dx; }

    /** South offset from the NW corner. */
    public int dz() { return dz; }

    /**
     * Scans the four constants in order; for example, of(1, 0) returns NE, while of(2, 0) matches
     * none and falls through to NW.
     */
    public static TrapCorner of(int dx, int dz) {
        for (TrapCorner corner : values()) {
            if (corner.dx == dx && corner.dz == dz) return corner;
        }
        // Any offset outside the footprint maps to NW instead of throwing.
        return NW;
    }

    /**
     * Lowercase names, as block-state property values require.
     */
    @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
