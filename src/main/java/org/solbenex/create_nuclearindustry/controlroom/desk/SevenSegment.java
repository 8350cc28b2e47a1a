package org.solbenex.create_nuclearindustry.controlroom.desk;

/**
 * Drawn seven-segment glyphs for the LED display modules — one place that turns a character into
 * the lit segments.
 *
 * <p>A glyph is a bitmask of which of the seven segments are lit, using the conventional lettering:
 *
 * <pre>
 *    AAA
 *   F   B
 *    GGG
 *   E   C
 *    DDD
 * </pre>
 *
 * This file knows no blocks, models, render types, or items — just the glyph shapes.
 */
public final class SevenSegment {

    public static final int A = 1;
    public static final int B = 1 << 1;
    public static final int C = 1 << 2;
    public static final int D = 1 << 3;
    public static final int E = 1 << 4;
    public static final int F = 1 << 5;
    public static final int G = 1 << 6;

    /** Every segment lit — the figure eight. */
    public static final int ALL = A | B | C | D | E | F | G;

    private SevenSegment() {}

    /**
     * The segment mask for {@code c}: digits {@code 0}–{@code 9}, the letters {@code H}, {@code r},
     * {@code E}, {@code L}, {@code O}, {@code o}, and {@code -}. Any other character lights nothing.
     */
    public static int mask(char c) {
        if (c >= '0' && c <= '9') {
            // The range check above keeps the index within 0..9.
            return DIGITS[c - '0'];
        }
        return switch (c) {
            case 'H' -> B | C | E | F | G;     // tall sides, no top/bottom
            case 'L' -> D | E | F;
            // Capital O shares the zero glyph, so the two look the same on the display.
            case 'O' -> DIGITS[0];
            case 'o' -> C | D | E | G;
            // Lowercase r lights only E and G, so the letter string "Err" can be shown.
            case 'r' -> E | G;
            case 'E' -> A | D | E | F | G;
            case '-' -> G;
            default -> 0;                      // blank
        };
    }

    /** Whether the given mask lights the given segment. */
    public static boolean lit(int mask, int segment) {
        // Segment is expected to be one bit; with a combined mask this is true if any of those
        // bits is lit.
        return (mask & segment) != 0;
    }

    // Indexed by the digit's value.
    private static final int[] DIGITS = {
            A | B | C | D | E | F,      // 0
            B | C,                      // 1
            A | B | D | E | G,          // 2
            A | B | C | D | G,          // 3
            B | C | F | G,              // 4
            A | C | D | F | G,          // 5
            A | C | D | E | F | G,      // 6
            A | B | C,                  // 7
            ALL,                        // 8
            A | B | C | D | F | G       // 9
    };
}
