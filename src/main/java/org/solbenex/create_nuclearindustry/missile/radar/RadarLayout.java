package org.solbenex.create_nuclearindustry.missile.radar;

import java.util.List;

/**
 * The radar screen layout, as one coordinate table.
 */
public final class RadarLayout {

    private RadarLayout() {}

    /** The screen's own size. */
    public static final int WIDTH = 384, HEIGHT = 256;

    /** A named rectangle on the screen. */
    public record Rect(String name, int x, int y, int w, int h) {
        /**
         * Right and bottom are exclusive edges, matching contains and overlaps.
         */
        public int right() { return x + w; }
        public int bottom() { return y + h; }
        public boolean contains(double px, double py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
        public boolean overlaps(Rect o) {
            // Rects that only share an edge do not count as overlapping.
            return x < o.right() && o.x < right() && y < o.bottom() && o.y < bottom();
        }
    }

    public static final Rect TITLE = new Rect("title", 6, 4, 372, 13);

    /** The plot face: square, so range rings are circles, not ovals. */
    public static final Rect PPI = new Rect("ppi", 6, 20, 212, 212);
    /**
     * Centre is the middle of PPI: 6 + 212/2 = 112, 20 + 212/2 = 126. The radius leaves room
     * inside the 106 half-width for the bezel.
     */
    public static final int PPI_CX = 112, PPI_CY = 126, PPI_RADIUS = 99;

    // Radius of the bezel ring around the plot.
    public static final int BEZEL = 105;

    public static final Rect ZOOM_OUT = new Rect("zoom_out", 6, 236, 15, 15);
    public static final Rect ZOOM_IN = new Rect("zoom_in", 23, 236, 15, 15);
    public static final Rect RANGE = new Rect("range", 40, 236, 64, 15);
    public static final Rect CENTRE = new Rect("centre", 106, 236, 30, 15);
    public static final Rect ZONE = new Rect("zone", 138, 236, 80, 15);

    /** Track table to the right of the plot. */
    public static final Rect TABLE = new Rect("table", 224, 20, 154, 92);
    /** Header row of the table, data rows start below it. */
    public static final int HEADER = 11;
    /**
     * With HEADER 11 and 8 rows of 10, rows end at 91, inside the 92-high table.
     */
    public static final int ROW = 10;
    /** Rows the table can show. */
    public static final int TABLE_ROWS = 8;

    /** Detail panel below the table. */
    public static final Rect DETAIL = new Rect("detail", 224, 116, 154, 62);

    /** Missile profile panel. */
    public static final Rect PROFILE = new Rect("profile", 224, 182, 154, 50);

    /** Bottom row: code field, range filter, acknowledge. */
    public static final Rect CODE = new Rect("code", 224, 236, 44, 15);
    /**
     * Bottom buttons sit two pixels apart: 224+44+2 = 270, 270+50+2 = 322, and ACK ends at 378.
     */
    public static final Rect FILTER = new Rect("filter", 270, 236, 50, 15);
    public static final Rect ACK = new Rect("ack", 322, 236, 56, 15);

    /** Every rect on the screen. */
    public static final List<Rect> ALL = List.of(TITLE, PPI, ZOOM_OUT, ZOOM_IN, RANGE, CENTRE, ZONE, TABLE,
            DETAIL, PROFILE, CODE, FILTER, ACK);

    // Column x offsets inside the table.
    public static final int COL_NAME = 3, COL_PHASE = 42, COL_RANGE = 70, COL_ETA = 108, COL_FLAG = 144;
}
