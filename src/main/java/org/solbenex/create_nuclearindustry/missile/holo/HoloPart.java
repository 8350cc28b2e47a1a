package org.solbenex.create_nuclearindustry.missile.holo;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Which cell of the 3x3 holo table grid a block occupies, by {@link HoloGrid} part index;
 * {@code SINGLE} when it is not part of a formed table.
 */
public enum HoloPart implements StringRepresentable {
    SINGLE(-1), NW(0), N(1), NE(2), W(3), CENTER(4), E(5), SW(6), S(7), SE(8);

    private final int part;

    HoloPart(int part) { this.part = part; }

    public int part() { return part; }

    public boolean formed() { return part >= 0; }

    /**
     * Values are declared with SINGLE first, so index part + 1 lines up; part 4 gives CENTER, any
     * negative part gives SINGLE, and parts above 8 throw.
     */
    public static HoloPart of(int part) { return part < 0 ? SINGLE : values()[part + 1]; }

    @Override
    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
