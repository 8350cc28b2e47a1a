package org.solbenex.create_nuclearindustry.missile.orbit;

import org.solbenex.create_nuclearindustry.missile.physics.TargetPath;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * A satellite's orbit as a TargetPath to shoot at, seen from the tick now.
 */
public record OrbitPath(Orbit orbit, long now, double horizon) implements TargetPath {
    @Override
    public V3 at(double ahead) {
        // Positions are unwrapped relative to now, so a path crossing the frame edge stays
        // continuous instead of jumping to the far side.
        return orbit.unwrapped(now + ahead, now);
    }

    @Override
    public V3 velocityAt(double ahead) {
        // ahead is in ticks from now, the same units the orbit uses for time.
        return orbit.velocity(now + ahead);
    }

    /** How far ahead the path is followed: the fixed horizon. */
    @Override
    public double remaining() {
        return horizon;
    }
}
