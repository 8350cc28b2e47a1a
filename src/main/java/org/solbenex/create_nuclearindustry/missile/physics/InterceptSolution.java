package org.solbenex.create_nuclearindustry.missile.physics;

/**
 * The chosen commit: when and where to meet a target, the ejection velocity that flies the
 * interceptor there, and the interceptor's and target's velocities at the meeting point.
 */
public record InterceptSolution(
        int arrivalTicks,
        int delayTicks,
        V3 point,
        V3 ejectVelocity,
        V3 arrivalVelocity,
        V3 targetVelocity,
        double groundRange,
        boolean terminal) {}
