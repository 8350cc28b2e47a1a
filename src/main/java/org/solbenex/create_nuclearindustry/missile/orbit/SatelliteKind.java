package org.solbenex.create_nuclearindustry.missile.orbit;

import java.util.Locale;

/**
 * What a satellite provides in space: early warning, or communications relay.
 */
public enum SatelliteKind {
    EARLY_WARNING,
    COMMS;

    public static SatelliteKind byName(String name) {
        try {
            return SatelliteKind.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // Unknown or empty names load as EARLY_WARNING.
            return EARLY_WARNING;
        }
    }

    /** Wire decoding; out-of-range ordinals wrap round. */
    public static SatelliteKind byOrdinal(int ordinal) {
        SatelliteKind[] values = SatelliteKind.values();
        return values[Math.floorMod(ordinal, values.length)];
    }
}
