package org.solbenex.create_nuclearindustry.controlroom.client;

/**
 * The row layout of a chart's legend.
 *
 * <p>Up to two entries share one row, one left-aligned and one right-aligned.
 * Three entries go in three columns when each column gets at least
 * {@link #MIN_SLOT} px; otherwise the third entry takes a second row.
 */
public final class GraphLegend {

    /** A row's height. */
    public static final int LINE = 10;
    /** The narrowest a legend column tolerates before rows take over (px). */
    public static final float MIN_SLOT = 24f;

    /** One series' spot: its x, its row and how wide a name may be. */
    public record Slot(float x, int row, float room, boolean right) {
    }

    /** The arrangement the series share; {@link #slots()} index is the series. */
    public record Layout(Slot[] slots, int rows) {
        /** The legend's height in px. */
        public float height() {
            // The extra pixel leaves a gap below the last row: two rows give 21 px.
            return rows * LINE + 1;
        }
    }

    private GraphLegend() {
    }

    /** Places the legend entries across {@code width} px starting at {@code x}. */
    public static Layout layout(float x, float width, int entries) {
        // Two columns each get half the width less 2 px, leaving a 4 px gap between them.
        float columns = width / 2f - 2f;
        Slot left = new Slot(x, 0, columns, false);
        Slot right = new Slot(x + width, 0, columns, true);
        // Fewer than three entries always gets both slots, so a caller with one entry uses only
        // slots[0].
        if (entries < 3) return new Layout(new Slot[]{left, right}, 1);
        // Three columns share the width less two 2 px gaps; 100 px gives 32 px each.
        float third = (width - 4f) / 3f;
        // Below 76 px of width the third is under MIN_SLOT and the layout switches to two rows.
        if (third >= MIN_SLOT) {
            Slot[] slots = new Slot[3];
            for (int i = 0; i < 3; i++) {
                slots[i] = new Slot(x + i * (third + 2f), 0, third, false);
            }
            return new Layout(slots, 1);
        }
        // The third entry drops to its own row with the full width for room.
        return new Layout(new Slot[]{left, right, new Slot(x, 1, width, false)}, 2);
    }
}
