package org.solbenex.create_nuclearindustry.civildefense.siren;

/**
 * The siren's pitch as a pure function of the clock, with no per-instance state, so sirens sharing a clock
 * stay in sync.
 *
 * <p>One shape — rise to the crest, then fall — stretched over the requested period: a slow
 * {@link #ALERT_PERIOD alert} wail or a quick {@link #ATTACK_PERIOD attack} warble.
 */
public final class SirenTone {
    public static final float LOW_PITCH = 0.55f;
    public static final float HIGH_PITCH = 1.30f;
    /** Wail period in ticks when there is no inbound threat (8 s). */
    public static final int ALERT_PERIOD = 8 * 20;
    /** Wail period in ticks over an inbound threat (3 s). */
    public static final int ATTACK_PERIOD = 3 * 20;

    private static final double CREST = 0.6; // fraction of the period spent rising to the crest

    private SirenTone() {}

    /** Pitch for a wail holding {@code period} ticks end-to-end, at clock position {@code ticks}. */
    public static float wail(double ticks, int period) {
        // The double modulo keeps the phase in [0, 1) for negative ticks too, e.g. ticks -10 with
        // period 60 gives 50/60.
        double phase = (((ticks % period) + period) % period) / period;
        double shape;
        if (phase < CREST) {
            double rise = phase / CREST;
            // At the crest (phase 0.6) both halves give shape 1, so the pitch is continuous at
            // HIGH_PITCH.
            shape = 1.0 - (1.0 - rise) * (1.0 - rise); // fast swell, smooth settle at the crest
        } else {
            double fall = (phase - CREST) / (1.0 - CREST);
            // At phase 1 the shape is 0 again, which meets the next cycle's start at LOW_PITCH.
            shape = 1.0 - fall * fall;
        }
        return (float) (LOW_PITCH + (HIGH_PITCH - LOW_PITCH) * shape);
    }

    /** Pitch for a crank whirring at {@code speed} RPM — turn it over and the voice climbs. */
    public static float crank(double speed) {
        // Speeds past 256 are clamped, so HIGH_PITCH is the ceiling.
        double t = Math.min(1.0, Math.abs(speed) / 256.0); // 256 rpm = the whole register
        // The square root gives, e.g., 64 rpm → t 0.25 → 0.55 + 0.75 × 0.5 = 0.925, halfway up the
        // range at a quarter of the speed.
        return (float) (LOW_PITCH + (HIGH_PITCH - LOW_PITCH) * Math.sqrt(t)); // early turn: immediate response
    }
}
