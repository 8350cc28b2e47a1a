package org.solbenex.create_nuclearindustry.explosive.blast;

/**
 * The colour and tempo of a detonation's effects, per {@link DetonationStyle} - everything the
 * explosion <em>shows</em> that is not the ground ({@link CraterShape}). Picked per style by
 * {@link #of}.
 *
 * <p>Times are in seconds.
 */
public record ExplosionPalette(
    // The fireball: how long it lasts, its size, and how its colour shifts as it burns.
    double fireballSeconds,
    double fireballScale,
    float fireGreenEnd,
    float fireBlueStart,
    float fireBlueEnd,
    float coreBlueStart,
    float coreBlueEnd,

    // The cloud: how fast it cools, and the colours it cools between.
    double heatTau,
    Rgb hotSmoke,
    Rgb coolSmoke,
    Rgb dust,
    double smokeAlpha,
    /** Heat past this and a puff glows. */
    double glowThreshold,
    /** Ceiling on the cloud's top height. */
    double topHeightCap,
    /** Ceiling on the cap's radius. */
    double capRadiusCap,

    // The flash at detonation.
    Rgb flash,
    double flashFade,

    // The glow around the fireball.
    Rgb glow,
    double glowAlpha,
    double glowFade,

    // Ground fog tint and its strongest opacity.
    Rgb fog,
    double fogMax,

    // The shock wave's colour, and the condensation domes' opacity and count.
    Rgb shock,
    double condensationAlpha,
    int condensationDomes
) {
    /**
     * Fission has no cap-radius ceiling (infinite) and a 360-block top-height ceiling.
     */
    public static final ExplosionPalette FISSION = new ExplosionPalette(
        4.0, 1.0,
        0.55f, 0.95f, 0.15f,
        0.9f, 0.4f,
        6.0,
        new Rgb(1.0f, 0.50f, 0.18f),
        new Rgb(0.52f, 0.47f, 0.43f),
        new Rgb(0.62f, 0.56f, 0.48f),
        1.0, 0.35,
        360.0, Double.POSITIVE_INFINITY,
        new Rgb(1.0f, 0.98f, 0.92f), 0.45,
        new Rgb(1.0f, 0.60f, 0.30f), 0.14, 25.0,
        new Rgb(1.0f, 0.55f, 0.25f),
        0.5,
        new Rgb(0.78f, 0.72f, 0.62f), 0.18,
        1
    );

    /** A longer-lived, larger fireball and a hotter, darker, taller cap than fission. */
    public static final ExplosionPalette THERMONUCLEAR = new ExplosionPalette(
        7.0, 1.35,
        0.4f, 1.0f, 0.05f,
        1.0f, 0.75f,
        9.0,
        new Rgb(1.0f, 0.33f, 0.07f),
        new Rgb(0.15f, 0.13f, 0.12f),
        new Rgb(0.3f, 0.27f, 0.24f),
        1.1, 0.30,
        560.0, 320.0,
        new Rgb(1.0f, 1.0f, 1.0f), 0.8,
        new Rgb(1.0f, 0.42f, 0.15f), 0.22, 40.0,
        new Rgb(0.85f, 0.30f, 0.12f),
        0.6,
        new Rgb(0.45f, 0.40f, 0.36f), 0.28,
        2
    );

    /**
     * A brief, pale green-white flash that burns out far faster than fission's, with no smoke
     * and no condensation domes.
     */
    public static final ExplosionPalette ANTIMATTER = new ExplosionPalette(
        0.6, 0.6,
        1.0f, 0.9f, 0.75f,
        1.0f, 0.9f,
        0.4,
        new Rgb(0.75f, 1.0f, 0.82f),
        new Rgb(0.55f, 0.95f, 0.85f),
        new Rgb(0.55f, 0.95f, 0.85f),
        0.0, 0.35,
        360.0, Double.POSITIVE_INFINITY,
        new Rgb(0.92f, 1.0f, 0.94f), 0.25,
        new Rgb(0.45f, 1.0f, 0.65f), 0.12, 0.6,
        new Rgb(0.5f, 1.0f, 0.75f),
        0.15,
        new Rgb(0.6f, 1.0f, 0.9f), 0.0,
        0
    );

    public static ExplosionPalette of(DetonationStyle style) {
        return switch (style) {
            case THERMONUCLEAR -> THERMONUCLEAR;
            case ANTIMATTER -> ANTIMATTER;
            // DIRTY has no palette of its own and looks like fission.
            default -> FISSION;
        };
    }

    /** A 0-1 RGB colour. */
    public record Rgb(float red, float green, float blue) {
        public double luminance() {
            // Relative luminance weights for linear RGB; the weights sum to 1.
            return 0.2126 * red + 0.7152 * green + 0.0722 * blue;
        }

        /**
         * t is not clamped; values outside 0..1 extrapolate past either colour.
         */
        public Rgb lerp(Rgb o, double t) {
            return new Rgb(
                (float) (red + (o.red - red) * t),
                (float) (green + (o.green - green) * t),
                (float) (blue + (o.blue - blue) * t)
            );
        }
    }
}
