package org.solbenex.create_nuclearindustry.accelerator.api;

/** A beamline element that receives the beam. */
public interface BeamTerminal {
    /** Called while the beam strikes this element. */
    void receiveBeam(double energy, double current, double power);

    /**
     * Activity this element reports.
     */
    double activity();
}
