/*
 * Declares the commands and queries a control room uses on a tokamak, with no behaviour of its
 * own. The clamping described on the setters is left to whichever class implements it.
 */
package org.solbenex.create_nuclearindustry.fusion.api;

/** What a control room may do to a tokamak. */
public interface TokamakControl {
    /** Starts the machine; NONE when accepted, otherwise the reason it was refused. */
    TripCause requestStart();

    void requestShutdown();

    TokamakPhase phase();

    TokamakReadings readings();

    double maxFuelRate();

    /** Fuel rate per tick, clamped to 0..{@link #maxFuelRate()}. */
    void setFuelRate(double rate);

    boolean isFuelEnabled();

    void setFuelEnabled(boolean enabled);

    /** Auxiliary heating on or off and its level, 0..1. */
    void setHeating(boolean enabled, double level);
}
