package org.solbenex.create_nuclearindustry.missile.fx;

/**
 * Curvas puras de la capa de espectáculo: polvo de despegue, destello, calor de reentrada y
 * sacudida de cámara. Todas son funciones del tiempo o la distancia — sin estado, sin mundo.
 */
public final class FxCurves {
    // ---- Polvo ----------------------------------------------------------------------------

    /** Radio inicial del polvo. */
    public static final double DUST_START = 6.0;
    /** Radio final del polvo. */
    public static final double DUST_END = 24.0;
    /** Segundos que tarda el polvo en alcanzar su radio final. */
    public static final double DUST_SECONDS = 3.0;

    // ---- Sacudida -------------------------------------------------------------------------

    /** Distancia a partir de la cual la sacudida es nula. */
    public static final double SHAKE_REACH = 96.0;
    /** Altura sobre la cámara desde la que ya no se siente. */
    public static final double SHAKE_HEIGHT = 160.0;

    private FxCurves() {}

    /** {@code clamp01(v)} ∈ [0,1]. */
    public static double clamp01(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    /**
     * Interpolación de Hermite (0→1 con pendiente nula en los dos extremos).
     */
    public static double smoothstep(double edge0, double edge1, double v) {
        // Undefined when edge0 equals edge1: the division gives infinity or NaN, and clamp01 does
        // not clear NaN.
        double t = clamp01((v - edge0) / (edge1 - edge0));
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Radio del polvo tras {@code seconds} desde su aparición. Crece rápido y frena (salida
     * cúbica).
     */
    public static double dustRadius(double seconds) {
        double t = clamp01(seconds / DUST_SECONDS);
        // Cubic ease-out: at t=0.5 eased is 0.875, so at 1.5 s the radius is already 6+18·0.875 =
        // 21.75.
        double eased = 1.0 - Math.pow(1.0 - t, 3.0);
        return DUST_START + (DUST_END - DUST_START) * eased;
    }

    /**
     * Alfa del polvo (0–1): aparece en una fracción de segundo y se disipa lentamente.
     */
    public static double dustAlpha(double seconds) {
        // The cutoff at 4.8 s comes before fall reaches zero at 4.8 s, so both agree; fall is 0 at
        // seconds = 0.4+4.4.
        if (seconds < 0 || seconds > DUST_SECONDS * 1.6) {
            return 0.0;
        }
        double rise = clamp01(seconds / 0.25);
        // The fade starts at 0.4 s, after the 0.25 s rise has finished, so full alpha holds
        // briefly between them.
        double fall = 1.0 - clamp01((seconds - 0.4) / 4.4);
        return rise * fall * fall;
    }

    /** Intensidad del destello (0–1): máxima al inicio y nula a los {@code length} segundos. */
    public static double flash(double seconds, double length) {
        if (seconds < 0 || seconds > length) {
            return 0.0;
        }
        double t = seconds / length;
        // Both factors are 1 at t=0 and the square makes the value 0 at t=1. At t=0.5 it is
        // 0.25·e^-1.5 ≈ 0.056.
        return (1.0 - t) * (1.0 - t) * Math.exp(-3.0 * t);
    }

    // ---- Reentrada ------------------------------------------------------------------------

    /**
     * Profundidad relativa en la atmósfera en {@code y}: 1 al nivel del mar (63) y 0 en
     * {@code atmosphereTop}; lineal en la altura.
     */
    public static double airDepth(double y, double atmosphereTop) {
        double sea = 63.0;
        // The denominator is at least 1 so an atmosphereTop at or below sea level does not divide
        // by zero or flip sign.
        return clamp01((atmosphereTop - y) / Math.max(1.0, atmosphereTop - sea));
    }

    /** Calor 0–1 del morro en reentrada: rápido Y en aire lo bastante hondo. */
    public static double reentryHeat(double speed, double depth) {
        double fast = smoothstep(1.5, 7.0, speed);
        double air = smoothstep(0.0, 0.25, depth);
        return fast * air;
    }

    // ---- Cámara ---------------------------------------------------------------------------

    /**
     * Amplitud 0–1 de la sacudida para un cohete que está a {@code distance} bloques de la
     * cámara, {@code above} bloques por encima.
     */
    public static double shake(double distance, double above) {
        double near = 1.0 - clamp01(distance / SHAKE_REACH);
        double low = 1.0 - clamp01(above / SHAKE_HEIGHT);
        // Distance falls off in square and height linearly. At 48 blocks and ground level the
        // amplitude is 0.25.
        return near * near * low;
    }
}
