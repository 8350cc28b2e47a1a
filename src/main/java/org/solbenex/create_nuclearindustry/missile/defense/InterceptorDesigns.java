/*
 * Builds MissileDesign values for the battery interceptor. BATTERY_SHAPE is a fixed one-stage
 * solid rocket shape. battery solves the propellant for a requested delta-v. killVehicle copies
 * any design with a new payload mass. The class keeps no state.
 */
package org.solbenex.create_nuclearindustry.missile.defense;

import java.util.List;

import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;

/** Designs for the battery interceptor round. */
public final class InterceptorDesigns {
    /** The battery round's shape: a single solid-propellant stage with one nozzle. */
    public static final RocketShape BATTERY_SHAPE = new RocketShape(2, 0.15f,
            List.of(new RocketShape.Stage(0, 1,
                    List.of(new RocketShape.Nozzle(0f, 0f, 0f)),
                    RocketShape.Propellant.SOLID)), 2);

    private InterceptorDesigns() {
    }

    /** A single-stage round whose propellant mass is solved from the delta-v budget;
     * the thrust scales the given acceleration by the fuelled mass. */
    public static MissileDesign battery(double deltaV, double acceleration) {
        double kappa = 6.0;                    // exhaust-velocity term of the rocket equation
        double psi = 0.5;                      // structural ratio
        double warhead = 0.1;
        double empty = 0.6;
        // Inverts the rocket equation with empty mass 0.6: propellant = 0.6 × (e^(Δv/6) − 1). For
        // Δv = 6 this is 0.6 × 1.718 ≈ 1.031. A negative Δv is clamped to 0, which gives no
        // propellant. The 0.1 warhead is not part of the mass solved for.
        double propellant = empty * Math.expm1(Math.max(0, deltaV) / kappa);
        // Thrust is the given acceleration times the fuelled mass. With the 1.031 above this is
        // 1.631 × acceleration.
        MissileDesign.Stage stage = new MissileDesign.Stage(psi, propellant,
                acceleration * (empty + propellant), kappa);
        return new MissileDesign(List.of(stage), warhead, 0.0);
    }

    /** The same rocket carrying a kill vehicle of the given mass as its payload. */
    public static MissileDesign killVehicle(MissileDesign rocket, double killVehicleMass) {
        // Keeps the stages and cep unchanged and swaps only the payload. The propellant is not
        // re-solved for the new mass.
        return new MissileDesign(rocket.stages(), killVehicleMass, rocket.cep());
    }
}
