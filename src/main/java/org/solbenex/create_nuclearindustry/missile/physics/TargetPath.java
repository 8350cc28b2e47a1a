package org.solbenex.create_nuclearindustry.missile.physics;

/** Predictable path a missile can intercept. */
public interface TargetPath {
    /** Position after {@code ahead} ticks from now. */
    V3 at(double ahead);

    /** Velocity after {@code ahead} ticks from now. */
    V3 velocityAt(double ahead);

    /**
     * By default a path counts as alive only strictly before the end of its predictable span.
     */
    default boolean alive(double ahead) {
        return ahead < remaining();
    }

    /** Ticks of predictable path left from now. */
    double remaining();
}
