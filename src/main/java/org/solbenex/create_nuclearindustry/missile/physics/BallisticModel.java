package org.solbenex.create_nuclearindustry.missile.physics;

/**
 * Pure-math ballistic model. All units are blocks and ticks; position after {@code t} ticks is
 * {@code start + v t - 1/2 g t^2} on Y. No MC dependency so it is trivially unit-testable.
 */
public final class BallisticModel {

    /**
     * @param gravity       blocks/tick²
     * @param riseHeight    blocks a missile climbs vertically before it steers toward its aim
     * @param minRange      horizontal-range floor so a point-blank target still gets a steep arc
     * @param atmosphereTop Y above which a flight counts as outside the atmosphere
     * @param terminalTicks ticks-to-impact at or below which a flight is in its terminal phase
     */
    public record Params(double gravity, double riseHeight, double minRange, double atmosphereTop, int terminalTicks) {
        /**
         * With gravity 0.005, a 64-block floor range gives a flight time of sqrt(2*64/0.005),
         * which is exactly 160 ticks.
         */
        public static final Params DEFAULT = new Params(0.005, 24.0, 64.0, 400.0, 100);
    }

    private BallisticModel() {}

    /** Time of flight for the standard apex arc to cover horizontal distance {@code dh}. */
    public static double timeOfFlight(double dh, Params p) {
        // Flight time grows with sqrt(distance), so doubling the range gives about 1.41 times the
        // flight time; the minRange floor keeps a zero distance from giving zero time.
        return Math.sqrt(2.0 * Math.max(dh, p.minRange()) / p.gravity());
    }

    /**
     * Velocity that takes a missile from {@code start} to {@code aim} on the gravity-compensated
     * arc whose time of flight follows from the horizontal distance.
     */
    public static V3 requiredVelocity(V3 start, V3 aim, Params p) {
        V3 delta = aim.sub(start);
        double tof = timeOfFlight(delta.horizontalLength(), p);
        // The full delta, including its Y part, is divided by the flight time, so a difference in
        // height is spread evenly over the flight.
        V3 horizontal = delta.scale(1.0 / tof);
        // Adding g*t/2 upward cancels the g*t^2/2 that gravity takes off over t ticks, so the arc
        // ends exactly at aim.
        return horizontal.add(V3.UP.scale(0.5 * p.gravity() * tof));
    }

    /**
     * Velocity for a missile to reach {@code aim} <em>at time-of-flight {@code tof}</em>, with the
     * same gravity compensation as the fixed-TOF form.
     */
    public static V3 requiredVelocity(V3 start, V3 aim, double tof, double gravity) {
        // The floor keeps a zero or negative time from dividing by zero or flipping the direction.
        double t = Math.max(1e-6, tof);
        return aim.sub(start).scale(1.0 / t).add(V3.UP.scale(0.5 * gravity * t));
    }

    /** Position after {@code t} ticks from {@code start}. */
    public static V3 position(V3 start, V3 velocity, double t, double gravity) {
        return start.add(velocity.scale(t)).sub(V3.UP.scale(0.5 * gravity * t * t));
    }

    /** Velocity after {@code t} ticks (gravity bleeds the rise and re-accelerates the fall). */
    public static V3 velocity(V3 velocity, double t, double gravity) {
        return velocity.sub(V3.UP.scale(gravity * t));
    }

    /** Ticks until the arc reaches height {@code floor}; {@code 0} if it never does or already has. */
    public static double ticksToFloor(V3 start, V3 velocity, double floor, double gravity) {
        double dy = start.y() - floor;
        // A negative discriminant means the arc's apex stays below the floor.
        double disc = velocity.y() * velocity.y() + 2.0 * gravity * dy;
        if (disc < 0.0) return 0.0; // never reaches the floor
        // start + v t - 1/2 g t^2 = floor  ->  1/2 g t^2 - v t - dy = 0 ; take the later root.
        return Math.max(0.0, (velocity.y() + Math.sqrt(disc)) / gravity);
    }

    /** Apogee height of the arc launched from {@code start} with {@code velocity}. */
    public static double apogee(V3 start, V3 velocity, double gravity) {
        // A level or falling launch has its apex at the start.
        return velocity.y() <= 0.0 ? start.y() : start.y() + (velocity.y() * velocity.y()) / (2.0 * gravity);
    }
}
