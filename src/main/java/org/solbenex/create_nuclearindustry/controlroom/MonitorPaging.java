package org.solbenex.create_nuclearindustry.controlroom;

/**
 * Screen geometry for the monitor's paging: how many readings fit a page, and where the rows and
 * the chart land.
 *
 * <p>Everything is expressed in a "unit" derived from the screen size, so the views share one
 * coordinate system and one fit rule at every face size.
 */
public final class MonitorPaging {

    /** Screen pixels per block of face. */
    public static final int BLOCK = 80;

    /** Pixels taken off a face's total size (the bezel inset). */
    public static final int INSET = 10;

    // --- Process Computer row geometry, in monitor px at unit scale ---
    public static final float PC_ROW = 10f;
    public static final float PC_MIN_ROW_SCALE = 0.8f;
    /** Body width per unit of row scale; only wider bodies let rows grow past scale 1. */
    public static final float PC_FULL_ROW = 200f;

    // --- Mimic Board tile geometry: tile size at scale 1, and the smallest planned tile scale ---
    public static final float MB_TILE_W = 64f;
    public static final float MB_TILE_H = 30f;
    public static final float MB_MIN_TILE = 0.8f;
    /** Strip-paged rows: the strip height and the gap between strips, at unit scale. */
    public static final float MB_STRIP_H = 11f;
    public static final float MB_STRIP_GAP = 2f;

    private MonitorPaging() {}

    /** A face of {@code blocks} blocks → the face's pixel size. */
    public static float size(int blocks) {
        // For example, 2 blocks gives 2·80 − 10 = 150 px.
        return blocks * BLOCK - INSET;
    }

    /**
     * The screen's unit scale: {@code min(w/230, h/150)} clamped to 1..3.
     */
    public static float screenScale(float w, float h) {
        // 230×150 is the face size at unit scale 1; the clamp keeps faces smaller than that at
        // scale 1 and caps large faces at 3.
        return clamp(Math.min(w / 230f, h / 150f), 1f, 3f);
    }

    /** The split for one view (LIST/CHART force it, BOTH picks by aspect, AUTO by page and size). */
    public static Split split(MonitorLayout layout, float w, float h, boolean lastPage) {
        return switch (layout) {
            case LIST -> Split.ROWS;
            case CHART -> Split.GRAPH;
            // Ties go side by side, so a square face uses SIDE.
            case BOTH -> w >= h ? Split.SIDE : Split.STACK;
            // The last page is the chart; other pages go side by side only on a large enough face.
            default -> lastPage ? Split.GRAPH
                    : (w >= 160f && h >= 100f ? Split.SIDE : Split.ROWS);
        };
    }

    /** How a screen's body splits between readings and graph. */
    public enum Split { ROWS, GRAPH, SIDE, STACK }

    /** A pixel box from {@code x0,y0} to {@code x1,y1}. */
    public record Box(float x0, float y0, float x1, float y1) {
        public float width() {
            return x1 - x0;
        }

        public float height() {
            return y1 - y0;
        }
    }

    /** The part boxes a screen hands out from a body rect (a null box is not shown). */
    public record Boxes(Box rows, Box graph) {}

    /**
     * Cuts a body rect into the part boxes of a split. Side-by-side splits the width at the middle;
     * stacked splits the height at the middle.
     */
    public static Boxes boxes(Split split, float w, float top, float bottom, float margin, float gap) {
        return switch (split) {
            case ROWS -> new Boxes(new Box(margin, top, w - margin, bottom), null);
            case GRAPH -> new Boxes(null, new Box(margin, top, w - margin, bottom));
            case SIDE -> new Boxes(
                    new Box(margin, top, w * 0.50f - gap, bottom),
                    new Box(w * 0.50f + gap, top, w - margin, bottom));
            case STACK -> {
                // The gap is taken from both halves around the midpoint, so the two boxes sit
                // 2·gap apart.
                float mid = top + (bottom - top) * 0.5f;
                yield new Boxes(
                        new Box(margin, top, w - margin, mid - gap),
                        new Box(margin, mid + gap, w - margin, bottom));
            }
        };
    }

    // ============================================================================================
    // PROCESS COMPUTER geometry — chrome strips at fixed monitor-px, body below.
    // ============================================================================================

    /** The Process Computer's chrome strips, converted from fixed monitor-px to screen px, plus the
     *  body rect between them. */
    public record PcChrome(float u, float header, float footer, float bodyTop, float bodyBottom) {}

    public static PcChrome pcChrome(float w, float h) {
        float u = screenScale(w, h);
        float header = 11 * u;
        // The footer strip shows only on a tall enough face.
        float footer = h >= 110 * u ? 10 * u : 0f;
        float bodyTop = 13 * u; // the 11 px header strip plus a 2 monitor-px gap
        // The body ends one unit above the footer, or two units above the face's bottom edge when
        // the footer is hidden.
        return new PcChrome(u, header, footer, bodyTop, h - footer - (footer > 0 ? u : 2 * u));
    }

    /** The chrome's inset body panel, converted to screen px (border + content padding kept). */
    public static Box pcPanelInner(Box panel, float u) {
        // The border is never thinner than 1 px, so small unit scales still draw it.
        float b = Math.max(1f, 0.75f * u);
        return new Box(panel.x0() + b + 2 * u, panel.y0() + 10 * u,
                panel.x1() - b - 2 * u, panel.y1() - b - u);
    }

    /**
     * The Process Computer's row flow: the scale that fits all rows of {@value #PC_ROW}px into the
     * height, capped by {@code max(1, width / PC_FULL_ROW)} and clamped to
     * {@link #PC_MIN_ROW_SCALE}..u.
     *
     * @param scale   glyph scale for a {@value #PC_ROW}px row
     * @param perPage readings one page holds at that scale (at least 1)
     */
    public record PcRows(float scale, int perPage) {}

    public static PcRows pcRows(float width, float height, int rows, float u) {
        // With no rows, the unit scale and one reading per page still give callers a positive
        // divisor.
        if (rows <= 0) return new PcRows(u, 1);
        float atWidth = Math.max(1f, width / PC_FULL_ROW);
        // The height fit is clamped last, so the minimum scale wins over fitting all rows. Rows
        // that do not fit at 0.8 then spill onto further pages, by way of perPage.
        float scale = clamp(Math.min(height / (rows * PC_ROW), atWidth), PC_MIN_ROW_SCALE, u);
        // The 1e-4 nudge keeps a height that is an exact multiple of the row from flooring one
        // short after float rounding. For example, height 50 at scale 1 gives 5 rows, not 4.
        return new PcRows(scale, Math.max(1, (int) (height / (PC_ROW * scale) + 1e-4f)));
    }

    // ============================================================================================
    // MIMIC BOARD geometry
    // ============================================================================================

    /** The Mimic Board's chrome: the header line and the body margin in screen px. */
    public record MbChrome(float u, float header, float margin) {}

    public static MbChrome mbChrome(float w, float h) {
        float u = screenScale(w, h);
        return new MbChrome(u, 17 * u, 3 * u);
    }

    /**
     * The Mimic Board's page flow: the grid with the largest tile scale (at most 3) that holds all
     * items at no less than {@link #MB_MIN_TILE}; if none does, as many tiles per page as fit at
     * that minimum scale.
     *
     * <p>When that page holds fewer than {@code min(count, 4)} items, the content falls to STRIP
     * paging instead: strips at the unit scale, two columns when the width allows, one otherwise.
     */
    public record MbRows(boolean strips, int columns, int rows, float scale, int perPage) {}

    public static MbRows mbRows(int count, float width, float height, float unitScale) {
        // Zero or negative counts are planned as one item, so the grid search always has a column
        // count to try.
        int n = Math.max(1, count);
        float gap = 3 * unitScale;
        // Planned grid: every column count is tried, the largest tile scale that keeps all items
        // at or above the minimum wins.
        int bestCols = 0;
        int bestRows = 0;
        float bestScale = -1f;
        for (int cols = 1; cols <= n; cols++) {
            int r = (n + cols - 1) / cols;
            float tileW = (width - (cols - 1) * gap) / cols;
            float tileH = (height - (r - 1) * gap) / r;
            float s = Math.min(Math.min(tileW / MB_TILE_W, tileH / MB_TILE_H), 3f);
            // The negated form also skips a NaN scale; the 1e-6 margin means a later column count
            // must beat the best by more than rounding, so equal scales keep the first,
            // narrower-column grid.
            if (!(s >= MB_MIN_TILE && s > bestScale + 1e-6f)) continue; // ties keep fewer columns
            bestScale = s;
            bestCols = cols;
            bestRows = r;
        }
        // When no grid holds every item, paging uses the capacity at the minimum tile scale.
        int perPage;
        // bestScale stays -1 only when no column count reached the minimum tile scale, so any
        // positive value means one page holds every item.
        if (bestScale > 0f) {
            perPage = n;
        } else {
            // Columns that fit at the minimum tile size: n tiles need n*tile + (n-1)*gap, so
            // adding one gap to the width turns the fit into a plain division. For example, width
            // 200 and gap 3 gives 203 / 54.2, which is 3 columns.
            bestCols = Math.max(1, (int) ((width + gap) / (MB_TILE_W * MB_MIN_TILE + gap)));
            bestRows = Math.max(1, (int) ((height + gap) / (MB_TILE_H * MB_MIN_TILE + gap)));
            float tileW = (width - (bestCols - 1) * gap) / bestCols;
            float tileH = (height - (bestRows - 1) * gap) / bestRows;
            // The fallback grid may stretch past the minimum scale, since tiles take the whole
            // cell the count leaves them, and this scale is not capped at 3.
            bestScale = Math.min(tileW / MB_TILE_W, tileH / MB_TILE_H);
            perPage = bestCols * bestRows;
        }
        // STRIP mode only when the planned grid cannot carry a full page: rows of strip height at
        // the unit scale, two columns when the width allows.
        boolean fullPage = perPage >= Math.min(n, 4);
        if (fullPage) {
            return new MbRows(false, bestCols, bestRows, bestScale, perPage);
        }
        float stripH = MB_STRIP_H * unitScale;
        float stripGap = MB_STRIP_GAP * unitScale;
        int rows = Math.max(1, (int) ((height + stripGap) / (stripH + stripGap)));
        // Two strip columns need 140 units plus a 3-unit gap; at unit scale 2 that is a width of
        // at least 286 px.
        int cols = width >= 140 * unitScale + 3 * unitScale ? 2 : 1;
        return new MbRows(true, cols, rows, unitScale, cols * rows);
    }

    /** Whether the Circuit Recorder's strip runs vertical: when the face is at least 0.4 times as
     *  tall as it is wide. */
    public static boolean recorderVertical(float width, float height) {
        return height >= 0.4f * width;
    }

    // ============================================================================================
    // Paging
    // ============================================================================================

    /** How many readings each page of the view's readings part holds. */
    public static int readingsPerPage(MonitorTheme theme, MonitorLayout layout,
                                      float w, float h, int count) {
        // Paging is sized as a non-last page, so under AUTO the split is SIDE or ROWS and never
        // the chart-only page.
        Split split = split(layout, w, h, false);
        switch (theme) {
            case PROCESS_COMPUTER -> {
                PcChrome chrome = pcChrome(w, h);
                Box rows = boxes(split, w, chrome.bodyTop(), chrome.bodyBottom(),
                        2 * chrome.u(), chrome.u()).rows();
                // A split with no readings box puts every reading on one page.
                if (rows == null) return count;
                Box inner = pcPanelInner(rows, chrome.u());
                return Math.min(count, pcRows(inner.width(), inner.height(), count, chrome.u()).perPage());
            }
            case MIMIC_BOARD -> {
                MbChrome chrome = mbChrome(w, h);
                float gridTop = chrome.header() + 2.5f * chrome.u();
                Box rows = boxes(split, w, gridTop, h - chrome.margin(),
                        chrome.margin(), 1.5f * chrome.u()).rows();
                if (rows == null) return count;
                return Math.min(count, mbRows(count, rows.width(), rows.height(), chrome.u()).perPage());
            }
            default -> {
                return count;
            }
        }
    }

    /** The page count for [theme/layout] on a face of blocksWide×blocksHigh holding {@code count}
     *  readings. CHART is one page; AUTO adds one page for the chart. */
    public static int pageCount(MonitorTheme theme, MonitorLayout layout,
                                int blocksWide, int blocksHigh, int count) {
        if (layout == MonitorLayout.CHART) return 1;
        // Per-page is floored at 1, so the page division never divides by zero, even when count is
        // 0.
        int per = Math.max(1, readingsPerPage(theme, layout, size(blocksWide), size(blocksHigh), count));
        // Zero readings still count as one page of readings.
        int reads = Math.max(1, count);
        // This is ceiling division: 7 readings at 3 per page gives 3 pages, plus 1 under AUTO for
        // the chart page.
        return (reads + per - 1) / per + (layout == MonitorLayout.AUTO ? 1 : 0);
    }

    /**
     * Splits a trailing unit off a value reading: "42.5 °C" → ["42.5", "°C"]. The split happens only
     * when the part after the last space has no digits and the part before it has some; otherwise
     * the result is [value, ""].
     */
    public static String[] splitUnit(String value) {
        int sp = value.lastIndexOf(' ');
        // A space at index 0 leaves no number part, so that value is not split.
        if (sp > 0) {
            String number = value.substring(0, sp);
            String unit = value.substring(sp + 1);
            // Both sides must pass, so strings such as "Mode A" (no digit before the space) or "5
            // 10" (a digit after it) stay whole.
            if (!unit.isEmpty() && unit.chars().noneMatch(Character::isDigit)
                    && number.chars().anyMatch(Character::isDigit)) {
                return new String[]{number, unit};
            }
        }
        return new String[]{value, ""};
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
