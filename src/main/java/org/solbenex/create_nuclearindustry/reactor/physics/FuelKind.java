/*
 * Names the three fuel kinds and converts each to and from the lower-case text id that saves
 * store, falling back to uranium for unknown ids.
 */
package org.solbenex.create_nuclearindustry.reactor.physics;

import java.util.Locale;

/**
 * What a fuel assembly is made of. Uranium oxide is the reference; MOX carries plutonium, which
 * is more reactive, runs hotter and is harder for the rods to hold; thorium starts barely fissile
 * and breeds uranium-233 as it burns, and holds more fuel.
 */
public enum FuelKind {
    URANIUM,
    MOX,
    THORIUM;

    /** Stable lower-case id used in saves and item data ("uranium", "mox", "thorium"). */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The kind with the given id; an unknown or missing id is uranium, as older saves were. */
    public static FuelKind fromId(String id) {
        // A linear scan over the values; an id that matches none of them, null included, falls
        // through to uranium.
        for (FuelKind kind : values()) {
            if (kind.id().equals(id)) return kind;
        }
        return URANIUM;
    }
}
