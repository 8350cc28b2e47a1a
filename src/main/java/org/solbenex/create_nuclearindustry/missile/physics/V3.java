/*
 * Provides the vector arithmetic the flight maths uses: sums, differences, scaling, dot product,
 * lengths and normalising, with each operation returning a new vector.
 */
package org.solbenex.create_nuclearindustry.missile.physics;

/**
 * Immutable 3-vector of doubles for the flight maths. Blocks and ticks, like the rest of the package;
 * no MC dependency, so the physics stays unit-testable. {@code Flight.vec/v3} convert to and from MC's
 * {@code Vec3}.
 */
public record V3(double x, double y, double z) {

    public static final V3 ZERO = new V3(0, 0, 0);
    /**
     * RocketAttitude uses UP as the roll axis and as the upright body direction.
     */
    public static final V3 UP = new V3(0, 1, 0);

    public V3 add(V3 o) {
        return new V3(x + o.x, y + o.y, z + o.z);
    }

    public V3 sub(V3 o) {
        return new V3(x - o.x, y - o.y, z - o.z);
    }

    public V3 scale(double k) {
        return new V3(x * k, y * k, z * k);
    }

    public double dot(V3 o) {
        return x * o.x + y * o.y + z * o.z;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /** Length of the XZ part, the ground distance. */
    public double horizontalLength() {
        // For example, (3, 100, 4) gives 5, whatever y is.
        return Math.sqrt(x * x + z * z);
    }

    public double distance(V3 o) {
        return sub(o).length();
    }

    /** Unit vector of the same direction; the zero vector has none and gives NaN. */
    public V3 normalize() {
        // A zero length makes 1/length infinite, and 0 times infinity is NaN. Callers that may
        // hold a zero vector check the length first, as RocketAttitude.orientation does.
        return scale(1.0 / length());
    }
}
