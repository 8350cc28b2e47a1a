package org.solbenex.create_nuclearindustry.missile.physics;

import java.util.List;

/**
 * The launched object's mass-and-propulsion description — the pure, MC-free ground truth the
 * {@link MissileFlight} integrates. Units are blocks, ticks and "mass units" (only ratios matter).
 */
public record MissileDesign(List<Stage> stages, double payloadMass, double cep) {

    /**
     * One powered phase. {@code thrust} is the stage's force while lit; thrust and exhaust velocity
     * fix the mass flow ({@code massFlow = thrust / exhaustVelocity}), from which {@code burnTicks}
     * follows.
     */
    public record Stage(double dryMass, double propellant, double thrust, double exhaustVelocity) {
        public double massFlow() {
            // A stage with no exhaust velocity has no mass flow, so it burns for zero ticks
            // instead of dividing by zero.
            return exhaustVelocity <= 0.0 ? 0.0 : thrust / exhaustVelocity;
        }

        public double burnTicks() {
            double m = massFlow();
            return m <= 0.0 ? 0.0 : propellant / m;
        }
    }

    /** A single-stage default design. */
    public static final MissileDesign LEGACY_PAD =
            new MissileDesign(List.of(new Stage(1.0, 8.0, 0.12, 3.0)), 1.0, 0.0);

    /**
     * The list is copied so that the record's stage list cannot be changed through the caller's
     * list.
     */
    public MissileDesign { stages = List.copyOf(stages); }

    /** Total launch mass. */
    public double launchMass() {
        double m = payloadMass;
        for (Stage s : stages) m += s.dryMass() + s.propellant();
        return m;
    }

    /** Vacuum Δv (Σ exhaustVelocity·ln(m₀/m₁) per stage). */
    public double deltaV() {
        double total = 0.0;
        double above = payloadMass;
        // Stages are walked from top to bottom because each stage also carries the full mass of
        // every stage above it.
        for (int i = stages.size() - 1; i >= 0; i--) {
            Stage s = stages.get(i);
            double full = above + s.dryMass() + s.propellant();
            double empty = above + s.dryMass();
            // Stages that are empty or massless add no Δv.
            if (empty > 0 && full > empty) total += s.exhaustVelocity() * Math.log(full / empty);
            above = full;
        }
        return total;
    }

    /** Lift-off thrust-to-weight of the first stage. */
    public double liftOffThrustToWeight(double gravity) {
        if (stages.isEmpty() || gravity <= 0.0) return 0.0;
        return stages.get(0).thrust() / (launchMass() * gravity);
    }

    /** Total burn duration of all stages. */
    public double totalBurnTicks() {
        double t = 0.0;
        for (Stage s : stages) t += s.burnTicks();
        return t;
    }
}
