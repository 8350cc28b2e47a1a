/*
 * Lists the reasons a beam can be tripped, with NONE meaning no trip. langKey() builds a
 * translation key from the lower-cased constant name; for example, VACUUM_LOST gives
 * create_nuclearindustry.accelerator.trip.vacuum_lost.
 */
package org.solbenex.create_nuclearindustry.accelerator.api;

import java.util.Locale;

/** Reason a beam was tripped. */
public enum BeamTripCause {
    NONE,
    OPERATOR,
    STRUCTURE,
    VACUUM_LOST,
    MAGNETS_WARM,
    MAGNET_QUENCH,
    NO_MAGNET_POWER,
    NO_RF_POWER,
    NO_ION_GAS,
    NO_SOURCE_POWER,
    INTERLOCK,
    INJECTION_ENERGY_LOW,
    BEAM_LOSS;

    public String langKey() {
        return "create_nuclearindustry.accelerator.trip." + name().toLowerCase(Locale.ROOT);
    }
}
