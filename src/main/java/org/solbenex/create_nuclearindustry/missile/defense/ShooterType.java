/*
 * Kinds of interceptor shooter, with a lenient parser for stored names.
 */
package org.solbenex.create_nuclearindustry.missile.defense;

import java.util.Locale;

/** The kinds of interceptor shooters. */
public enum ShooterType {
    BATTERY, SILO;

    /** Parses a persisted name; an unknown name falls back to {@link #BATTERY}. */
    public static ShooterType byName(String name) {
        try {
            // Upper-cases with Locale.ROOT, so matching ignores case and the default locale.
            return ShooterType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return BATTERY;
        }
    }
}
