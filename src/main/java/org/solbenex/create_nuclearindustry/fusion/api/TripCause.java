/*
 * Enumerates why a tokamak start is refused or its plasma is stopped, with NONE meaning no trip,
 * and builds each constant's translation key.
 */
package org.solbenex.create_nuclearindustry.fusion.api;

import java.util.Locale;

/**
 * Reason a tokamak start was refused or its plasma was tripped. The ordinal is saved in
 * control-room samples, so constants must keep their order.
 */
public enum TripCause {
    /**
     * Also what requestStart() returns when a start is accepted.
     */
    NONE,
    OPERATOR,
    VACUUM_LOST,
    MAGNETS_WARM,
    NO_FIELD,
    NO_FUEL,
    STRUCTURE,
    DISRUPTION;

    public String langKey() {
        // Key is the lower-cased constant name, so renaming a constant breaks its translation.
        return "create_nuclearindustry.tokamak.trip." + name().toLowerCase(Locale.ROOT);
    }
}
