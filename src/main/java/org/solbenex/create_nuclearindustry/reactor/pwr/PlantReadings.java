/*
 * One immutable snapshot of the primary-loop values; the NONE constant stands for a plant without
 * a pressurized loop.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr;

/**
 * One sample of a reactor plant's primary side, for displays and alarms. Temperatures in °C,
 * pressures in bar, levels, coverage and hydrogen as fractions, flow in mB per tick.
 *
 * @param pwr whether the plant runs a pressurized primary loop; everything else is zero when not
 */
public record PlantReadings(boolean pwr, float pressure, float hotLeg, float coldLeg, float subcooling,
                            float pressurizerLevel, float flow, float vesselLevel,
                            float containmentPressure, float hydrogen) {

    /** No pressurized loop. */
    public static final PlantReadings NONE = new PlantReadings(false, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    /** The same sample with the containment's pressure and hydrogen share filled in. */
    public PlantReadings withContainment(float containmentPressure, float hydrogen) {
        // Copies every other field unchanged into a new record. On NONE it still gives pwr false,
        // but with the containment values set.
        return new PlantReadings(pwr, pressure, hotLeg, coldLeg, subcooling, pressurizerLevel, flow,
            vesselLevel, containmentPressure, hydrogen);
    }
}
