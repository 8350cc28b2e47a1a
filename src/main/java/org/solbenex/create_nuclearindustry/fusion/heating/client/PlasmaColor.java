package org.solbenex.create_nuclearindustry.fusion.heating.client;

/**
 * Maps Tokamak plasma temperature to a plasma colour: red/orange when cool, orange/white at mid
 * temperatures, white when hot, and lavender/violet from {@value #DANGER_TEMPERATURE} K upwards. The
 * ramp is piecewise-linear so the plasma glides through the colours rather than stepping between them.
 *
 * <p>Pure colour maths; brightness is handled by {@link PlasmaLook}.
 */
public final class PlasmaColor {

    /** Temperature [K] at which the colour ramp tops out. */
    public static final double MAX_TEMPERATURE = 6000.0;
    /** Temperature [K] from which the plasma is drawn in the superhot colours. */
    public static final double DANGER_TEMPERATURE = 5000.0;

    /** Magenta tint for the breakdown phase. */
    public static final float[] BREAKDOWN = {1.00F, 0.30F, 0.85F};

    /**
     * STOPS and COLORS are parallel arrays: STOPS[i] is the temperature at which COLORS[i] is
     * reached exactly, so both must keep the same length and STOPS must stay ascending.
     */
    private static final double[] STOPS = {20.0, 800.0, 1800.0, 3000.0, 4200.0, 5000.0, 6000.0};
    private static final float[][] COLORS = {
            {0.45F, 0.08F, 0.04F}, // cool — dim crimson
            {0.85F, 0.22F, 0.06F}, // warming — red-orange
            {1.00F, 0.52F, 0.14F}, // warm — orange
            {1.00F, 0.86F, 0.62F}, // hot — orange-white
            {0.96F, 0.95F, 1.00F}, // very hot — white
            {0.78F, 0.52F, 1.00F}, // superhot — lavender
            {0.62F, 0.26F, 1.00F}  // extreme — violet
    };

    private PlasmaColor() {}

    /**
     * The plasma {@code {r, g, b}} (each 0..1) for a temperature in Kelvin.
     *
     * @param temperature the temperature [K]; clamped to the colour ramp's range
     */
    public static float[] of(double temperature) {
        // Written as a negated greater-than so NaN also lands here and yields the coolest colour
        // instead of falling through the loop.
        if (!(temperature > STOPS[0])) {
            // Cloned so callers can mutate the result without corrupting the shared table.
            return COLORS[0].clone();
        }
        for (int i = 1; i < STOPS.length; i++) {
            if (temperature <= STOPS[i]) {
                // Fraction across the current segment, e.g. 1300 K between 800 and 1800 gives t =
                // 0.5, halfway from red-orange to orange.
                float t = (float) ((temperature - STOPS[i - 1]) / (STOPS[i] - STOPS[i - 1]));
                return lerp(COLORS[i - 1], COLORS[i], t);
            }
        }
        // Above the last stop (6000 K) the ramp holds at violet.
        return COLORS[COLORS.length - 1].clone();
    }

    /** Linear blend of two rgb triples; {@code t} clamped to 0..1. */
    static float[] lerp(float[] a, float[] b, float t) {
        // Clamped so callers may pass an unchecked blend factor without overshooting either
        // colour.
        float s = Math.max(0F, Math.min(1F, t));
        return new float[]{
                a[0] + (b[0] - a[0]) * s,
                a[1] + (b[1] - a[1]) * s,
                a[2] + (b[2] - a[2]) * s};
    }
}
