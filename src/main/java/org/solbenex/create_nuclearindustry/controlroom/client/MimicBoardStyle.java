/*
 * Draws one monitor frame as a control-board face, with every shape and string going through a
 * Painter that draw always finishes afterwards, even when drawing throws. A multi-channel frame
 * gets an enamel board and a header with page lamps, a title nameplate and a status card. Below
 * the header come a readings area, a recorder, or both, placed by MonitorPaging's split and boxes.
 * Readings render as grid tiles or compact strips as MonitorPaging's row plan decides, and both
 * use the shared nameplate, readout and meter helpers. Single-channel frames use a fixed one-unit
 * layout showing one reading per page or the recorder alone, and the blinking of alarm colours
 * follows the frame's blink flag.
 */
package org.solbenex.create_nuclearindustry.controlroom.client;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.solbenex.create_nuclearindustry.controlroom.ControlMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.MonitorLayout;
import org.solbenex.create_nuclearindustry.controlroom.MonitorPaging;
import org.solbenex.create_nuclearindustry.controlroom.MonitorRow;
import org.solbenex.create_nuclearindustry.controlroom.MonitorStatus;

/**
 * Mimic-board monitor style: enamel panel, engraved nameplates, status
 * cards, digital readouts, edgewise meters and a strip-chart recorder.
 */
final class MimicBoardStyle implements MonitorStyle {

    /**
     * Shared instance: the class holds no instance state and its constructor is private, so every
     * helper below is static and works only from its arguments.
     */
    static final MimicBoardStyle INSTANCE = new MimicBoardStyle();

    /**
     * Each colour below has FF as its top byte, so every fill paints fully over whatever lies
     * beneath it; later rects simply overdraw earlier ones.
     */
    private static final int ENAMEL = 0xFFB4C5B8;
    private static final int GROOVE = 0xFF8A9E90;
    private static final int ENAMEL_LIGHT = 0xFFCAD7CD;
    private static final int PLATE = 0xFF1C201E;
    private static final int PLATE_EDGE = 0xFF4E5852;
    private static final int PLATE_TEXT = 0xFFF3F1E7;
    private static final int SCREW = 0xFF9AA39D;
    private static final int SCREW_SLOT = 0xFF3A403C;

    private static final int CASE = 0xFF2B302D;
    private static final int CASE_LIP = 0xFF4F5853;
    private static final int CARD = 0xFFF4F1E4;
    private static final int INK = 0xFF1A1A1A;
    private static final int POINTER = 0xFFD0281E;

    private static final int METER = 0xFF1A0C08;
    private static final int DIGIT = 0xFFFF9A3D;
    private static final int DIGIT_DIM = 0xFF9A6036;
    private static final int DIGIT_UNIT = 0xFFD07A34;

    private static final int LAMP_OFF = 0xFF454B47;
    private static final int LAMP_GOOD = 0xFF4CD95A;
    private static final int LAMP_WARN = 0xFFF3B23A;
    private static final int LAMP_BAD = 0xFFFF4A3A;

    private static final int WINDOW_WARN = 0xFFF3B23A;
    private static final int WINDOW_WARN_TEXT = 0xFF1A1200;
    private static final int WINDOW_BAD = 0xFFC8301F;
    private static final int WINDOW_BAD_TEXT = 0xFFFFF6EC;
    private static final int WINDOW_BAD_OFF = 0xFF5A1A14;
    private static final int WINDOW_BAD_OFF_TEXT = 0xFFFFB0A0;
    private static final int WINDOW_GOOD = 0xFF9BE38F;
    private static final int WINDOW_GOOD_TEXT = 0xFF0E2A10;

    private static final int PAPER = 0xFFF0EAD3;
    private static final int GRID_MINOR = 0xFFD2DEC4;
    private static final int GRID_MAJOR = 0xFF93B488;
    private static final int PAPER_INK = 0xFF2E5A34;

    private MimicBoardStyle() {}

    /** Status lamp colour by severity: good, warn, bad, otherwise off. */
    private static int lamp(final MonitorRow.Tone tone) {
        // DIM and any tone other than GOOD, WARN or BAD fall to the unlit lamp colour; a null tone
        // would make the switch throw.
        return switch (tone) {
            case GOOD -> LAMP_GOOD;
            case WARN -> LAMP_WARN;
            case BAD  -> LAMP_BAD;
            default   -> LAMP_OFF;
        };
    }

    /**
     * Creates one Painter per frame and hands it to page.
     */
    @Override
    public void draw(final MonitorFrame frame) {
        final Painter p = new Painter(frame);
        // The finally block makes sure the painter is finished even if a helper throws part way
        // through a page.
        try {
            page(p, frame);
        } finally {
            p.finish();
        }
    }

    private static void page(final Painter p, final MonitorFrame f) {
        final float w = f.width();
        final float h = f.height();

        // Single-channel frames skip the chrome and paging maths entirely and draw with a fixed
        // unit of 1.
        if (f.single()) {
            single(p, f, w, h);
            return;
        }

        final MonitorPaging.MbChrome chrome = MonitorPaging.mbChrome(w, h);
        // u is the size unit from the chrome; every offset, gap and text scale on the
        // multi-channel page is a multiple of it.
        final float u = chrome.u();

        board(p, w, h, u);

        final MonitorLayout layout = f.config().layout();
        // The last flag feeds split's third argument, which is true only for the AUTO layout on
        // the final page of a multi-page set.
        final boolean lastPage = f.page() == f.pages() - 1;
        final MonitorPaging.Split split = MonitorPaging.split(
                layout, w, h, layout == MonitorLayout.AUTO && lastPage && f.pages() > 1);
        // The content band starts 2.5 units below the header height and ends one margin above the
        // bottom edge, so it clears the header groove drawn at 16 to 16.75 units.
        final float top = chrome.header() + 2.5F * u;
        final float bottom = h - chrome.margin();
        final MonitorPaging.Boxes boxes =
                MonitorPaging.boxes(split, w, top, bottom, chrome.margin(), 1.5F * u);

        header(p, f, w, u);
        // Either box may be null, and each part is drawn only when its box exists, so a page can
        // show rows only, the recorder only, or both.
        if (boxes.rows() != null) {
            tiles(p, f, MonitorDraw.readings(f.lines()), boxes.rows(), u);
        }
        if (boxes.graph() != null) {
            if (boxes.rows() != null && split == MonitorPaging.Split.SIDE) {
                // For side-by-side boxes a groove is drawn midway between the rows' right edge and
                // the graph's left edge, 0.75 units wide and offset right of centre. Example: rows
                // x1 100, graph x0 110, u 2 gives gx 105 and a groove from 104.5 to 106.
                final float gx = (boxes.rows().x1() + boxes.graph().x0()) / 2F;
                p.rect(gx - 0.25F * u, top, gx + 0.5F * u, bottom, GROOVE);
            }
            recorder(p, f, boxes.graph(), u);
        }
    }

    // ================================================================
    // Chrome
    // ================================================================

    /** Enamel plate with a bezel groove and a highlight along the top. */
    private static void board(final Painter p, final float w, final float h, final float u) {
        // The plate is painted first, the bezel groove of thickness u around it next, then a
        // 0.5-unit highlight band just inside the groove at the top.
        p.rect(0, 0, w, h, ENAMEL);
        p.frame(0, 0, w, h, u, GROOVE);
        p.rect(u, u, w - u, 1.5F * u, ENAMEL_LIGHT);
    }

    private static void screw(final Painter p, final float cx, final float cy, final float s) {
        // A square of side 2s centred on the point, crossed by a slot 0.5s tall.
        p.rect(cx - s, cy - s, cx + s, cy + s, SCREW);
        p.rect(cx - s, cy - 0.25F * s, cx + s, cy + 0.25F * s, SCREW_SLOT);
    }

    /** A plate: border colour with the face inset by half a unit. */
    private static void plate(final Painter p, final float x0, final float y0, final float x1, final float y1,
                              final float s, final int fill, final int border) {
        // Order matters: the border colour fills the whole rectangle first and the face then
        // overdraws all but a 0.5s rim.
        p.rect(x0, y0, x1, y1, border);
        p.rect(x0 + 0.5F * s, y0 + 0.5F * s, x1 - 0.5F * s, y1 - 0.5F * s, fill);
    }

    /**
     * The overall status card: green when good, blinking red when bad,
     * amber otherwise, with a highlight along the top unless bad.
     */
    private static void annunciator(final Painter p, final MonitorFrame f,
                                    final float x0, final float y0, final float x1, final float y1, final float s) {
        p.rect(x0, y0, x1, y1, CASE);
        // The card's colours follow the tone of the overall reading status, not of any single row.
        final MonitorRow.Tone tone = MonitorStatus.tone(f.reading().status());
        final int fill;
        final int ink;
        if (tone == MonitorRow.Tone.GOOD) {
            fill = WINDOW_GOOD;
            ink = WINDOW_GOOD_TEXT;
        } else if (tone == MonitorRow.Tone.BAD) {
            // While blink is off, a bad card drops to a dark red with pale text, so it flashes
            // frame by frame.
            fill = f.blink() ? WINDOW_BAD : WINDOW_BAD_OFF;
            ink = f.blink() ? WINDOW_BAD_TEXT : WINDOW_BAD_OFF_TEXT;
        } else {
            fill = WINDOW_WARN;
            ink = WINDOW_WARN_TEXT;
        }
        final float b = 1.25F * s;
        // The coloured window sits 1.25s inside the dark case.
        p.rect(x0 + b, y0 + b, x1 - b, y1 - b, fill);
        // For a bad card the highlight band is painted in the fill colour itself, which leaves no
        // visible highlight.
        p.rect(x0 + b, y0 + b, x1 - b, y0 + b + 0.5F * s,
                tone == MonitorRow.Tone.BAD ? fill : ENAMEL_LIGHT);
        // Scale the text so a 9-unit line fits the card's inner height.
        final float innerH = y1 - y0 - 2F * b;
        // Example in the header: the card spans 2.5u to 14.5u, so innerH is 12u minus 2.5u, which
        // is 9.5u, and ls is min(u, 9.5u/9), which is u. The text then starts 1.25u below the
        // window top.
        final float ls = Math.min(s, innerH / 9F);
        // The text gets the inner width less 1.5s of padding on each side, and fitted is given
        // that width.
        final float textW = x1 - x0 - 2F * b - 3F * s;
        p.fitted(MonitorDraw.upper(MonitorDraw.status(f.reading())), (x0 + x1) / 2F,
                y0 + b + (innerH - 7F * ls) / 2F, textW, ink, ls, Painter.Align.CENTER);
    }

    /** One lamp per page, lit on the current one; returns the right edge. */
    private static float pageLamps(final Painter p, final float x, final float y, final float s,
                                   final int page, final int pages, final int most) {
        // One page or fewer draws nothing and returns x unchanged, so the caller's title room does
        // not shift.
        if (pages <= 1) {
            return x;
        }
        if (pages > most) {
            // Too many for lamps: show a numeric plate instead.
            final String text = (page + 1) + "/" + pages;
            // The plate width is the scaled text width plus 2s of padding on each side. The plate
            // is 10s tall, starting 3.25s above the lamp row's y.
            final float width = p.width(text) * s + 4F * s;
            plate(p, x, y - 3.25F * s, x + width, y + 6.75F * s, s, PLATE, PLATE_EDGE);
            p.text(text, x + 2F * s, y - 1.75F * s, PLATE_TEXT, s);
            return x + width;
        }
        // Each lamp is a 3.5s case with a lit or unlit face inset 0.5s, on a 5s pitch. Example: 3
        // pages, s 1, x 4 gives lamps at 4, 9 and 14 and returns 19, which includes the trailing
        // gap.
        for (int k = 0; k < pages; k++) {
            final float lx = x + k * 5 * s;
            p.rect(lx, y, lx + 3.5F * s, y + 3.5F * s, CASE);
            p.rect(lx + 0.5F * s, y + 0.5F * s, lx + 3F * s, y + 3F * s,
                    k == page ? LAMP_WARN : LAMP_OFF);
        }
        return x + pages * 5 * s;
    }

    private static void header(final Painter p, final MonitorFrame f, final float w, final float u) {
        // The status card takes the right corner; the title takes
        // whatever room is left, so neither paints over the other.
        final String status = MonitorDraw.upper(MonitorDraw.status(f.reading()));
        // The card takes the status text width plus 10 units, capped at 42% of the board. Example:
        // w 200, u 1, text width 60 gives min(84, 70), which is 70, so the card spans 127 to 197.
        final float statusW = Math.min(w * 0.42F, p.width(status) * u + 10F * u);
        final float sx1 = w - 3F * u;
        final float sx0 = sx1 - statusW;
        annunciator(p, f, sx0, 2.5F * u, sx1, 14.5F * u, u);

        // Header lamps start 4 units in; more than 6 pages switch to the numeric plate.
        final float lamps = pageLamps(p, 4F * u, 6.75F * u, u, f.page(), f.pages(), 6);
        // The title room starts 3 units after the lamps, or 3 units from the edge when there is
        // only one page.
        final float left = f.pages() > 1 ? lamps + 3F * u : 3F * u;
        final float right = sx0 - 4F * u;
        final String title = MonitorDraw.upper(MonitorDraw.title(f.reading(), f.config()));
        // The plate's natural width is the title plus 16 units, capped at the free room between
        // the lamps and the status card.
        final float plateW = Math.min(p.width(title) * u + 16F * u, right - left);
        // Centred on the board, or moved to the left edge of the free room
        // if centring would overlap the page lamps or the status card.
        float pxStart = w / 2F - plateW / 2F;
        // Example: w 200, u 1, left 3, right 123. A 60-wide plate centres at 70 and fits. A
        // 110-wide plate would start at 45 and end at 155, past 123, so it moves to 3.
        if (pxStart < left || pxStart + plateW > right) {
            pxStart = left;
        }
        plate(p, pxStart, 2.5F * u, pxStart + plateW, 14.5F * u, u, PLATE, PLATE_EDGE);
        // The screws sit 3.5 units in from each end at 8.5 units, which is the vertical centre of
        // the plate (2.5 to 14.5). The title width of plateW minus 14 units keeps the text clear
        // of them.
        screw(p, pxStart + 3.5F * u, 8.5F * u, u);
        screw(p, pxStart + plateW - 3.5F * u, 8.5F * u, u);
        p.fitted(title, pxStart + plateW / 2F, 4.5F * u, plateW - 14F * u,
                PLATE_TEXT, u, Painter.Align.CENTER);

        // A groove 0.75 units tall under the header separates it from the content band.
        p.rect(2F * u, 16F * u, w - 2F * u, 16.75F * u, GROOVE);
    }

    // ================================================================
    // Indicator cases
    // ================================================================

    /**
     * Readings as indicator tiles in a grid, paged by how many fit; hands
     * over to strips when the layout asks for them.
     */
    private static void tiles(final Painter p, final MonitorFrame frame,
                              final List<MonitorDraw.Reading> readings,
                              final MonitorPaging.Box box, final float u) {
        // With no readings, only the no_rows label is drawn, left-aligned at the box's top-left
        // corner.
        if (readings.isEmpty()) {
            p.fitted(MonitorDraw.upper(MonitorDraw.label("no_rows")), box.x0(), box.y0(),
                    box.width(), INK, u);
            return;
        }
        final MonitorPaging.MbRows plan =
                MonitorPaging.mbRows(readings.size(), box.width(), box.height(), u);
        // Clamping from keeps subList in range for pages past the data. Example: 10 readings, 4
        // per page: page 2 shows items 8 and 9, and page 3 gets from 10, an empty list, and
        // returns.
        final int from = Math.min(readings.size(), frame.page() * plan.perPage());
        final List<MonitorDraw.Reading> shown =
                readings.subList(from, Math.min(readings.size(), from + plan.perPage()));
        if (shown.isEmpty()) {
            return;
        }
        // The strip layout takes its column and row counts from the same plan.
        if (plan.strips()) {
            strips(p, frame, shown, box, u, plan.columns(), plan.rows());
            return;
        }
        final float gap = 3F * u;
        // Tile sizes are in units of the layout's scale.
        final float t = plan.scale();
        final int columns = plan.columns();
        final int rows = plan.rows();
        // Cell width and height are the box size less the 3-unit gaps, split evenly.
        final float w0 = (box.width() - (columns - 1) * gap) / columns;
        final float h0 = (box.height() - (rows - 1) * gap) / rows;
        // Tiles grow at most 15% past their natural height; spare height
        // becomes margin above and below the grid.
        final float tileH = 30F * t;
        // Example: h0 50, t 1, 2 rows gives tileH 30 and row 34.5, so the grid is pushed down by
        // (50 minus 34.5) times 2 over 2, which is 15.5. The gaps between rows stay 3 units.
        final float row = h0 <= tileH * 1.15F ? h0 : tileH * 1.15F;
        final float y0top = box.y0() + (h0 > row ? (h0 - row) * rows / 2F : 0F);

        // One name scale for every tile: shrink until the longest label
        // fits beside the lamp, but never below 0.6.
        final float maxNameW = w0 - 3F * t - 4.5F * t;
        // The room for a name is the cell width less 7.5 units for the lamp and padding.
        // Math.max(1, width) keeps an empty label from dividing by zero.
        float nameScale = t;
        for (final MonitorDraw.Reading r : shown) {
            nameScale = Math.min(nameScale,
                    maxNameW / Math.max(1F, p.width(r.label())));
        }
        // The 0.6 floor holds even when a label is then wider than its room; fitted is still given
        // the strip width.
        nameScale = Math.max(0.6F, nameScale);

        // Tiles fill row by row: i modulo columns picks the column and i divided by columns picks
        // the row.
        for (int i = 0; i < shown.size(); i++) {
            tile(p, frame, shown.get(i), box.x0() + (i % columns) * (w0 + gap),
                    y0top + (i / columns) * (row + gap), w0, row, t, nameScale);
        }
    }

    /**
     * Draws a nameplate whose face follows the tone (amber for warn,
     * blinking red for bad, dark otherwise) and returns the text colour
     * to write on it.
     */
    private static int nameplate(final Painter p, final MonitorFrame frame, final MonitorRow.Tone tone,
                                 final float x0, final float y0, final float x1, final float y1, final float s) {
        // Warn and bad plates get a dark case border. Every other tone, including GOOD and DIM,
        // gets the plain dark plate with light text.
        if (tone == MonitorRow.Tone.WARN) {
            plate(p, x0, y0, x1, y1, s, WINDOW_WARN, CASE);
            return WINDOW_WARN_TEXT;
        } else if (tone == MonitorRow.Tone.BAD) {
            plate(p, x0, y0, x1, y1, s,
                    frame.blink() ? WINDOW_BAD : WINDOW_BAD_OFF, CASE);
            return frame.blink() ? WINDOW_BAD_TEXT : WINDOW_BAD_OFF_TEXT;
        } else {
            plate(p, x0, y0, x1, y1, s, PLATE, PLATE_EDGE);
            return PLATE_TEXT;
        }
    }

    private static void tile(final Painter p, final MonitorFrame frame, final MonitorDraw.Reading row,
                             final float x, final float y, final float w, final float h, final float t,
                             final float nameScale) {
        final float nt = 9F * t;
        // The nameplate is 9 units tall across the full tile width.
        final int text = nameplate(p, frame, row.tone(), x, y, x + w, y + nt, t);
        // Status lamp at the plate's right end; the name is centred in the
        // room left of it.
        final float lampSize = 3F * t;
        // The 3-unit lamp sits 1.5 units from the plate's right end, 3 units down, so it is
        // centred in the 9-unit plate. strip is the room left of it less 3 units, and the name is
        // centred in that room.
        final float lx = x + w - 1.5F * t - lampSize;
        p.rect(lx, y + 3F * t, lx + lampSize, y + 3F * t + lampSize, lamp(row.tone()));
        final float strip = lx - x - 3F * t;
        p.fitted(row.label(), x + 1.5F * t + strip / 2F,
                y + (nt - 7F * nameScale) / 2F, strip, text, nameScale,
                Painter.Align.CENTER);

        // Case below the plate: the readout, with an edgewise meter under
        // it when the reading has a gauge; otherwise the readout is centred.
        final float caseTop = y + nt + t;
        // The case fills from 1 unit below the plate to the tile bottom, with a 0.5-unit lip along
        // its top.
        p.rect(x, caseTop, x + w, y + h, CASE);
        p.rect(x, caseTop, x + w, caseTop + 0.5F * t, CASE_LIP);
        // A negative gauge means the reading has no meter.
        final boolean full = row.gauge() >= 0;
        final float meterH = 10F * t;
        // With a meter, the 10-unit readout sits 1.5 units below the case top. Without one, the
        // readout is centred in the case height.
        final float wy0 = full ? caseTop + 1.5F * t : caseTop + (y + h - caseTop - meterH) / 2F;
        final float wx0 = x + 2F * t;
        final float wx1 = x + w - 2F * t;
        digits(p, row, wx0, wy0, wx1, wy0 + meterH, t, 3F * t, 1.5F * t);
        if (full) {
            // The meter runs from 1.5 units under the readout to 1.5 units above the tile bottom.
            edgewise(p, wx0, wy0 + meterH + 1.5F * t, wx1, y + h - 1.5F * t, row.gauge(), t, false);
        }
    }

    /**
     * Digital readout: number and unit right-aligned in the window, scaled
     * to its width up to {@code most} and centred vertically.
     */
    private static void digits(final Painter p, final MonitorDraw.Reading row,
                               final float x0, final float wy0, final float wx1, final float wy1,
                               final float most, final float margin, final float inset) {
        // Parameters: x0 and wx1 are the window's left and right, wy0 and wy1 its top and bottom,
        // most caps the text scale, margin is horizontal room kept free, and inset is the gap from
        // the right edge.
        p.rect(x0, wy0, wx1, wy1, METER);
        // The unit's width is in unscaled text units and includes a 2-unit space before it.
        final float unitW = row.unit().isEmpty() ? 0F : p.width(row.unit()) + 2F;
        // Example: a 40-wide window, margin 3, number width 20 and unit width 5 give unitW 7 and
        // ds of min(most, 37/27), about 1.37.
        final float ds = Math.min(most, (wx1 - x0 - margin) / Math.max(1F, p.width(row.number()) + unitW));
        // Text is taken as 7 units tall at scale 1, so vy centres it vertically.
        final float vy = wy0 + (wy1 - wy0 - 7F * ds) / 2F;
        // The unit is right-aligned at the inset, and the number is then right-aligned just left
        // of the scaled unit width.
        float right = wx1 - inset;
        if (!row.unit().isEmpty()) {
            p.textRight(row.unit(), right, vy, DIGIT_UNIT, ds);
            right -= unitW * ds;
        }
        p.textRight(row.number(), right, vy,
                row.tone() == MonitorRow.Tone.DIM ? DIGIT_DIM : DIGIT, ds);
    }

    /**
     * Edgewise meter: a card with ticks along its top edge and a pointer
     * at the fraction, clamped to 0..1.
     *
     * @param labels whether to print 0 / 50 / 100 under the scale
     */
    private static void edgewise(final Painter p, final float x0, final float y0, final float x1,
                                 final float y1, final float fraction, final float t, final boolean labels) {
        p.rect(x0, y0, x1, y1, CARD);
        final float h = y1 - y0;
        final float tx0 = x0 + 2F * t;
        final float tx1 = x1 - 2F * t;
        // Eleven ticks from k 0 to 10 span the card inset 2t each side. Ticks at 0, 5 and 10 are
        // major: 55% of the height instead of 30%, and 0.25t wider on their right.
        for (int k = 0; k <= 10; k++) {
            final float tx = tx0 + (tx1 - tx0) * k / 10F;
            final boolean major = k % 5 == 0;
            p.rect(tx - 0.25F * t, y0, tx + 0.25F * t + (major ? 0.25F * t : 0F),
                    y0 + h * (major ? 0.55F : 0.3F), INK);
        }
        // The fraction is clamped, so 1.3 puts the pointer at the right tick and any negative
        // value at the left tick.
        final float ix = tx0 + (tx1 - tx0) * Math.max(0F, Math.min(1F, fraction));
        p.rect(ix - 0.5F * t, y0, ix + 0.5F * t, y1, POINTER);
        if (!labels) {
            return;
        }
        // Scale figures, kept inside the card's edges.
        final float ds = Math.max(0.6F, 0.6F * t);
        // Labels are at least 0.6 scale.
        final String[] marks = {"0", "50", "100"};
        for (int i = 0; i < 3; i++) {
            final float tx = tx0 + (tx1 - tx0) * i / 2F;
            final float mw = p.width(marks[i]) * ds;
            // Each figure is centred on its tick, then clamped 0.5t inside the card. Without the
            // clamp, "100" centred on the last tick would overhang the right edge.
            final float at = Math.min(Math.max(tx - mw / 2F, x0 + 0.5F * t), x1 - 0.5F * t - mw);
            p.text(marks[i], at, y0 + h * 0.6F, INK, ds);
        }
    }

    /**
     * Compact layout: one strip per reading with a nameplate, a readout
     * case and an optional gauge bar, filled column by column.
     */
    private static void strips(final Painter p, final MonitorFrame f, final List<MonitorDraw.Reading> shown,
                               final MonitorPaging.Box box, final float u, final int columns, final int rows) {
        // Each strip is 11 units tall with 2 units between strips; columns are separated by 3
        // units.
        final float ch = 11F * u;        // the unit: one small indicator
        final float cellGap = 2F * u;
        final float cw = (box.width() - (columns - 1) * 3F * u) / columns;
        // The nameplate takes half the column, the readout case the rest;
        // one name scale for all strips, never below 0.6.
        final float nw = cw * 0.5F;
        // Every label must fit its half-column less 7 units, which leaves room for the lamp and
        // padding. The smallest resulting scale is used for all strips, with a floor of 0.6.
        float nfit = u;
        for (final MonitorDraw.Reading row : shown) {
            nfit = Math.min(nfit, (nw - 7F * u) / Math.max(1F, p.width(row.label())));
        }
        nfit = Math.max(0.6F, nfit);
        for (int i = 0; i < shown.size(); i++) {
            final MonitorDraw.Reading row = shown.get(i);
            // Strips fill column by column. Example: with 3 rows, item 4 goes to column 1, row 1.
            final float x = box.x0() + (i / rows) * (cw + 3F * u);
            final float y = box.y0() + (i % rows) * (ch + cellGap);

            final int face = nameplate(p, f, row.tone(), x, y, x + nw, y + ch, u);
            // Status lamp at the plate's right end.
            final float nl = 2.5F * u;
            // A 2.5-unit lamp sits 1.5 units from the plate's right end, vertically centred.
            p.rect(x + nw - 1.5F * u - nl, y + (ch - nl) / 2F,
                    x + nw - 1.5F * u, y + (ch + nl) / 2F, lamp(row.tone()));
            p.fitted(row.label(), x + 2F * u, y + (ch - 7F * nfit) / 2F, nw - 7F * u, face, nfit);

            // The readout case starts 1 unit right of the nameplate and runs to the column's right
            // edge.
            p.rect(x + nw + u, y, x + cw, y + ch, CASE);
            final float dx0 = x + nw + 2F * u;
            final float dx1 = x + cw - u;
            // With a gauge, the readout window stops 3 units above the strip bottom to leave room
            // for the bar; otherwise it stops 1 unit above.
            final float dy1 = y + ch - (row.gauge() >= 0 ? 3F * u : u);
            // Example with u 1: with no gauge the window spans y+1 to y+10 and ds is min(1, 8/7),
            // which is 1. With a gauge dy1 is y+8 and ds is 6/7, about 0.86.
            final float ds = Math.min(u, (dy1 - y - 2F * u) / 7F);
            digits(p, row, dx0, y + u, dx1, dy1, ds, 2F * u, u);
            if (row.gauge() >= 0) {
                p.rect(dx0, dy1 + 0.5F * u, dx1, y + ch - 0.5F * u, CARD);
                // The bar pointer sits between 1-unit insets at each end of the bar, with the
                // gauge clamped to 0..1.
                final float ix = dx0 + u + (dx1 - dx0 - 2F * u) * Math.max(0F, Math.min(1F, row.gauge()));
                p.rect(ix - 0.5F * u, dy1 + 0.5F * u, ix + 0.5F * u, y + ch - 0.5F * u, POINTER);
            }
        }
    }

    // ================================================================
    // Recorder
    // ================================================================

    private static void recorder(final Painter p, final MonitorFrame frame,
                                 final MonitorPaging.Box box, final float u) {
        final float x0 = box.x0();
        final float y0 = box.y0();
        final float x1 = box.x1();
        final float y1 = box.y1();
        // The dark case has a 0.75-unit lip along its top.
        p.rect(x0, y0, x1, y1, CASE);
        p.rect(x0, y0, x1, y0 + 0.75F * u, CASE_LIP);

        // Legend plate along the bottom, one key per line.
        final float inset = 2.5F * u;
        // There is one legend key per line. warn holds the trace colours used by the charts, while
        // tag colours the legend swatches and names by the same index.
        final List<Component> legend =
                MonitorDraw.legend(frame.reading(), frame.config());
        final int n = legend.size();
        final int[] warn = MonitorDraw.lineColors(MonitorPalette.MIMIC_BOARD.series(), n);
        final int[] tag = MonitorPalette.MIMIC_BOARD.guiSeries();
        // The legend plate is 10 units tall and inset 2.5 units from the case's bottom and sides.
        final float h = 10F * u;
        final float sy0 = y1 - inset - h;
        plate(p, x0 + inset, sy0, x1 - inset, y1 - inset, u, PLATE, PLATE_EDGE);
        // Each key gets an equal share of the plate width less 3 units. widest and total are
        // summed from the unscaled name widths.
        final float slot = (x1 - x0 - 2F * inset - 3F * u) / n;
        float widest = 0F;
        float total = 0F;
        for (final Component name : legend) {
            final float width = p.width(MonitorDraw.upper(name));
            widest = Math.max(widest, width);
            total += width;
        }
        // A key needs its name plus 8 units for the swatch and spacing; if the widest name cannot
        // fit its slot, all names switch to the packed run.
        if (slot - 8F * u < widest * u) {
            // Names too wide for equal slots: pack them in one run at a
            // shared scale, each written in its pen colour.
            final float gap = 6F * u;
            final float room = x1 - x0 - 2F * inset - 4F * u - gap * (n - 1);
            // The shared scale fits all names into the room after 6-unit gaps, between 0.6 and u.
            final float fs = Math.max(0.6F, Math.min(u, room / Math.max(1F, total)));
            float nx = x0 + inset + 2F * u;
            for (int i = 0; i < n; i++) {
                final String name = MonitorDraw.upper(legend.get(i));
                final float width = p.width(name) * fs;
                // If all names fit at that scale, each keeps its natural width; otherwise each is
                // limited to an equal share of the room.
                final float share = total * fs <= room ? width : room / n;
                p.fitted(name, nx, sy0 + (h - 7F * fs) / 2F, share, tag[i], fs);
                // The run advances by the smaller of the name's width and its share, plus the gap.
                nx += Math.min(width, share) + gap;
            }
        } else {
            for (int i = 0; i < n; i++) {
                final float sx = x0 + inset + 2F * u + i * slot;
                // The swatch is a 4-by-2-unit bar 4 units down the 10-unit plate, and the name
                // starts 5.5 units to its right in plate text colour.
                p.rect(sx, sy0 + 4F * u, sx + 4F * u, sy0 + 6F * u, tag[i]);
                p.fitted(MonitorDraw.upper(legend.get(i)), sx + 5.5F * u, sy0 + 1.5F * u,
                        slot - 8F * u, PLATE_TEXT, u);
            }
        }

        // Chart area above the legend; skipped when too small.
        final float wx0 = x0 + inset;
        final float wx1 = x1 - inset;
        final float wy0 = y0 + inset;
        final float wy1 = sy0 - 1.5F * u;
        // These limits are in absolute pixels, not units, so small-scale boards can still draw a
        // chart.
        if (wy1 - wy0 < 12F || wx1 - wx0 < 20F) {
            return;
        }
        // Label scale is at least 0.6 and trace thickness at least 1, whatever the unit.
        final float lb = Math.max(0.6F, 0.6F * u);
        final float line = Math.max(1F, 0.9F * u);
        final ControlMonitorBlockEntity monitor = frame.monitor();

        // MonitorPaging chooses the chart orientation from the paper's width and height.
        if (MonitorPaging.recorderVertical(wx1 - wx0, wy1 - wy0)) {
            vertical(p, monitor, warn, wx0, wy0, wx1, wy1, u, lb, line, frame.detail());
        } else {
            horizontal(p, monitor, warn, wx0, wy0, wx1, wy1, u, lb, line, frame.detail());
        }
    }

    /**
     * Vertical strip chart: newest samples at the top, values across. A
     * scale card sits above the paper, with a pen marker at each trace's
     * latest value.
     */
    private static void vertical(final Painter p, final ControlMonitorBlockEntity monitor,
                                 final int[] warn, final float wx0, final float wy0, final float wx1, final float wy1,
                                 final float u, final float lb, final float line, final boolean detail) {
        // A 9-unit scale card sits above the paper, with its ticks rising from the card's bottom
        // edge; ticks at 0, 50 and 100 are 2.5 units tall and the others 1.5 units.
        final float lh = 9F * u;
        p.rect(wx0, wy0, wx1, wy0 + lh, CARD);
        final float x0 = wx0 + 3F * u;
        final float x1 = wx1 - 3F * u;
        for (int k = 0; k <= 10; k++) {
            final float tx = x0 + (x1 - x0) * k / 10F;
            p.rect(tx - 0.25F * u, wy0 + lh - (k % 5 == 0 ? 2.5F * u : 1.5F * u),
                    tx + 0.25F * u, wy0 + lh, INK);
        }
        // Scale figures 0 / 50 / 100.
        final String[] marks = {"0", "50", "100"};
        // Figures are placed like the edgewise meter's, clamped 0.5 units inside the window.
        for (int i = 0; i < 3; i++) {
            final float tx = x0 + (x1 - x0) * i / 2F;
            final float mw = p.width(marks[i]) * lb;
            p.text(marks[i], Math.min(Math.max(tx - mw / 2F, wx0 + 0.5F * u), wx1 - 0.5F * u - mw),
                    wy0 + u, INK, lb);
        }

        // The paper starts 0.75 units below the card; the strip between them is painted case
        // colour.
        final float az0 = wy0 + lh + 0.75F * u;
        final float az1 = wy1;
        p.rect(wx0, az0, wx1, az1, PAPER);
        p.rect(wx0, wy0 + lh, wx1, az0, CASE);

        // Paper grid: bold value lines at 0, 50 and 100 and every sixth
        // time line; minor lines only in detail mode. Time labels only
        // when the paper is tall enough.
        for (int k = 0; k <= 10; k++) {
            // Eleven value lines span the inner scale; the bold ones are at k 0, 5 and 10.
            final boolean major = k % 5 == 0;
            if (!major && !detail) {
                continue;
            }
            final float tx = x0 + (x1 - x0) * k / 10F;
            p.rect(tx - 0.25F * u, az0, tx + 0.25F * u + (major ? 0.25F * u : 0F), az1,
                    major ? GRID_MAJOR : GRID_MINOR);
        }
        // The paper has 12 time divisions, k 1 to 11. Within that range only k 6 is a major line,
        // so the one time label is "-1 MIN", printed at mid-height just above that line.
        for (int k = 1; k < 12; k++) {
            final boolean major = k % 6 == 0;
            if (!major && !detail) {
                continue;
            }
            final float ty = az0 + (az1 - az0) * k / 12F;
            p.rect(wx0, ty, wx1, ty + (major ? 0.75F * u : 0.5F * u),
                    major ? GRID_MAJOR : GRID_MINOR);
            if (major && az1 - az0 > 40F * u) {
                p.text("-" + k / 6 + " MIN", x0 + u, ty - 6F * lb, PAPER_INK, lb);
            }
        }

        final int size = monitor.historySize();
        final float height = az1 - az0;
        // Rows are spaced so that 120 samples span the paper exactly: sample row 119 lands on the
        // bottom edge.
        final float stepY = height / 119F;
        // Traces draw from index 2 down to 0, so trace 0 paints last and lies on top. A zero
        // colour skips a trace.
        for (int i = 2; i >= 0; i--) {
            if (warn[i] == 0) {
                continue;
            }
            float prev = Float.NaN;
            float head = Float.NaN;
            // The highest sample index is drawn at the top row, with lower indices stepping
            // downward.
            for (int s = size - 1; s >= 0; s--) {
                final float sample = MonitorDraw.sample(monitor, i, s);
                // A missing sample resets prev, so no connector is drawn across the gap.
                if (Float.isNaN(sample)) {
                    prev = Float.NaN;
                    continue;
                }
                final float y = az0 + (size - 1 - s) * stepY;
                final float xx = x0 + (x1 - x0) * Math.max(0F, Math.min(1F, sample));
                // head keeps the x of the first valid sample met, which is the top-most one, for
                // the pen marker.
                if (Float.isNaN(head)) {
                    head = xx;
                }
                // Each sample is a vertical segment one step tall, overlapping by 0.01 so rows
                // join without seams, and clipped to the paper bottom.
                p.rect(xx - line / 2F, y, xx + line / 2F, Math.min(az1, y + stepY + 0.01F), warn[i]);
                // When the value moved more than 0.01 from the row above, a horizontal run joins
                // the two x positions at this row's top.
                if (!Float.isNaN(prev) && Math.abs(prev - xx) > 0.01F) {
                    p.rect(Math.min(prev, xx) - line / 2F, y, Math.max(prev, xx) + line / 2F,
                            y + line, warn[i]);
                }
                prev = xx;
            }
            // Pen marker above the latest value of its own trace.
            if (!Float.isNaN(head)) {
                // Three stacked bars, 0.8 units each, widen downward from half-widths of 0.3 to
                // 1.5 units. They sit in the lower part of the scale card above the trace's head.
                for (int c = 0; c < 3; c++) {
                    final float hy = wy0 + lh - 3F * u + c * u * 0.8F;
                    p.rect(head - (c + 0.5F) * u * 0.6F, hy, head + (c + 0.5F) * u * 0.6F,
                            wy0 + lh - 2.2F * u + c * u * 0.8F, warn[i]);
                }
            }
        }
    }

    private static void horizontal(final Painter p, final ControlMonitorBlockEntity monitor,
                                   final int[] warn, final float wx0, final float wy0, final float wx1, final float wy1,
                                   final float u, final float lb, final float line, final boolean detail) {
        // The right-hand label strip is as wide as "100" at label scale plus 4 units. The paper
        // fills the rest, less a 0.75-unit gap.
        final float lw = p.width("100") * lb + 4F * u;
        p.rect(wx1 - lw, wy0, wx1, wy1, CARD);
        final float y0 = wy0 + 2F * u;
        final float y1 = wy1 - 2F * u;
        final float x0 = wx0;
        final float x1 = wx1 - lw - 0.75F * u;
        p.rect(x0, wy0, x1, wy1, PAPER);
        // Value grid: bold at 0, 50 and 100, minor lines only in detail mode.
        for (int k = 0; k <= 10; k++) {
            // Value 0 lies at the bottom, y1, and 1 at the top, y0, inset 2 units from the window.
            final boolean major = k % 5 == 0;
            if (!major && !detail) {
                continue;
            }
            final float ty = y1 - (y1 - y0) * k / 10F;
            p.rect(x0, ty, x1, ty + (major ? 0.75F * u : 0.5F * u),
                    major ? GRID_MAJOR : GRID_MINOR);
        }
        // Three printed scale figures in the strip.
        final String[] marks = {"0", "50", "100"};
        // The 3.5 times lb offset centres the 7-unit-tall figure on its grid line.
        for (int i = 0; i < 3; i++) {
            final float ty = y1 - (y1 - y0) * i / 2F;
            p.text(marks[i], wx1 - lw + 3F * u, ty - 3.5F * lb, INK, lb);
        }
        final int size = monitor.historySize();
        // The highest sample index is at the paper's right edge and each lower index is one step
        // left; 120 samples span the full width.
        final float stepX = (x1 - x0) / 119F;
        for (int i = 2; i >= 0; i--) {
            if (warn[i] == 0) {
                continue;
            }
            // Each valid sample is a dash one step wide ending at its x. There are no connectors,
            // so missing samples just leave blanks.
            for (int s = 0; s < size; s++) {
                final float sample = MonitorDraw.sample(monitor, i, s);
                if (Float.isNaN(sample)) {
                    continue;
                }
                final float xx = x1 - (size - 1 - s) * stepX;
                final float yy = y1 - (y1 - y0) * Math.max(0F, Math.min(1F, sample));
                p.rect(xx - stepX, yy - line / 2F, xx, yy + line / 2F, warn[i]);
            }
        }
    }

    // ================================================================
    // Single channel
    // ================================================================

    private static void single(final Painter p, final MonitorFrame f, final float w, final float h) {
        // Everything here uses a fixed unit of 1 and absolute positions measured from the top.
        board(p, w, h, 1F);
        final MonitorLayout layout = f.config().layout();

        // The CHART layout, or the BOTH layout on its final page, gives the whole board to the
        // recorder with a 3-pixel margin.
        if (layout == MonitorLayout.CHART
                || (layout == MonitorLayout.BOTH && f.page() == f.pages() - 1)) {
            recorder(p, f, new MonitorPaging.Box(3F, 3F, w - 3F, h - 3F), 1F);
            return;
        }
        // With no lines, only the centred no_rows label is drawn.
        if (f.lines().isEmpty()) {
            p.fitted(MonitorDraw.upper(MonitorDraw.label("no_rows")), w / 2F, h / 2F - 4F, w - 6F,
                    INK, 1F, Painter.Align.CENTER);
            return;
        }
        final List<MonitorDraw.Reading> pages = MonitorDraw.readings(f.lines());
        // floorMod wraps any page number into the reading count. Example: 3 readings on page 4
        // shows reading 1, and a negative page still gives a valid index.
        final MonitorDraw.Reading row = pages.get(Math.floorMod(f.page(), pages.size()));
        // The nameplate spans 2.5 to 13.5, and the screws sit 6.5 in from each edge at its centre
        // line.
        final int face = nameplate(p, f, row.tone(), 3F, 2.5F, w - 3F, 13.5F, 1F);
        screw(p, 6.5F, 8F, 1F);
        screw(p, w - 6.5F, 8F, 1F);
        p.fitted(row.label(), w / 2F, 4.5F, w - 18F, face, 1F, Painter.Align.CENTER);

        // Case holding the readout and, when the reading has a gauge, an
        // edgewise meter with scale figures.
        final float caseTop = 15.5F;
        // The case bounds are fixed and do not scale with h.
        final float caseBottom = 49F;
        p.rect(3F, caseTop, w - 3F, caseBottom, CASE);
        p.rect(3F, caseTop, w - 3F, caseTop + 0.5F, CASE_LIP);

        // The readout window is 13 tall, at most scale 1.5, with margin 4 and a right inset of 2.
        digits(p, row, 5F, caseTop + 2F, w - 5F, caseTop + 15F, 1.5F, 4F, 2F);

        if (row.gauge() >= 0) {
            // The meter fills the case below the readout, 2 in from each side and 2 above the case
            // bottom, and prints 0/50/100.
            edgewise(p, 5F, caseTop + 17F, w - 5F, caseBottom - 2F, row.gauge(), 1F, true);
        }

        // Overall status card under the case.
        annunciator(p, f, 3F, 51.5F, w - 3F, 63.5F, 1F);

        // Page lamps centred under the card.
        final float lw = Math.min(f.pages(), 12) * 5 - 1.5F;
        // lw is the lamp row width: up to 12 lamps on a 5 pitch, less the final 1.5 gap. Example:
        // 4 pages gives 18.5, starting at w/2 minus 9.25. Past 12 pages the numeric plate is drawn
        // instead, starting at the 12-lamp left edge.
        pageLamps(p, w / 2F - lw / 2F, 65.25F, 1F, f.page(), f.pages(), 12);
    }
}
