package org.solbenex.create_nuclearindustry.fusion.api;

/** A tokamak shell part that contributes to the controller it belongs to. */
public interface TokamakAuxiliary {
    /** Publish this part's contribution. */
    void contribute(TokamakSupply.Builder supply);

    /**
     * Receive the tokamak's readings; the controller sends them about once a second.
     * Default: ignore.
     */
    default void observe(TokamakReadings readings) {}
}
