package org.solbenex.create_nuclearindustry.missile.physics;

/**
 * Time-extrapolation for missiles known only from occasional samples. Deliberately tiny and
 * MC-free: recover acceleration from samples, then advance with constant acceleration.
 */
public final class FlightExtrapolation {

    public record Sample(long tick, V3 pos, V3 vel) {}

    private FlightExtrapolation() {}

    /**
     * Acceleration recovered from two samples. A zero/negative span returns zero rather than
     * amplifying a duplicate-tick or rewound sample.
     */
    public static V3 accel(Sample older, Sample newer) {
        // Ticks are longs, so the span is exact integer arithmetic before it is divided.
        long dt = newer.tick() - older.tick();
        if (dt <= 0L) return V3.ZERO;
        return newer.vel().sub(older.vel()).scale(1.0 / dt);
    }

    /** Constant downward acceleration of {@code gravity} blocks/tick². */
    public static V3 gravity(double gravity) {
        return new V3(0.0, -gravity, 0.0);
    }

    /** Constant-acceleration position extrapolation from a sample. */
    public static V3 position(Sample anchor, V3 accel, double dtTicks) {
        // Same kinematics as BallisticModel.position, except that the acceleration here can have
        // any direction.
        return anchor.pos().add(anchor.vel().scale(dtTicks)).add(accel.scale(0.5 * dtTicks * dtTicks));
    }

    /** Constant-acceleration velocity extrapolation. */
    public static V3 velocity(Sample anchor, V3 accel, double dtTicks) {
        return anchor.vel().add(accel.scale(dtTicks));
    }

    /**
     * Correction toward the newly extrapolated point. Small errors blend by {@code rate};
     * errors of at least {@code snapDistance} snap outright.
     */
    public static V3 converge(V3 shown, V3 extrapolated, double rate, double snapDistance) {
        V3 error = extrapolated.sub(shown);
        // The snap check uses the raw error, so a large jump is never smoothed, whatever the rate.
        if (error.length() >= snapDistance) return extrapolated;
        // Clamping the rate to [0,1] stops the correction from overshooting or moving away from
        // the target.
        double clamped = Math.max(0.0, Math.min(1.0, rate));
        return shown.add(error.scale(clamped));
    }
}
