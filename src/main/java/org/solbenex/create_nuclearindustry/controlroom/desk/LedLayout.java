package org.solbenex.create_nuclearindustry.controlroom.desk;

/**
 * How a LED display of {@code cells} adjacent LED modules lays out its readout along one line,
 * in block-local model units. Digits are packed toward the right edge of the digit area.
 */
public record LedLayout(
        float width, float height,
        int digits, float digitsRight, float digitsTop, float digitWidth, float digitHeight, float pitch,
        boolean label, float labelHeight,
        float unitRight, float unitTop, float unitHeight) {

    public static final float CELL = 8.0f;
    public static final float HEIGHT = 6.0f;
    /** Gap between the tube frame and the digits. */
    public static final float MARGIN = 0.5f;
    /** The most digits a readout shows. */
    public static final int MAX_DIGITS = 8;

    private static final float UNIT_WIDTH = 3.0f;
    /** Bounds of the digit pitch. */
    private static final float MIN_PITCH = 1.8f;
    private static final float MAX_PITCH =  2.6f;

    public static LedLayout of(int cells) {
        // Negative or zero cell counts are treated as one; for example, 2 cells give a width of 16
        // - 1 = 15.
        float width = Math.max(1, cells) * CELL - MARGIN * 2;
        if (cells <= 1) {
            // Single cell: four digits, no label, unit below the digits at the right.
            float digitWidth = width - MARGIN;
            // The single-cell digit area ends half a unit inside the frame, at 7 - 0.5 = 6.5.
            return new LedLayout(width, HEIGHT,
                    4, digitWidth, 0.6f, 1.05f, 1.6f + 1.0f, 1.5f,
                    false, 0,
                    digitWidth, 3.7f, 1.6f);
        }
        // Multi-cell: a label above, taller digits, room for the unit at the right edge.
        float digitHeight = 3.2f;
        // For example, 2 cells: 15 - 0.5 - 3 - 0.3 = 11.2, leaving room = 10.7.
        float digitsRight = width - MARGIN - UNIT_WIDTH - 0.3f;
        float room = digitsRight - MARGIN;
        // For example, 10.7 / 1.8 gives 5 digits; there are never fewer than 4 and never more than
        // MAX_DIGITS.
        int digits = Math.max(4, Math.min(MAX_DIGITS, (int) (room / MIN_PITCH)));
        // Few digits spread out, but never wider than MAX_PITCH.
        float pitch  = Math.min(MAX_PITCH, room / digits);
        return new LedLayout(width, HEIGHT,
                digits, digitsRight, 2.2f, digitHeight * 0.55f, digitHeight, pitch,
                true, 1.4f,
                width - MARGIN, 2.2f + digitHeight - 1.6f, 1.6f);
    }

    /** Left edge of digit {@code i} (0 = most significant), right-aligned packing. */
    public float digitLeft(int i) {
        // The last digit (i = digits - 1) ends at digitsRight; each digit sits at the right of its
        // pitch slot.
        return digitsRight - (digits - i) * pitch + (pitch - digitWidth);
    }
}
