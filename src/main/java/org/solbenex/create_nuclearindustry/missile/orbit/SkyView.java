package org.solbenex.create_nuclearindustry.missile.orbit;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.radar.RadarModel;

/**
 * The arithmetic behind seeing a satellite in the sky, kept free of any renderer.
 *
 * <p>Each satellite is treated as a point of light in the direction it sits in
 * from the viewer.</p>
 */
public final class SkyView {

    private SkyView() {}

    /** Height of a unit direction below which the horizon haze fades points out. */
    static final double HAZE = 0.12;

    /** Period of the solar panel glint. */
    static final double FLARE_PERIOD = 900.0;

    /** Exponent that narrows the glint to a short peak. */
    static final double FLARE_SHARPNESS = 60.0;

    /**
     * Whether a point at orbital altitude is above the local horizon.
     */
    public static boolean aboveHorizon(double earthRadius, V3 eye, V3 sat) {
        double dx = sat.x() - eye.x();
        double dz = sat.z() - eye.z();
        // Only horizontal distance is compared with the radar horizon; height enters through the
        // horizon function.
        double ground = Math.sqrt(dx * dx + dz * dz);
        return ground <= RadarModel.horizon(earthRadius, eye.y(), sat.y());
    }

    /** Unit direction from the eye to the satellite, lowered by the earth's curvature. */
    public static @Nullable V3 direction(double earthRadius, V3 eye, V3 sat) {
        if (!aboveHorizon(earthRadius, eye, sat)) return null;

        double dx = sat.x() - eye.x();
        double dz = sat.z() - eye.z();

        // The far side of the earth sits lower in the sky than you would guess.
        double ground2 = dx * dx + dz * dz;
        // Curvature drop approximated as d²/(2R): a ground distance of 1000 with R = 50000 lowers
        // the point by 10. A radius of zero or less turns curvature off.
        double drop = earthRadius > 0 ? ground2 / (2.0 * earthRadius) : 0.0;

        V3 d = new V3(dx, (sat.y() - eye.y()) - drop, dz);
        double len = d.length();
        // A satellite exactly at the eye gives a zero vector, so straight up is returned instead
        // of dividing by zero.
        return len < 1e-9 ? V3.UP : d.scale(1.0 / len);
    }

    /** 0 = daylight (nothing visible), 1 = a clear dark night, reduced by rain. */
    public static double skyDarkness(double starBrightness, double rain) {
        // Star brightness of 0.5 or more already counts as fully dark; both inputs are clamped to
        // 0..1.
        double dark = Math.max(0, Math.min(1, starBrightness * 2.0));
        return dark * (1.0 - Math.max(0, Math.min(1, rain)));
    }

    /** Horizon haze factor: 0 on the horizon, easing to 1 at {@link #HAZE}. */
    public static double haze(V3 direction) {
        double t = Math.max(0, Math.min(1, direction.y() / HAZE));
        return t * t * (3.0 - 2.0 * t); // smoothstep
    }

    /**
     * Periodic glint of the solar panels, phase-shifted by the seed.
     * Returns the multiple to raise the point's brightness by.
     */
    public static double flare(double time, int seed, boolean moving, double strength) {
        if (!moving) return 1.0;
        // Only the low 16 bits of the seed set the phase, spread over one full cycle.
        double phase = (seed & 0xFFFF) / 65535.0 * Math.PI * 2.0;
        // Negative halves of the sine are cut to 0, so the glint fires once per period of 900 time
        // units.
        double s = Math.max(0, Math.sin(time * Math.PI * 2.0 / FLARE_PERIOD + phase));
        return 1.0 + strength * Math.pow(s, FLARE_SHARPNESS);
    }
}
