package org.solbenex.create_nuclearindustry.controlroom.desk;

/** Where a LED run is cut into pieces: pure, so the cut can be tested without a world behind it. */
public final class LedRows {
    private LedRows() {}

    /** Which stretch of a run a cell addresses.
     *  @param start index of the first cell
     *  @param length how many cells from there (at most one piece's width) */
    public record Span(int start, int length) {
        public boolean contains(int cell) {
            return cell >= start && cell < start + length;
        }
    }

    /** The piece holding {@code index} in a run of {@code runLength}, cut every {@code max} cells
     *  from the run's start. */
    public static Span pieceOf(int index, int runLength, int max) {
        // Rounds down to a multiple of max: for example, index 10 with max 8 gives 8.
        int start = index - index % max;
        // The last piece is shorter when the run length is not a multiple of max: for example, a
        // run of 12 gives length 4.
        return new Span(start, Math.min(max, runLength - start));
    }
}
