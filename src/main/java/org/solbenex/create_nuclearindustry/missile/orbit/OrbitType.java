package org.solbenex.create_nuclearindustry.missile.orbit;

import java.util.Locale;

/**
 * The two orbits a satellite can fly: low, or geostationary.
 */
public enum OrbitType {
    LEO,
    GEO;

    public static OrbitType byName(String name) {
        try {
            // Loading is case-insensitive, and any unknown name falls back to LEO instead of
            // failing the load.
            return OrbitType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return LEO;
        }
    }

    /** Wire decoding; out-of-range ordinals wrap round. */
    public static OrbitType byOrdinal(int ordinal) {
        OrbitType[] values = OrbitType.values();
        // floorMod also maps negative ordinals into range: -1 becomes GEO.
        return values[Math.floorMod(ordinal, values.length)];
    }
}
