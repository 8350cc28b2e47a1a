package org.solbenex.create_nuclearindustry.controlroom.client;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.solbenex.create_nuclearindustry.controlroom.ControlMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.MonitorLayout;
import org.solbenex.create_nuclearindustry.controlroom.MonitorPaging;
import org.solbenex.create_nuclearindustry.controlroom.MonitorRow;
import org.solbenex.create_nuclearindustry.controlroom.MonitorStatus;

/**
 * "Process computer" monitor style: a dark terminal page with a blue header
 * band, a plant-data table with segmented gauges and alarm flags, a
 * three-trace trend graph with a legend carrying each trace's latest value,
 * and a status footer. BAD alarms blink; WARN alarms are drawn in amber.
 */
final class ProcessComputerStyle implements MonitorStyle {
    static final ProcessComputerStyle INSTANCE = new ProcessComputerStyle();

    /** Translation key prefix for the texts this style renders. */
    static final String KEY = "create_nuclearindustry.monitor.style.";

    private static String text(final String key, final Object... arguments) {
        return Component.translatable(KEY + key, arguments).getString();
    }

    private static final int GLASS = 0xFF05080C;
    // Scan lines, drawn only at the detail level.
    private static final int SCAN = 0xFF0A1219;
    private static final int BAND = 0xFF0F2C82;
    private static final int BAND_TEXT = 0xFFFFFFFF;
    private static final int CLOCK = 0xFFFFFF55;
    private static final int CHIP = 0xFF55FFFF;
    private static final int CHIP_TEXT = 0xFF000000;
    private static final int FRAME = 0xFF2A8C9C;
    private static final int PANEL_TITLE = 0xFF55FFFF;
    private static final int LABEL = 0xFF5FD7E8;
    private static final int UNIT = 0xFF6FA0AE;
    private static final int LEADER = 0xFF1F4250;
    private static final int TEXT = 0xFFE8F0F2;
    private static final int DIM = 0xFF6C8A96;
    private static final int GOOD = 0xFF55FF66;
    private static final int WARN = 0xFFFFFF55;
    private static final int BAD = 0xFFFF5555;
    private static final int BAD_FILL = 0xFFD01818;
    private static final int BAD_FILL_TEXT = 0xFFFFFFFF;
    private static final int WARN_FILL = 0xFFFFFF55;
    private static final int WARN_FILL_TEXT = 0xFF000000;
    private static final int SEGMENT_OFF = 0xFF12303A;
    private static final int SEGMENT_ON = 0xFF3FD860;
    private static final int AXIS = 0xFF4F8C9C;
    private static final int GRID = 0xFF1E4A58;
    private static final int AXIS_TEXT = 0xFF6FA0AE;

    /** Letters of the trend legend keys, one per trace. */
    private static final String[] LETTERS = {"A", "B", "C"};

    private ProcessComputerStyle() {
    }

    /**
     * The clock shown in the header: the level's day time when the block is in
     * a level, a fixed time otherwise.
     */
    private static String clock(final MonitorFrame f) {
        // Outside a level the clock reads 06000 ticks, which shows as 12:00. Negative day times
        // are wrapped into 0..23999 by floorMod before use.
        final long dayTime = f.monitor().getLevel() == null
            ? 6000L : Math.floorMod(f.monitor().getLevel().getDayTime(), 24000L);
        // Tick 0 is 06:00, so the hour is shifted by six. For example, 18000 ticks gives (18 + 6)
        // % 24 = 00, and 13500 gives 19:30.
        final long hours = (dayTime / 1000L + 6L) % 24L;
        // Each 1000 ticks is one hour, so 500 ticks past the hour is 30 minutes.
        final long minutes = (dayTime % 1000L) * 60L / 1000L;
        return String.format("%02d:%02d", hours, minutes);
    }

    /** Text colour of a value with the given tone. */
    private static int tone(final MonitorRow.Tone tone) {
        return switch (tone) {
            case DIM -> DIM;
            case GOOD -> GOOD;
            case WARN -> WARN;
            case BAD -> BAD;
            default -> TEXT;
        };
    }

    /** Colour of the lit bar segments for the given tone. */
    private static int segment(final MonitorRow.Tone tone) {
        return switch (tone) {
            case DIM -> DIM;
            case WARN -> WARN;
            case BAD -> BAD;
            default -> SEGMENT_ON;
        };
    }

    @Override
    public void draw(final MonitorFrame f) {
        // The painter is finished in the finally block, so whatever was queued is still flushed
        // when drawing throws partway.
        final Painter p = new Painter(f);
        try {
            page(p, f);
        } finally {
            p.finish();
        }
    }

    private static void page(final Painter p, final MonitorFrame f) {
        final float w = f.width();
        final float h = f.height();
        p.rect(0, 0, w, h, GLASS);
        if (f.detail()) {
            // Detail level only: a scan line every 2px.
            for (float y = 1; y < h; y += 2) {
                p.rect(0, y, w, y + 0.5f, SCAN);
            }
        }
        if (f.single()) {
            single(p, f);
            return;
        }
        final MonitorPaging.PcChrome chrome = MonitorPaging.pcChrome(w, h);
        final float u = chrome.u();
        // This is true for the only page of a single-page monitor too. The split below also
        // requires more than one page before it treats the last page specially.
        final boolean lastPage = f.page() == f.pages() - 1;
        // With AUTO and more than one page, the last page is laid out differently.
        final MonitorLayout layout = f.config().layout();
        final MonitorPaging.Split split = MonitorPaging.split(
            layout, w, h, layout == MonitorLayout.AUTO && lastPage && f.pages() > 1);
        final MonitorPaging.Boxes boxes = MonitorPaging.boxes(
            split, w, chrome.bodyTop(), chrome.bodyBottom(), 2f * u, u);
        final List<MonitorDraw.Reading> readings = MonitorDraw.readings(f.lines());

        if (boxes.rows() != null) {
            final MonitorPaging.Box inner = MonitorPaging.pcPanelInner(boxes.rows(), u);
            final MonitorPaging.PcRows sizing = MonitorPaging.pcRows(
                inner.width(), inner.height(), readings.size(), u);
            // The start index is clamped to the list size, so a page index past the data gives an
            // empty sublist instead of an out-of-range error.
            final int from = Math.min(readings.size(), f.page() * sizing.perPage());
            final List<MonitorDraw.Reading> shown = readings.subList(
                from, Math.min(readings.size(), from + sizing.perPage()));
            panel(p, boxes.rows(), u, text("plant_data"), null);
            final float[] bar = table(p, f, shown, inner, sizing.scale());
            // A zero gauge width means the table dropped the gauge column, and then no scale
            // labels are drawn.
            if (bar[1] > 0f) {
                barScale(p, boxes.rows(), u, bar[0], bar[1]);
            }
        }

        // The header is drawn after the table, so its band covers any row that reaches into it. It
        // carries the status itself only when the chrome leaves no footer.
        header(p, f, w, u, chrome.footer() == 0f);

        if (boxes.graph() != null) {
            panel(p, boxes.graph(), u, text("trend"), text("trend_caption"));
            trend(p, f, MonitorPaging.pcPanelInner(boxes.graph(), u), u, false);
        }

        if (chrome.footer() > 0f) {
            footer(p, f, readings, w, h, u);
        }
    }

    // -- components ----------------------------------------------------------

    /** Text on a filled box; returns the box's right edge. */
    private static float chip(final Painter p, final String slug, final float x, final float y,
                              final float s, final int fill, final int color) {
        // The box is the text width plus one unit of padding on each side, with the text placed
        // 1.5 units in.
        final float width = p.width(slug) * s + 2f * s;
        p.rect(x, y - s, x + width, y + 8f * s, fill);
        p.text(slug, x + 1.5f * s, y, color, s);
        return x + width;
    }

    /**
     * Draws the overall status word, ending at {@code x} when {@code right} is
     * true or starting at {@code x} otherwise, and returns the box's left edge.
     * BAD blinks between a filled box and an outline, WARN is a filled amber
     * box. A positive {@code room} shrinks a word that would be wider than it.
     */
    private static float statusChip(final Painter p, final MonitorFrame f,
                                    final float x, final float y, final float s,
                                    final boolean right, final float room) {
        final String word = MonitorDraw.upper(MonitorDraw.status(f.reading()));
        float scale = s;
        float wordY = y;
        float width = p.width(word) * scale + 3f * scale;
        if (room > 0f && width > room) {
            // The shrink never goes below 60% of the base scale, so a very long word can still be
            // wider than room.
            scale = Math.max(0.6f * s, s * room / width);
            // Keep the shrunk word vertically centred in the original box.
            wordY = y + (s - scale) * 4f;
            width = p.width(word) * scale + 3f * scale;
        }
        final float x0 = right ? x - width : x;
        final MonitorRow.Tone tone = MonitorStatus.tone(f.reading().status());
        if (tone == MonitorRow.Tone.BAD) {
            if (f.blink()) {
                p.rect(x0, wordY - scale, x0 + width, wordY + 8f * scale, BAD_FILL);
                p.text(word, x0 + 1.5f * scale, wordY, BAD_FILL_TEXT, scale);
            } else {
                p.frame(x0, wordY - scale, x0 + width, wordY + 8f * scale, Math.max(1f, 0.75f * scale), BAD);
                p.text(word, x0 + 1.5f * scale, wordY, BAD, scale);
            }
        } else if (tone == MonitorRow.Tone.WARN) {
            p.rect(x0, wordY - scale, x0 + width, wordY + 8f * scale, WARN);
            p.text(word, x0 + 1.5f * scale, wordY, WARN_FILL_TEXT, scale);
        } else {
            p.text(word, x0 + 1.5f * scale, wordY, GOOD, scale);
        }
        return x0;
    }

    private static void header(final Painter p, final MonitorFrame f,
                               final float w, final float u, final boolean withStatus) {
        p.rect(0, 0, w, 11f * u, BAND);
        final float y = 2f * u;
        // x is the right edge of the kind chip, and the title starts 4 units after it.
        float x = chip(p, MonitorDraw.code(f.reading().kind()), 2f * u, y, u, CHIP, CHIP_TEXT);
        float right = w - 2.5f * u;
        if (withStatus) {
            // Without a footer the header carries the status and, when paging,
            // the page badge ("1/2").
            right = statusChip(p, f, right, y, u, true, w * 0.45f) - 4f * u;
            if (f.pages() > 1) {
                final String badge = (f.page() + 1) + "/" + f.pages();
                p.textRight(badge, right, y, CHIP, u);
                right -= p.width(badge) * u + 4f * u;
            }
        } else {
            final String stamp = clock(f);
            p.textRight(stamp, right, y, CLOCK, u);
            right -= p.width(stamp) * u + 6f * u;
        }
        p.fitted(MonitorDraw.upper(MonitorDraw.title(f.reading(), f.config())),
            x + 4f * u, y, right - x - 4f * u, BAND_TEXT, u);
    }

    private static void footer(final Painter p, final MonitorFrame f,
                               final List<MonitorDraw.Reading> readings,
                               final float w, final float h, final float u) {
        final float y0 = h - 10f * u;
        p.rect(0, y0, w, y0 + Math.max(1f, 0.75f * u), FRAME);
        final float y = y0 + 2.5f * u;
        float x = 3f * u;
        final String label = text("status");
        p.text(label, x, y, LABEL, u);
        // The measured width includes a trailing space, plus one more unit, so the chip's box is
        // set off from the label.
        x += p.width(label + " ") * u + u;
        statusChip(p, f, x, y, u, false, 0f);
        final String page = text("page", f.page() + 1, f.pages());
        p.textRight(page, w - 3f * u, y, TEXT, u);
        int alarms = 0;
        boolean bad = false;
        for (final MonitorDraw.Reading reading : readings) {
            if (reading.tone() == MonitorRow.Tone.WARN || reading.tone() == MonitorRow.Tone.BAD) {
                alarms++;
                // Any BAD row turns the whole alarm count red. WARN rows alone colour it amber.
                bad |= reading.tone() == MonitorRow.Tone.BAD;
            }
        }
        // The alarm count is skipped when it would overlap the status word.
        final String alarmText = alarms > 0 ? text("alarms", alarms) : text("no_alarms");
        // The alarm text ends 8 units left of the right-aligned page text.
        final float alarmX = w - 3f * u - p.width(page) * u - 8f * u - p.width(alarmText) * u;
        // This is an estimate of where the status chip ends, from its word width plus 10 units. It
        // is not the chip's actual returned edge.
        final float statusEnd = x + p.width(MonitorDraw.upper(MonitorDraw.status(f.reading())))
            * u + 10f * u;
        if (alarmX > statusEnd) {
            p.text(alarmText, alarmX, y,
                bad ? BAD : (alarms > 0 ? WARN : DIM), u);
        }
    }

    /** A framed panel with its title (and optional caption) cut into the top edge. */
    private static void panel(final Painter p, final MonitorPaging.Box box, final float u,
                              final String title, final String caption) {
        final float border = Math.max(1f, 0.75f * u);
        final float lineY = box.y0() + 3.5f * u;
        p.frame(box.x0(), lineY, box.x1(), box.y1(), border, FRAME);
        final float tx = box.x0() + 5f * u;
        // Knock out a frame gap behind the title so it reads cut into the
        // panel's top edge.
        final float tw = p.width(title) * u;
        // The gap spans from 2 units before the title to one unit after it, at the frame line's
        // height and thickness.
        p.rect(tx - 2f * u, lineY, tx + tw + u, lineY + border, GLASS);
        p.text(title, tx, box.y0(), PANEL_TITLE, u);
        if (caption != null) {
            final float cw = p.width(caption) * u;
            final float cx = box.x1() - 5f * u - cw;
            // The caption is dropped when it would run into the title.
            if (cx > tx + tw + 6f * u) {
                p.rect(cx - 2f * u, lineY, cx + cw + u, lineY + border, GLASS);
                p.text(caption, cx, box.y0(), DIM, u);
            }
        }
    }

    /**
     * The plant-data table: label with dotted leader, right-aligned value,
     * unit column, alarm flag column and a segmented gauge column. The flag
     * and gauge columns are dropped when the panel is too narrow.
     *
     * @return {barLeft, barWidth} of the gauge column; barWidth is 0 when no
     *         gauge column was drawn
     */
    private static float[] table(final Painter p, final MonitorFrame f,
                                 final List<MonitorDraw.Reading> rows,
                                 final MonitorPaging.Box box, final float s) {
        if (rows.isEmpty()) {
            // With nothing to show, the table reports no gauge column, so no scale labels are
            // drawn.
            p.fitted(MonitorDraw.upper(MonitorDraw.label("no_rows")), box.x0(), box.y0(),
                box.width(), DIM, s);
            return new float[]{0f, 0f};
        }
        final float x0 = box.x0();
        final float tx1 = box.x1();
        final float tw = tx1 - x0;
        float longestLabel = 0f;
        float longestValue = 0f;
        float longestNumber = 0f;
        float longestUnit = 0f;
        for (final MonitorDraw.Reading row : rows) {
            longestLabel = Math.max(longestLabel, p.width(row.label()));
            // The longest number over all rows is used only when no row has a unit.
            longestValue = Math.max(longestValue, p.width(row.number()));
            if (!row.unit().isEmpty()) {
                // Rows with a unit decide the width of the number column.
                longestNumber = Math.max(longestNumber, p.width(row.number()));
                longestUnit = Math.max(longestUnit, p.width(row.unit()));
            }
        }
        longestLabel *= s;
        // When any row has a unit, only those rows size the value column. Numbers in rows without
        // units may then run further left.
        longestValue = (longestNumber > 0 ? longestNumber : longestValue) * s;
        longestUnit *= s;
        // The flag column fits the wider of the two flag words.
        final String badWord = text("flag.bad");
        final String warnWord = text("flag.warn");
        final float flagW = (Math.max(p.width(badWord), p.width(warnWord)) + 3f) * s;
        final float gap = 4f * s;
        final float valueW = longestValue + (longestUnit > 0f ? 3f * s + longestUnit : 0f);
        // The label is only guaranteed 40 units when the flag column is checked. This is a looser
        // test than the one for the gauge.
        final float labelFloor = Math.min(longestLabel, 40f * s);
        // The gauge is limited to 90 units. It is whatever is left after the label (at most 45% of
        // the width), three gaps, the value, the flag and 2 units. Below 24 units the gauge is
        // dropped.
        final float barW = Math.min(tw - Math.min(longestLabel, tw * 0.45f) - gap * 3f
            - valueW - flagW - 2f * s, 90f * s);
        final boolean barFit = barW >= 24f * s;
        // The flag test does not reserve space for the gauge. When both fit, the gauge is placed
        // first, to the far right.
        final boolean flagFit = tw - labelFloor - gap * 2f - valueW - flagW >= 0f;
        // Columns are laid out from the right edge: gauge, flag, unit, value.
        float right = tx1;
        float barLeft = 0f;
        if (barFit) {
            barLeft = right - barW;
            right = barLeft - gap;
        }
        float flagX = 0f;
        if (flagFit) {
            flagX = right - flagW;
            right = flagX - gap;
        }
        final float unitEdge = longestUnit > 0f ? right - longestUnit : right;
        final float valueRight = longestUnit > 0f ? unitEdge - 3f * s : right;

        final float pitch = 10f * s;
        for (int i = 0; i < rows.size(); i++) {
            final MonitorDraw.Reading row = rows.get(i);
            // Rows are 10 units apart. The extra unit leaves room for fills that start one unit
            // above the text.
            final float y = box.y0() + i * pitch + s;
            final float valueLeft = valueRight - p.width(row.number()) * s;
            // The label is cut 6 units before its own value, and also at the longest label, so
            // labels line up in a column.
            final float labelRoom = Math.min(valueLeft - x0 - 6f * s, longestLabel);
            p.fitted(row.label(), x0, y, labelRoom, LABEL, s);
            // Dotted leader between the label and the value, on a fixed grid.
            final float labelEnd = x0 + Math.min(p.width(row.label()) * s, labelRoom);
            final float pitch3 = 3f * s;
            // Dots snap to a 3-unit grid measured from x0, starting at least one pitch past the
            // label. Leaders on different rows therefore line up. The last dot stops a pitch short
            // of the value.
            for (float dx = x0 + (float) Math.ceil((labelEnd + pitch3 - x0) / pitch3) * 3f * s;
                 dx < valueLeft - pitch3; dx += pitch3) {
                p.rect(dx, y + 6f * s, dx + s, y + 7f * s, LEADER);
            }
            if (flagFit && row.tone() == MonitorRow.Tone.BAD && f.blink()) {
                // The flag fill is drawn before the text so the flag word lands on top of it.
                p.rect(flagX, y - s, flagX + flagW, y + 8f * s, BAD_FILL);
            }
            // A negative gauge value means the row has no gauge.
            if (barFit && row.gauge() >= 0f) {
                segmentBar(p, barLeft, y + s, barW, 5f * s, row.gauge(), segment(row.tone()), s);
            }
            p.text(row.number(), valueLeft, y, tone(row.tone()), s);
            if (!row.unit().isEmpty()) {
                p.text(row.unit(), unitEdge, y, UNIT, s);
            }
            if (flagFit && row.tone() == MonitorRow.Tone.BAD) {
                p.text(badWord, flagX + 1.5f * s, y, f.blink() ? BAD_FILL_TEXT : BAD, s);
            } else if (flagFit && row.tone() == MonitorRow.Tone.WARN) {
                p.text(warnWord, flagX + 1.5f * s, y, WARN, s);
            }
        }
        return new float[]{barLeft, barFit ? barW : 0f};
    }

    /**
     * Labels the gauge column with its range ("0" and "100%", or just "%" when
     * both do not fit), cut into the panel's top edge.
     */
    private static void barScale(final Painter p, final MonitorPaging.Box panel, final float u,
                                 final float barLeft, final float barWidth) {
        final float border = Math.max(1f, 0.75f * u);
        final float s = 0.75f * u;
        // Two labels are used only when both fit with 6 units to spare. Otherwise a single "%"
        // sits at the right end.
        final boolean two = barWidth >= (p.width("0") + p.width("100%")) * s + 6f * u;
        final String[] marks = two ? new String[]{"0", "100%"} : new String[]{"%"};
        for (int i = 0; i < marks.length; i++) {
            final float w = p.width(marks[i]) * s;
            final float x = two && i == 0 ? barLeft : barLeft + barWidth - w;
            // Each mark knocks a gap into the panel's top frame line, as the panel title does.
            p.rect(x - u, panel.y0() + 3.5f * u, x + w + u, panel.y0() + 3.5f * u + border, GLASS);
            p.text(marks[i], x, panel.y0() + u, DIM, s);
        }
    }

    /**
     * A row of segments filling {@code width}; the lit share is the clamped
     * fraction rounded to the nearest segment.
     */
    private static void segmentBar(final Painter p, final float x, final float y,
                                   final float width, final float height, final float fraction,
                                   final int lit, final float u) {
        final float pitch = 3f * u;
        // There is one segment per 3 units, counting the final segment's missing gap, and always
        // at least one. For example, width 29 at u = 1 gives (29 + 1) / 3 = 10 segments.
        final int segments = Math.max(1, (int) ((width + u) / pitch));
        // The fraction is clamped before rounding. For example, 0.44 of 10 segments lights 4, and
        // 0.45 lights 5 because Math.round rounds half up.
        final int filled = Math.round(Math.max(0f, Math.min(1f, fraction)) * segments);
        for (int i = 0; i < segments; i++) {
            final float sx = x + i * pitch;
            p.rect(sx, y, sx + 2f * u, y + height,
                i < filled ? lit : SEGMENT_OFF);
        }
    }

    /**
     * The trend graph: optional dotted grid, axes with ticks, the history
     * traces, a 0/50/100 value ladder, a time scale and the legend.
     * {@code compact} (forced on short panels) drops the value ladder, the
     * middle time label and the legend values.
     */
    private static void trend(final Painter p, final MonitorFrame f,
                              final MonitorPaging.Box box, final float u, boolean compact) {
        final float x0 = box.x0();
        final float y0 = box.y0();
        final float x1 = box.x1();
        final float y1 = box.y1();
        final float s = Math.max(0.6f, 0.75f * u);
        final List<Component> names = MonitorDraw.legend(f.reading(), f.config());
        final int n = names.size();
        // Panels shorter than 60 units are always compact, whatever the caller passed.
        compact |= y1 - y0 < 60f * u;
        // Legend keys go on one row while each key gets at least 40u.
        final boolean oneRow = compact || (x1 - x0 - 4 * (n - 1) * u) / n >= 40f * u;
        final int rows = oneRow ? 1 : (n + 1) / 2;
        final float caption = 10 * rows * u;
        // Room for the value ladder left of the plot, none in compact mode.
        final float ladderWidth = compact ? 0f : p.width("100") * s + 2f * u;
        final float px0 = x0 + ladderWidth;
        final float px1 = x1 - u;
        final float py0 = compact ? y0 + u : y0 + 4f * s;
        // Space below the plot for the time scale.
        final float labelLane = 7f * s + 3f * u;
        final float py1 = y1 - caption - labelLane - (compact ? 0f : u);
        // The graph is skipped entirely on panels too small for a usable plot, with no axes and no
        // legend.
        if (py1 - py0 < 10f || px1 - px0 < 20f) {
            return;
        }
        final float border = Math.max(1f, 0.75f * u);

        if (f.detail()) {
            // Dotted grid lines at the quarter marks of both axes.
            final float dot = Math.max(0.75f, 0.5f * u);
            final float dashPitch = 3f * u;
            for (int k = 1; k <= 3; k++) {
                // The plot is divided into quarters. For example, if the plot spans 40px, the grid
                // lines sit 10, 20 and 30px up from the axis.
                final float gy = py1 - (py1 - py0) * k / 4f;
                for (float dx = px0 + dashPitch; dx < px1; dx += dashPitch) {
                    p.rect(dx, gy, dx + dot, gy + dot, GRID);
                }
                final float gx = px0 + (px1 - px0) * k / 4f;
                for (float dy = py0; dy < py1; dy += dashPitch) {
                    p.rect(gx, dy, gx + dot, dy + dot, GRID);
                }
            }
        }
        p.rect(px0 - border, py0, px0, py1 + border, AXIS);
        p.rect(px0 - border, py1, px1, py1 + border, AXIS);
        for (int k = 0; k < 5; k++) {
            final float gy = py1 - (py1 - py0) * k / 4f;
            p.rect(px0 - border - 2f * u, gy, px0 - border, gy + border, AXIS);
        }
        final float s2 = Math.max(1f, 0.75f * u);

        final ControlMonitorBlockEntity be = f.monitor();
        final int[] traceColors = MonitorDraw.lineColors(
            MonitorPalette.PROCESS_COMPUTER.series(), n);
        // Traces are drawn after the grid and axes so they sit on top of them.
        traces(p, be, px0, py0, px1, py1, traceColors, s2);

        if (!compact) {
            // Value ladder: label text and its position in quarters of the height.
            final String[][] ladder = {{"100", "4"}, {"50", "2"}, {"0", "0"}};
            for (final String[] mark : ladder) {
                // The second entry is parsed as the number of quarters of height above the axis.
                // So "100" sits at 4/4, which is the top of the plot.
                final float gy = py1 - (py1 - py0) * Integer.parseInt(mark[1]) / 4f;
                p.textRight(mark[0], px0 - border - 3f * u, gy - 3.5f * s, AXIS_TEXT, s);
            }
        }

        final float ty = py1 + border + 2f * u;
        // The time labels assume the plot spans the full history window. traces spaces 120 samples
        // across it.
        p.text("-2M", px0, ty, AXIS_TEXT, s);
        p.textRight("0", px1, ty, AXIS_TEXT, s);
        // The middle label is shown only when three label widths and 8 units fit, so it cannot
        // crowd the end labels.
        if (!compact && px1 - px0 > 3 * p.width("-1M") * s + 8f * u) {
            p.textCenter("-1M", (px0 + px1) / 2f, ty, AXIS_TEXT, s);
        }
        legend(p, f.monitor(), names, traceColors, x0, x1, y1 - caption + 1.5f * u, u, oneRow, compact);
    }

    /**
     * Plots the history of each trace with the newest sample at the right
     * edge. Values are clamped to 0..1, NaN samples leave a gap, and
     * consecutive samples are joined by a vertical riser.
     */
    private static void traces(final Painter p, final ControlMonitorBlockEntity be,
                               final float px0, final float py0, final float px1, final float py1,
                               final int[] colors, final float s) {
        final int size = be.historySize();
        // The spacing is set for 120 samples, so the newest sample sits at px1 and sample 119-back
        // sits at px0. A longer history would be drawn left of the axis.
        final float stepX = (px1 - px0) / 119f;
        final float h = py1 - py0 - s;
        // Drawn back to front, so trace A ends up on top.
        for (int line = 2; line >= 0; line--) {
            // Indexes 0..2 are assumed to exist. A colour of 0 marks a trace that is not shown.
            if (colors[line] == 0) {
                continue;
            }
            float prevY = Float.NaN;
            for (int i = 0; i < size; i++) {
                final float sample = MonitorDraw.sample(be, line, i);
                if (Float.isNaN(sample)) {
                    // Resetting prevY leaves a gap, so no riser joins the samples on either side
                    // of a NaN.
                    prevY = Float.NaN;
                    continue;
                }
                final float x = px1 - (size - 1 - i) * stepX;
                // The height subtracts one stroke so a value of 1 is drawn inside the plot instead
                // of above py0.
                final float y = py1 - Math.max(0f, Math.min(1f, sample)) * h;
                // Each sample draws a step that covers the previous interval. The first sample has
                // no earlier interval and draws a zero-width step.
                p.rect(i == 0 ? x : x - stepX, y - s, x, y, colors[line]);
                if (!Float.isNaN(prevY)) {
                    final float rx = x - stepX;
                    p.rect(rx - s / 2f, Math.min(y, prevY) - s, rx + s / 2f,
                        Math.max(y, prevY), colors[line]);
                }
                prevY = y;
            }
        }
    }

    /**
     * The trend legend. Compact: the trace names in their colours on one row,
     * shrunk to fit. Otherwise one key per trace: a letter chip, the name and,
     * when there is room, the latest value as a percentage.
     */
    private static void legend(final Painter p, final ControlMonitorBlockEntity be,
                               final List<Component> names, final int[] colors, final float x0,
                               final float x1, final float y, final float u,
                               final boolean oneRow, final boolean compact) {
        final int n = names.size();
        if (compact) {
            final float gap = 5f * u;
            float total = 0f;
            for (final Component name : names) {
                total += p.width(MonitorDraw.upper(name));
            }
            // The shared scale stays between 0.6 and u. The max(1, total) guards against dividing
            // by zero when all names are empty.
            final float width = Math.max(0.6f, Math.min(u,
                (x1 - x0 - (n - 1) * gap) / Math.max(1f, total)));
            final float slot = (x1 - x0 - (n - 1) * gap) / n;
            // When every name fits at the shared scale, names are packed by their own widths.
            // Otherwise each gets an equal slot and fitted cuts it to that slot.
            final boolean fitAll = total * width + (n - 1) * gap <= x1 - x0;
            float cx = x0;
            for (int i = 0; i < n; i++) {
                final String name = MonitorDraw.upper(names.get(i));
                final float nw = p.width(name) * width;
                final float cell = fitAll ? nw : slot;
                p.fitted(name, cx, y + (u - width) * 4f, cell, colors[i], width);
                cx += Math.min(nw, cell) + gap;
            }
            return;
        }
        final float slot = oneRow ? (x1 - x0 - 3 * (n - 1) * u) / n : (x1 - x0 - 4f * u) / 2f;
        final int newest = be.historySize() - 1;
        for (int i = 0; i < n; i++) {
            final float sx = oneRow ? x0 + i * (slot + 3f * u) : x0 + (i % 2) * (slot + 4f * u);
            final float ly = oneRow ? y : y + (i / 2) * 10f * u;
            // LETTERS holds only three entries, so a legend with more than three names would index
            // past it.
            final float end = chip(p, LETTERS[i], sx, ly, u, colors[i], 0xFF000000);
            final String label = MonitorDraw.upper(names.get(i));
            // With no history the value reads "--". A NaN newest sample also reads "--".
            final float last = newest < 0 ? Float.NaN : MonitorDraw.sample(be, i, newest);
            final String value = Float.isNaN(last)
                ? "--"
                : Math.round(Math.max(0f, Math.min(1f, last)) * 100f) + "%";
            // The value is dropped when it would leave too little room for the name.
            final float vw = p.width(value) * u;
            float labelMax = slot - (end - sx) - 3f * u;
            // The value is shown only if the name still keeps at least 80% of its natural width
            // after the value and a 4-unit gap are removed.
            if (labelMax - vw - 4f * u >= p.width(label) * u * 0.8f) {
                p.textRight(value, sx + slot, ly, TEXT, u);
                labelMax -= vw + 4f * u;
            }
            p.fitted(label, end + 3f * u, ly, labelMax, colors[i], u);
        }
    }

    /**
     * Single-row view: either a compact trend graph, or one reading per page
     * with a large value, its gauge with a 0-100 scale and the status banner.
     * Without lines a DIM notice is shown.
     */
    private static void single(final Painter p, final MonitorFrame f) {
        final float w = f.width();
        final float h = f.height();
        p.rect(0, 0, w, 11f, BAND);
        final MonitorLayout layout = f.config().layout();
        final boolean graph = layout == MonitorLayout.CHART
            || (layout == MonitorLayout.BOTH && f.page() == f.pages() - 1);
        final float x = chip(p, MonitorDraw.code(f.reading().kind()), 2f, 2f, 1f,
            CHIP, CHIP_TEXT);
        if (graph) {
            // The single view works at a fixed unit of 1px. The trend is forced into compact mode
            // here.
            p.text(text("trend"), x + 3f, 2f, BAND_TEXT);
            trend(p, f, new MonitorPaging.Box(3f, 13f, w - 3f, h - 2f), 1f, true);
            return;
        }
        if (f.lines().isEmpty()) {
            p.fitted(MonitorDraw.upper(MonitorDraw.label("no_rows")), w / 2f, h / 2f - 4f,
                w - 6f, DIM, 1f, Painter.Align.CENTER);
            return;
        }
        final List<MonitorDraw.Reading> readings = MonitorDraw.readings(f.lines());
        // floorMod cycles the page index over the readings, so a page count larger than the row
        // count repeats rows instead of failing.
        final MonitorDraw.Reading reading = readings.get(Math.floorMod(f.page(), readings.size()));
        final String page = (f.page() + 1) + "/" + f.pages();
        p.textRight(page, w - 2.5f, 2f, DIM, 1f);
        p.fitted(reading.label(), x + 3f, 2f, w - x - 3f - p.width(page) - 6f, BAND_TEXT, 1f);
        final float unitW = reading.unit().isEmpty() ? 0f : p.width(reading.unit());
        // Value right-aligned, with its unit just after it.
        final float unitGap = 1f;
        final float blockRight = w - 4f - (reading.unit().isEmpty() ? 0f : unitW + unitGap);
        // The value scales up to 2.5x, shrinking when it would not fit.
        final float scale = Math.min(2.5f, (blockRight - 4f) / Math.max(1f, p.width(reading.number())));
        // A smaller scale moves the value down by half of the height it lost, keeping its centre
        // where a 2.5x value would be.
        final float vy = 16f + (2.5f - scale) * 4f;
        p.textRight(reading.number(), blockRight, vy, tone(reading.tone()), scale);
        if (!reading.unit().isEmpty()) {
            // The unit stays at scale 1, and its baseline is aligned with the bottom of the scaled
            // value.
            p.text(reading.unit(), blockRight + unitGap, vy + 7f * scale - 7f, UNIT);
        }
        if (reading.gauge() >= 0f) {
            segmentBar(p, 4f, 40f, w - 8f, 6f, reading.gauge(),
                segment(reading.tone()), 1f);
            // Ticks at every quarter, longer at 0, 50 and 100.
            for (int k = 0; k < 5; k++) {
                // The last tick is pulled in by one pixel so its 1px width ends at w - 4, the end
                // of the gauge.
                final float tick = 4f + (w - 8f - 1f) * k / 4f;
                p.rect(tick, 47f, tick + 1f, k % 2 == 0 ? 49f : 48f, AXIS);
            }
            p.text("0", 4f, 50f, AXIS_TEXT, 0.6f);
            p.textRight("100", w - 4f, 50f, AXIS_TEXT, 0.6f);
        }
        // Status banner: blinking red fill for BAD, amber fill for WARN,
        // otherwise an outline.
        final float y0 = h - 12f;
        final String status = MonitorDraw.upper(MonitorDraw.status(f.reading()));
        final MonitorRow.Tone single = MonitorStatus.tone(f.reading().status());
        if (single == MonitorRow.Tone.BAD && f.blink()) {
            p.rect(3f, y0, w - 3f, h - 2f, BAD_FILL);
            p.fitted(status, w / 2f, y0 + 1.5f, w - 10f, BAD_FILL_TEXT, 1f,
                Painter.Align.CENTER);
        } else if (single == MonitorRow.Tone.WARN) {
            p.rect(3f, y0, w - 3f, h - 2f, WARN_FILL);
            p.fitted(status, w / 2f, y0 + 1.5f, w - 10f, WARN_FILL_TEXT, 1f,
                Painter.Align.CENTER);
        } else {
            // In the off phase of the blink, BAD shows a red outline, so the banner still flashes
            // between fill and outline.
            final int ink = single == MonitorRow.Tone.BAD ? BAD : GOOD;
            p.frame(3f, y0, w - 3f, h - 2f, 1f, ink);
            p.fitted(status, w / 2f, y0 + 1.5f, w - 10f, ink, 1f,
                Painter.Align.CENTER);
        }
    }

}
