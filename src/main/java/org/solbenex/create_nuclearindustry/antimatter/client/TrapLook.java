package org.solbenex.create_nuclearindustry.antimatter.client;

import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;

/**
 * Pure (no-MC) derivation of how the trap's plasma cloud should <em>look</em> —
 * the data-driven half of the renderer. Given the filled fraction, field strength,
 * state and quench progress, it yields the cloud radius, light level, colour and
 * motion:
 *
 * <ul>
 *   <li><b>Pulse</b> — a slow, field-strength-dependent breathe of the cloud
 *       (a stronger field pulses faster and wider).</li>
 *   <li><b>Quench</b> — the cloud washes toward a hot red, swells, shakes and
 *       pulses fast and bright.</li>
 * </ul>
 *
 * <p>Kept separate from the GPU path.
 */
public record TrapLook(
        /** Cloud radius, with the breathing oscillation applied. */
        float radius,
        /** Cloud light level in {@code [0, 1]}. */
        float glow,
        /** Cloud colour; the tier tint while running, blended toward red during a quench. */
        float red, float green, float blue,
        /** Shake amplitude; non-zero only during a quench. */
        float shake,
        /** Rotation angle, advancing with time. */
        float spin,
        /** Vertical bob offset; larger for a smaller cloud. */
        float bob) {

    /** Hot-red shade blended in during a quench. */
    public static final int QUENCH_RED = 0xFF3A2A;

    /**
     * Looks for a given state.
     *
     * @param state    the trap state
     * @param fill     stored fill fraction
     * @param field    field strength in {@code [0, 1]}
     * @param quenchP  quench progress in {@code [0, 1]}
     * @param tierRgb  the tier's flat colour, used as the cloud's base tint
     * @param gameTime the level time, driving the pulse
     */
    public static TrapLook of(TrapState state, double fill,
                              float field, float quenchP, int tierRgb, double gameTime) {
        // Written as !(fill > 1e-6) so that NaN, zero and negative fills all give an invisible,
        // motionless cloud.
        if (!(fill > 1e-6)) return new TrapLook(0, 0, 0, 0, 0, 0, 0, 0);

        // Cube root makes the radius scale like the side of a volume: fill 0.125 gives 0.5. The
        // 0.12 floor keeps a nearly empty trap visible.
        float base = (float) Math.cbrt(Math.min(1, fill));
        base = Math.max(base, 0.12f);

        // --- Pulse: a breathe that is faster and wider for a stronger field.
        float f = Math.max(0f, Math.min(1f, field));
        // At full field the breathe runs at 0.34 rad per tick with a ±8% radius swing; at zero
        // field it is 0.12 rad and ±3%.
        float breathRate = 0.12f + 0.22f * f;
        float breathe = (float) Math.sin(gameTime * breathRate);
        float amp = 0.03f + 0.05f * f;
        float radius = base * (1f + amp * breathe);
        float glow = (0.45f + 0.55f * f) * (0.88f + 0.12f * breathe);
        float shake = 0f;

        float r = channel(tierRgb, 16), g = channel(tierRgb, 8), b = channel(tierRgb, 0);

        if (state == TrapState.LOW_POWER) {
            // Stuttering, starved cloud: flicker dim.
            float flick = noise((long) Math.floor(gameTime * 1.5)) < 0.3f ? 0.35f : 1.0f;
            glow *= flick * (0.85f + 0.15f * (float) Math.sin(gameTime * 2.3));
            // A dimmed step also swells the radius by 0.04 × 0.65 = 2.6%.
            radius *= 1f + 0.04f * (1f - flick);
        } else if (state == TrapState.QUENCHING) {
            float q = Math.max(0f, Math.min(1f, quenchP));
            // Blending starts at 55% red, not 0, so the colour jumps toward red as soon as the
            // quench begins and reaches 100% at q = 1.
            float blend = 0.55f + 0.45f * q;                       // base -> hot red
            // Fast, sharp oscillation plus a swelling cloud, brighter as the quench progresses.
            float spark = (float) Math.sin(gameTime * (0.8 + 1.6 * q));
            glow = Math.min(1f, 0.7f + 0.3f * spark * spark + 0.2f * q);
            // The +7 offset gives the swell noise a different sequence from the low-power flicker
            // at the same step.
            radius *= 1f + 0.15f * q + 0.06f * noise((long) Math.floor(gameTime * 3.0) + 7);
            shake = 0.06f + 0.18f * q;
            r += (channel(QUENCH_RED, 16) - r) * blend;
            g += (channel(QUENCH_RED, 8) - g) * blend;
            b += (channel(QUENCH_RED, 0) - b) * blend;
        }
        float spin = (float) (gameTime * (0.02 + 0.05 * f + (state == TrapState.QUENCHING ? 0.12 : 0.0)));
        float bob = (float) Math.sin(gameTime * 0.05) * (0.15f + 0.45f * (1f - base));
        // Glow is clamped only here; the low-power branch can otherwise go below its nominal
        // range.
        return new TrapLook(radius, Math.max(0f, Math.min(1f, glow)),
                r, g, b, shake, spin, bob);
    }

    private static float channel(int rgb, int shift) {
        // Extracts one 8-bit channel of a 0xRRGGBB value as a float in [0, 1].
        return ((rgb >> shift) & 0xFF) / 255f;
    }

    /** Deterministic hash noise in [0, 1) keyed by a discrete step (no per-call RNG state). */
    static float noise(long step) {
        // The multiply and xor-shift mixing spreads adjacent steps apart. The top 24 bits of the
        // hash, divided by 2^24, give a value in [0, 1) with float precision.
        long h = step * 0x9E3779B97F4A7C15L;
        h ^= (h >>> 31);
        h *= 0xBF58476D1CE4E5B9L;
        h ^= (h >>> 29);
        return (h >>> 40) / (float) (1 << 24);
    }
}
