/*
 * Finds the earliest tick at which an interceptor can meet a target on its path. The coarse scan
 * in solve tries flight times every few ticks and hands each one to candidate. Candidate filters a
 * meeting point against the envelope, then flies a timed MissileFlight to confirm it. Once a
 * coarse hit is found, every shorter flight time is checked too, so the earliest solvable arrival
 * is returned.
 */
package org.solbenex.create_nuclearindustry.missile.physics;

import java.util.Optional;

/**
 * Intercept planning: choose the shortest solvable time of flight to a point on the target's path,
 * verifying each candidate with the real {@link MissileFlight} integrator.
 */
public final class InterceptSolver {

    private InterceptSolver() {}

    /** First solvable commit by arrival time, using a 4-tick scan. */
    public static Optional<InterceptSolution> solve(TargetPath arc,
                                                    V3 launch,
                                                    InterceptorEnvelope envelope,
                                                    BallisticModel.Params params,
                                                    int delayTicks) {
        return solve(arc, launch, envelope, params, delayTicks, 4);
    }

    /** Scan for the first arrival but verify every earlier unit TOF before accepting it. */
    public static Optional<InterceptSolution> solve(TargetPath arc,
                                                    V3 launch,
                                                    InterceptorEnvelope envelope,
                                                    BallisticModel.Params params,
                                                    int delayTicks,
                                                    int stepTicks) {
        int clampedDelay = Math.max(0, delayTicks);
        // The meeting tick (tof + delay) stays at least one tick before the target path ends, and
        // is never later than the envelope's longest flight.
        int friendlyMax = (int) Math.min(Math.floor(arc.remaining() - 1.0 - clampedDelay), envelope.maxFlightTicks());
        int step = Math.max(1, stepTicks);
        // The step is clamped to friendlyMax, so with step 4 and friendlyMax 10 the scan tries 4,
        // 8 and 10. A friendlyMax of zero or less skips both loops and yields empty.
        for (int tof = Math.min(step, friendlyMax); tof > 0 && tof <= friendlyMax;
                tof = Math.min(friendlyMax, tof + step)) {
            InterceptSolution first = candidate(arc, launch, envelope, params, clampedDelay, tof);
            if (first != null) {
                // Ticks skipped by the coarse step may still be solvable, so the earliest one
                // below the hit wins.
                for (int exact = 1; exact < tof; exact++) {
                    InterceptSolution early = candidate(arc, launch, envelope, params, clampedDelay, exact);
                    if (early != null) return Optional.of(early);
                }
                return Optional.of(first);
            }
            // Without this break, tof stays pinned at friendlyMax and the loop never ends.
            if (tof == friendlyMax) break;
        }
        // This runs only when no coarse tick worked, and it tries just the skipped ticks: 1, 2, 3,
        // 5, 6, 7 and 9 in the example above.
        for (int tof = 1; tof <= friendlyMax; tof++) {
            if (tof % step == 0 || tof == friendlyMax) continue;
            InterceptSolution exact = candidate(arc, launch, envelope, params, clampedDelay, tof);
            if (exact != null) return Optional.of(exact);
        }
        return Optional.empty();
    }

    private static InterceptSolution candidate(TargetPath arc,
                                               V3 launch,
                                               InterceptorEnvelope envelope,
                                               BallisticModel.Params params,
                                               int delayTicks,
                                               int tof) {
        V3 point = arc.at(tof + delayTicks);
        V3 toPoint = point.sub(launch);
        double groundRange = toPoint.horizontalLength();
        if (point.y() < envelope.minY()
                || point.y() > envelope.maxY()
                || groundRange > envelope.maxRange()
                || envelope.exoatmospheric() != point.y() > params.atmosphereTop()) {
            return null;
        }
        // The straight-line distance cannot exceed the ejection speed plus the design's full Δv,
        // applied over every tick of the flight.
        if (toPoint.length() > (envelope.ejectSpeed() + envelope.design().deltaV()) * tof) return null;

        double pitch = Math.max(Math.toRadians(envelope.minPitch()),
                Math.min(Math.toRadians(85.0), Math.atan2(toPoint.y(), groundRange)));
        V3 horizontal = new V3(toPoint.x(), 0.0, toPoint.z()).normalize();
        // A point straight overhead has no horizontal direction, so +x is used instead.
        if (groundRange < 1.0e-12) horizontal = new V3(1.0, 0.0, 0.0);
        V3 eject = horizontal.scale(Math.cos(pitch))
                .add(V3.UP.scale(Math.sin(pitch)))
                .scale(envelope.ejectSpeed());

        MissileFlight flight = MissileFlight.timed(envelope.design(), launch, point, eject, tof, envelope.rise());
        MissileFlight.Prediction prediction = flight.predict(params);
        // The forecast must end in a guided cutoff and land within one block of the point.
        if (!prediction.onTarget() || prediction.impact().distance(point) > 1.0) return null;
        while (!flight.impacted()) flight.step(params);
        return new InterceptSolution(tof, delayTicks, point, eject, flight.velocity(),
                arc.velocityAt(tof + delayTicks), groundRange,
                arc.remaining() - (tof + delayTicks) <= params.terminalTicks());
    }
}
