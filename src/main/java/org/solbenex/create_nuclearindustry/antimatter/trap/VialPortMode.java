package org.solbenex.create_nuclearindustry.antimatter.trap;

import java.util.Locale;

/**
 * Which way antimatter moves between the trap and the vial in its port. The default is
 * {@link #FILL}.
 */
public enum VialPortMode {
    FILL,
    DRAIN;

    /** Flip between fill and drain. */
    public VialPortMode next() { return this == FILL ? DRAIN : FILL; }

    public String langKey() { return "create_nuclearindustry.penning_trap.mode." + name().toLowerCase(Locale.ROOT); }

    /** NBT arrives as a string; never trust it enough to throw on a hand-edited save. */
    public static VialPortMode byName(String name) {
        // An unknown or empty name falls back to FILL, the default mode.
        try { return valueOf(name); } catch (IllegalArgumentException ignored) { return FILL; }
    }
}
