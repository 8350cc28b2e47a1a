package org.solbenex.create_nuclearindustry.accelerator.api;

import java.util.Locale;

/**
 * Accelerator machine phase, free of Minecraft types.
 */
public enum BeamPhase {
    OFFLINE,
    PUMP_DOWN,
    COOL_DOWN,
    ENERGIZE,
    RF_ON,
    INJECTION,
    RAMP,
    BEAM_ON,
    BEAM_DUMP,
    RAMP_DOWN;

    /** A beam is present while injecting, ramping or on. */
    public boolean hasBeam() {
        // Drives energized() and rfOn(), so changing the beam phases changes both.
        return this == INJECTION || this == RAMP || this == BEAM_ON;
    }

    /** The magnets are energized from ENERGIZE through BEAM_DUMP. */
    public boolean energized() {
        // OFFLINE, PUMP_DOWN, COOL_DOWN and RAMP_DOWN are the only unenergized phases.
        return this == ENERGIZE || this == RF_ON || hasBeam() || this == BEAM_DUMP;
    }

    /** RF is on from RF_ON while a beam is present. */
    public boolean rfOn() {
        return this == RF_ON || hasBeam();
    }

    public String langKey() {
        // Builds the key from the lower-cased constant name, so renaming a constant breaks its
        // translation; ROOT avoids locale-specific case mapping.
        return "create_nuclearindustry.accelerator.phase." + name().toLowerCase(Locale.ROOT);
    }
}
