/*
 * Carries an immutable snapshot of every tokamak value a display or control room reads. It
 * includes a NONE constant for a machine that is neither formed nor running, and one derived check
 * for self-sustained burn. Being a record, it gets equality and accessors for each component.
 */
package org.solbenex.create_nuclearindustry.fusion.api;

/** Client-safe snapshot of a tokamak's state; NBT lives in the block entity package. */
public record TokamakReadings(
        boolean formed, boolean suspended, int majorRadius,
        TokamakPhase phase, TripCause tripCause,
        double temperature, double instability, double confinement,
        double density, double ashFraction,
        double fusionPower, double heatingPower, double gain,
        double burnRate, double tritiumBreeding, boolean dtMode,
        double field, double fieldTarget, double magnetTemperature,
        double vacuum, double fuelRate, double dtRatio,
        boolean heatingEnabled, double heatingLevel,
        int deuterium, int tritium, int coolant, int plasmaSteam,
        int liquidHelium, int warmHelium,
        boolean tritiumOverflow) {

    /**
     * Default readings: unformed and offline, vacuum 5 (atmosphere), magnets at 293 K, heating
     * enabled at full level.
     */
    public static final TokamakReadings NONE = new TokamakReadings(
            false, false, 0,
            TokamakPhase.OFFLINE, TripCause.NONE,
            0, 0, 0, 0, 0,
            0, 0, 0,
            0, 0, false,
            0, 0, 293,
            5, 0, 0,
            true, 1,
            0, 0, 0, 0,
            0, 0,
            false);

    /** Burning on its own: in BURN with fusion power and no auxiliary heating, so the gain is infinite. */
    public boolean ignited() {
        // All three conditions must hold. A finite gain such as 12, or a NaN gain, fails the check
        // even in BURN with positive fusion power.
        return phase == TokamakPhase.BURN && fusionPower > 0 && Double.isInfinite(gain);
    }
}
