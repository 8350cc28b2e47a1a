/*
 * Predicts a target missile's remaining free flight. It replays the ballistic formulas from its
 * burnout position and velocity, offset by the ticks already flown since burnout.
 */
package org.solbenex.create_nuclearindustry.missile.physics;

import org.jetbrains.annotations.Nullable;

/** Ballistic track of an already-ballistic target. */
public record TargetArc(V3 burnoutPos, V3 burnoutVel, double gravity,
                        double since, double remaining) implements TargetPath {
    @Nullable
    public static TargetArc of(MissileFlight flight, double gravity) {
        // No arc exists while the target is still burning or after it has hit.
        if (!flight.burnedOut() || flight.impacted()) return null;
        double since = flight.tick() - flight.burnoutTick();
        return new TargetArc(flight.burnoutPosition(), flight.burnoutVelocity(), gravity,
                since, Math.max(0.0, flight.fallTicks() - since));
    }

    @Override
    public V3 at(double ahead) {
        return BallisticModel.position(burnoutPos, burnoutVel, since + ahead, gravity);
    }

    @Override
    public V3 velocityAt(double ahead) {
        return BallisticModel.velocity(burnoutVel, since + ahead, gravity);
    }

    @Override
    public boolean alive(double ahead) {
        // Expires once the look-ahead reaches the fall ticks left at creation: a fall of 100 ticks
        // with 30 already flown leaves 70.
        return ahead < remaining;
    }
}
