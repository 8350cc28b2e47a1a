/*
 * Computes delta-v, thrust-to-weight ratio and burn time for each stage of a design. Each stage is
 * treated as lifting every stage above it plus the payload.
 */
package org.solbenex.create_nuclearindustry.missile.physics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Per-stage energy numbers, bottom stage first. */
public record StageStats(double deltaV, double twr, double burnTicks) {

    public static List<StageStats> of(MissileDesign design, double gravity) {
        List<StageStats> result = new ArrayList<>();
        // mass above this stage = full masses of every later stage + payload
        double above = design.payloadMass();
        // Goes top stage first, so each stage's load is already summed when it is measured.
        for (int i = design.stages().size() - 1; i >= 0; i--) {
            MissileDesign.Stage stage = design.stages().get(i);
            double empty = above + stage.dryMass();
            double full = empty + stage.propellant();
            // Rocket equation: with payload 1, dry mass 0.8 and propellant 2, empty is 1.8 and
            // full is 3.8, and exhaust 4 gives 4·ln(3.8/1.8) ≈ 2.99; a stage with no propellant
            // gets 0.
            double dv = empty > 0.0 && full > empty
                    ? stage.exhaustVelocity() * Math.log(full / empty) : 0.0;
            double twr = gravity > 0.0 && full > 0.0 ? stage.thrust() / (full * gravity) : 0.0;
            result.add(new StageStats(dv, twr, stage.burnTicks()));
            above = full;
        }
        // Results were built top-down, so reversing restores bottom-first order.
        Collections.reverse(result);
        return List.copyOf(result);
    }
}
