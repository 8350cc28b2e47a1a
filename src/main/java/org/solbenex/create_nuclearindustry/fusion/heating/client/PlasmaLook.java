package org.solbenex.create_nuclearindustry.fusion.heating.client;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;

/**
 * Plasma-look maths: combines the temperature colour with density- and temperature-driven brightness
 * and an instability flicker into the torus's two layer alphas, so a denser, hotter plasma glows
 * brighter while an unstable one dims and flickers.
 */
public record PlasmaLook(float red, float green, float blue, float coreAlpha, float haloAlpha) {

    /** Density at (or above) which the plasma is drawn at full brightness. */
    public static final double FULL_DENSITY = 0.80;
    /** Density floor kept visible so a thin plasma does not vanish. */
    public static final double MIN_DENSITY_LOOK = 0.15;
    /** Max fraction shaved off the intensity when instability is pegged (up to 60% dim). */
    public static final double MAX_FLICKER = 0.60;

    /**
     * The look for a plasma phase, or {@code null} when there is no plasma to draw.
     *
     * @param phase current phase
     * @param temperature temperature [K] — drives the colour and brightness
     * @param density the plasma density — drives the brightness
     * @param instability 0..100 — drives the flicker/dimming
     * @param time a time in ticks (game time + partial tick) driving the flicker waveform
     */
    @Nullable
    public static PlasmaLook of(TokamakPhase phase, double temperature, double density, double instability,
            double time) {
        // No plasma in this phase means nothing to draw; callers treat null as skip.
        if (phase == null || !phase.hasPlasma()) {
            return null;
        }
        float[] colour = PlasmaColor.of(temperature);
        double haloIntensity;
        double coreIntensity;
        if (phase == TokamakPhase.BREAKDOWN) {
            // Breakdown: tinted toward the breakdown colour and pulsing.
            colour = PlasmaColor.lerp(colour, PlasmaColor.BREAKDOWN, 0.85F);
            // Pulse swings between 0.55 and 1.0, so breakdown never fades out fully.
            double pulse = 0.55 + 0.45 * Math.abs(Math.sin(time * 0.9));
            coreIntensity = 0.75 * pulse;
            haloIntensity = 0.40 * pulse;
        } else {
            // Density scaled so 0.80 reaches full brightness, floored at 0.15; e.g. density 0.4
            // gives d = 0.5.
            double d = Math.max(MIN_DENSITY_LOOK, Math.min(1.0, density / FULL_DENSITY));
            // Temperature lifts brightness from 55% at 0 K to 100% at 3000 K and above.
            double tPart = 0.55 + 0.45 * clamp(temperature / 3000.0);
            // With d = 1 and tPart = 1 the core reaches 0.70 and the halo 0.28, keeping the halo
            // fainter.
            coreIntensity = (0.25 + 0.45 * d) * tPart;
            haloIntensity = (0.08 + 0.20 * d) * tPart;
        }
        double flicker = flicker(instability, time);
        float core = (float) clamp(coreIntensity * flicker);
        float halo = (float) clamp(haloIntensity * flicker);
        return new PlasmaLook(colour[0], colour[1], colour[2], core, halo);
    }

    /**
     * The instability flicker: a dim factor in 0..1 whose dip depth scales with {@code instability/100}
     * and whose waveform is a product of two sines plus a slow shimmer.
     */
    public static double flicker(double instability, double time) {
        // Instability clamped to 0..100 and mapped to at most 0.60 of dimming.
        double amount = Math.max(0, Math.min(100, instability)) / 100.0 * MAX_FLICKER;
        // Product of two sines at unrelated rates gives an irregular 0..1 dip pattern.
        double noise = 0.5 + 0.5 * Math.sin(time * 2.3) * Math.sin(time * 0.71 + 1.3);
        double shimmer = 0.03 * Math.sin(time * 0.37);
        // With no instability the factor stays near 0.97 ± 0.03; at 100 it can drop to about 0.37.
        return clamp(0.97 + shimmer - amount * noise);
    }

    private static double clamp(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }
}
