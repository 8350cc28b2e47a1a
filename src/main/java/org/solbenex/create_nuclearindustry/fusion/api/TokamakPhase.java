/*
 * Lists the tokamak machine phases in order. Each phase can report whether plasma is present and
 * build the translation key that names it.
 */
package org.solbenex.create_nuclearindustry.fusion.api;

import java.util.Locale;

/**
 * Tokamak machine phase, free of Minecraft types. The ordinal is saved in control-room samples,
 * so constants must keep their order.
 */
public enum TokamakPhase {
    OFFLINE,
    PUMP_DOWN,
    COOL_DOWN,
    ENERGIZE,
    BREAKDOWN,
    HEATING,
    BURN,
    RAMP_DOWN;

    /** A plasma is present from breakdown through burn; RAMP_DOWN is handled separately. */
    public boolean hasPlasma() {
        // OFFLINE, PUMP_DOWN, COOL_DOWN, ENERGIZE and RAMP_DOWN all report false.
        return this == BREAKDOWN || this == HEATING || this == BURN;
    }

    public String langKey() {
        // Key is the lower-cased constant name, so renaming a constant breaks its translation.
        return "create_nuclearindustry.tokamak.phase." + name().toLowerCase(Locale.ROOT);
    }
}
