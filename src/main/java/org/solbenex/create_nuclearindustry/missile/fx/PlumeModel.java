package org.solbenex.create_nuclearindustry.missile.fx;

/**
 * Modelo puro de la pluma: los diamantes de choque, la expansión de la columna de gases al
 * enrarecerse el aire y el núcleo del chorro. Sin Minecraft — el render solo consume los números.
 *
 * <p>Los diamantes dependen de la altura sobre el suelo y del acelerador.
 */
public final class PlumeModel {
    /** Altura sobre el suelo a partir de la cual no hay diamantes. */
    public static final double DIAMOND_HEIGHT = 120.0;

    /** Tope del factor de expansión de los gases. */
    public static final double MAX_EXPANSION = 5.0;

    /**
     * Altura base de la densidad: a nivel del mar vale 1.
     */
    static final double SEA_LEVEL = 63.0;

    /**
     * Geometría completa de la columna para un instante.
     */
    public record Plume(
            double length,        // longitud total de la envolvente, en bloques
            double exitRadius,    // radio en la tobera
            double endRadius,     // radio en el extremo, ya expandido
            double coreLength,    // alcance del núcleo desde la tobera
            double coreRadius,    // radio máximo del núcleo
            int diamonds,         // 0 = los gases salen en tubo liso
            double diamondSpacing, // separación entre diamantes, en bloques
            double diamondStrength, // fuerza de los diamantes 0…1
            double smoke,         // opacidad del humo
            double brightness) {} // luminosidad de las partículas 0…1

    private PlumeModel() {}

    /**
     * Densidad relativa del aire en {@code y} (0…1). Modelo exponencial con una escala de un
     * tercio del alto de la atmósfera (mínimo 16 bloques).
     */
    public static double airDensity(double y, double atmosphereTop) {
        // Below sea level h is 0, so density never goes over 1.
        double h = Math.max(0.0, y - SEA_LEVEL);
        // The 16-block floor stops the scale from collapsing to zero or going negative with a low
        // atmosphereTop.
        double scale = Math.max(16.0, (atmosphereTop - SEA_LEVEL) / 3.0);
        return Math.exp(-h / scale);
    }

    /**
     * Factor de expansión de los gases: 1 con densidad 1, hasta {@link #MAX_EXPANSION} en el
     * vacío.
     */
    public static double expansion(double density) {
        // The density floor 1/25 makes 1/√floor exactly MAX_EXPANSION, so the min only catches
        // rounding and zero density.
        double floor = 1.0 / (MAX_EXPANSION * MAX_EXPANSION);
        return Math.min(MAX_EXPANSION, 1.0 / Math.sqrt(Math.max(floor, density)));
    }

    /**
     * Fuerza de los diamantes [0,1] según la altura sobre el suelo: plena a ras de suelo y nula
     * desde {@link #DIAMOND_HEIGHT}.
     */
    public static double diamondStrength(double above) {
        if (above >= DIAMOND_HEIGHT) {
            return 0.0;
        }
        // A negative height counts as ground level, giving full strength.
        double t = 1.0 - Math.max(0.0, above) / DIAMOND_HEIGHT;
        return t * t * (3.0 - 2.0 * t); // smoothstep: suave en ambos extremos.
    }

    /**
     * Geometría por tamaño de la boquilla, altura y acelerador.
     *
     * <p>{@code nozzleRadius}: radio de la salida de gases. {@code above}: altura de la boquilla
     * sobre el suelo. {@code y}: altura absoluta. {@code throttle}: acelerador 0…1.
     */
    public static Plume of(boolean liquid, double nozzleRadius, double above,
            double y, double atmosphereTop, double throttle) {
        // Radius floor of 0.1 so the plume never has zero or negative size.
        double r = Math.max(0.1, nozzleRadius);
        double density = airDensity(y, atmosphereTop);
        double e = expansion(density);
        double k = Math.max(0.0, Math.min(1.0, throttle));

        // La longitud crece con la expansión y con el acelerador.
        double length = r * (liquid ? 26 : 34) * (1.0 + 0.45 * (e - 1.0)) * (0.4 + 0.6 * k);
        // El radio final crece con la expansión.
        double endRadius = r * (liquid ? 1.9 : 2.8) * Math.pow(e, 0.85);
        // El núcleo se acorta al bajar el acelerador.
        double coreLength = r * (liquid ? 8 : 6) * (0.5 + 0.5 * k);
        double coreRadius = r * (liquid ? 0.75 : 0.85);
        double strength = diamondStrength(above) * (liquid ? 1.0 : 0.6) * k;
        // Diamond count is all or nothing: below 0.01 strength it drops to 0 and the spacing is
        // then ignored.
        int diamonds = strength <= 0.01 ? 0 : liquid ? 5 : 4;
        double spacing = r * 2.6 * (1.0 + 0.3 * (e - 1.0));
        // El humo del propelente líquido es más tenue; en ambos crece con la densidad del aire.
        double smoke = (liquid ? 0.25 : 1.0) * (0.35 + 0.65 * Math.sqrt(density));
        // Brightness goes to 0 with throttle 0 even though smoke still shows.
        double brightness = k * (0.55 + 0.45 * Math.sqrt(density));

        return new Plume(length, r, endRadius, coreLength, coreRadius, diamonds, spacing, strength, smoke, brightness);
    }

    /**
     * Factor de parpadeo alrededor de 1 (±0,15): suma de tres senos desfasados por {@code seed}.
     */
    public static double flicker(double time, int seed) {
        // Golden-ratio step so consecutive seeds get phases spread far apart.
        double s = seed * 0.6180339887;
        // Tres frecuencias inconmensurables: sin periodo aparente.
        return 1.0 + 0.07 * Math.sin(time * 2.31 + s * 7.1)
                + 0.05 * Math.sin(time * 5.17 + s * 3.3)
                + 0.03 * Math.sin(time * 11.9 + s);
    }
}
