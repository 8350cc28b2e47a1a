package org.solbenex.create_nuclearindustry.missile.physics;

/**
 * The launcher's static performance envelope: the interceptor design, its reach in range and
 * height, ejection, pitch and flight-time limits, and its base kill probability.
 */
public record InterceptorEnvelope(
        MissileDesign design,
        double rise,
        double ejectSpeed,
        double maxRange,
        double minY,
        double maxY,
        boolean exoatmospheric,
        double basePk,
        double minPitch,
        int maxFlightTicks) {}
