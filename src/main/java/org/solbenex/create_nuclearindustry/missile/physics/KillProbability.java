package org.solbenex.create_nuclearindustry.missile.physics;

/**
 * The probability of destroying an incoming warhead, rebuilt from engagement inputs so the odds
 * move with the real engagement instead of sitting at the theoretical maximum.
 *
 * Stateless and pure: every input is carried by the caller, so nothing here is stored and the
 * function is trivial to test and reason about.
 */
public final class KillProbability {

    /** Every input the odds depend on. */
    public record Inputs(
            /** The profile's base shot probability before the engagement degrades it. */
            double basePk,
            /** Phase the warhead is predicted to be in when the interceptor arrives. */
            MissileFlight.Phase phaseAtArrival,
            /** Closing geometry: 1 on-axis, 0 broadside. */
            double closingCos,
            /** Range fraction in [0, 1]; higher values lower the odds. */
            double rangeFraction,
            /** Radars tracking the warhead, {@literal >=}3 meaning the full fix. */
            int radarsTracking,
            /** Seconds the track has been held. */
            double trackAgeSeconds,
            /** Profile seeker multiplier. */
            double seekerFactor,
            /** Profile terminal-phase multiplier. */
            double terminalFactor,
            /** Profile capability scale. */
            double pkScale,
            /** Upper cap on the result. */
            double maxPk) {}

    private KillProbability() {}

    /** The shot probability in {@code [0, maxPk]}. */
    public static double of(Inputs in) {
        double phase = switch (in.phaseAtArrival()) {
            // Both phases give zero odds.
            case BOOST, IMPACT -> 0.0; // a boosting missile is not engaged; impact means it already hit
            case MIDCOURSE, REENTRY -> 1.0; // both ride the full base Pk
            case TERMINAL -> in.terminalFactor();
        };
        // Head-on geometry gets the full factor, broadside falls to 0.55.
        double closing = 0.55 + 0.45 * clamp(in.closingCos(), 0, 1);
        // Odds fall off by up to a quarter as the range fraction approaches 1.
        double range = clamp(in.rangeFraction(), 0.0, 1.0);
        // Three radars give the full-fix odds; more is never a penalty. Track freshness is capped at 4 s.
        double tracking = in.radarsTracking() <= 0 ? 0.0
                : in.radarsTracking() == 1 ? 0.85
                : in.radarsTracking() == 2 ? 0.95
                : 1.0;
        // Odds grow with track age, from 0.70 for a new track up to 1.0 at 4 seconds or more.
        double freshness = 0.70 + 0.075 * clamp(in.trackAgeSeconds(), 0, 4);
        // Range penalty is quadratic: a range fraction of 0.5 costs 6.25%, and 1.0 costs 25%.
        // maxPk itself is first clamped into [0,1].
        return clamp(in.basePk() * phase * closing * (1.0 - 0.25 * range * range) * tracking * freshness
                        * in.seekerFactor() * in.pkScale(),
                0, clamp(in.maxPk(), 0.0, 1.0));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
