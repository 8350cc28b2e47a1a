package org.solbenex.create_nuclearindustry.antimatter.client;

import org.solbenex.create_nuclearindustry.accelerator.physics.TrapTier;

/**
 * Per-tier geometry the renderer needs to place the cloud and draw the shell:
 * the chamber centre, the cloud height, the maximum cloud radius and the y-ranges
 * of the wall bands and glass window.
 */
record TrapShape(
        float cx, float cz,            // chamber centre
        float cloudY,                  // the y the cloud sits at
        float maxRadius,               // largest cloud radius
        float bandHalf,                // half the wall-band height in y
        float[] bandLow,               // [lowerWallTop, lowerGlassTop]
        float[] bandHigh,              // [upperGlassBottom, upperWallBottom]
        float glassLow, float glassHigh // glass window y-offsets
) {

    /**
     * Component order: cx, cz, cloudY, maxRadius, bandHalf, bandLow, bandHigh, glassLow,
     * glassHigh. The band pairs sit just outside the glass range, for example 3.25 is below 4 and
     * 12.75 is above 12.
     */
    static final TrapShape SMALL = new TrapShape(
            8, 8, 8, 4.0f, 6.5f,
            new float[]{2.5f, 3.25f}, new float[]{12.75f, 13.5f}, 4f, 12f);

    static final TrapShape MEDIUM = new TrapShape(
            8, 8, 16, 3.4f, 6.0f,
            new float[]{4.5f, 5.25f}, new float[]{26.75f, 27.5f}, 6f, 26f);

    /**
     * Large centres sit at 16, not 8.
     */
    static final TrapShape LARGE = new TrapShape(
            16, 16, 24, 9.0f, 13.5f,
            new float[]{10f, 11f}, new float[]{37f, 38f}, 12f, 36f);

    /**
     * The exhaustive switch forces a new TrapTier constant to get its own shape here.
     */
    static TrapShape of(TrapTier tier) {
        return switch (tier) {
            case SMALL -> SMALL;
            case MEDIUM -> MEDIUM;
            case LARGE -> LARGE;
        };
    }
}
