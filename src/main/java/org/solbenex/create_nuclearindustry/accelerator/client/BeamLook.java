package org.solbenex.create_nuclearindustry.accelerator.client;

/** The beam's look at a given sample, as data. */
public record BeamLook(float red, float green, float blue, float alpha) {

    private static final float[] LOW = {0.25f, 0.55f, 1.0f};
    private static final float[] MID = {0.7f, 0.4f, 1.0f};
    private static final float[] HIGH = {1.0f, 0.97f, 1.0f};

    /**
     * Colour goes from blue through violet to near-white as energy climbs on a
     * log axis. Alpha rises with current; heavy loss makes it flicker.
     */
    public static BeamLook of(double energyMev, double current, double lossFraction, double time) {
        // Position on the colour axis, 0..2. 10 MeV or less gives 0 (LOW), 1000 MeV gives 1 (MID),
        // 100000 MeV and up gives 2 (HIGH).
        double x = Math.max(0.0, Math.min(2.0,
                (Math.log10(Math.max(1.0, energyMev)) - 1.0) / 2.0));
        float[] from = x < 1.0 ? LOW : MID;
        float[] to = x < 1.0 ? MID : HIGH;
        float t = (float) (x < 1.0 ? x : x - 1.0);
        // A current of 9 gives 0.45, and the value is capped at 0.9. Zero current is forced to 0,
        // which the renderer skips.
        float alpha = (float) Math.max(0.0, Math.min(0.9, 0.25 + 0.2 * Math.log10(1.0 + Math.max(0.0, current))));
        if (current <= 0.0) {
            alpha = 0.0f;
        } else if (lossFraction > 0.25) {
            // Heavy loss scales alpha between 0.5 and 1.0.
            alpha *= (float) (0.75 + 0.25 * Math.sin(time * 1.7));
        }
        return new BeamLook(
                from[0] + (to[0] - from[0]) * t,
                from[1] + (to[1] - from[1]) * t,
                from[2] + (to[2] - from[2]) * t,
                alpha);
    }
}
