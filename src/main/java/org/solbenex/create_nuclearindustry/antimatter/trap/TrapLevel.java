package org.solbenex.create_nuclearindustry.antimatter.trap;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** Which row of a multi-block trap a part occupies. */
public enum TrapLevel implements StringRepresentable {
    BOTTOM,
    MIDDLE,
    TOP;

    /** Height above the bottom row. */
    public int dy() { return ordinal(); }

    public static TrapLevel of(int dy) {
        TrapLevel[] all = values();
        // Any out-of-range height maps to BOTTOM instead of throwing.
        return dy >= 0 && dy < all.length ? all[dy] : BOTTOM;
    }

    /**
     * Lowercase names, as block-state property values require.
     */
    @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
