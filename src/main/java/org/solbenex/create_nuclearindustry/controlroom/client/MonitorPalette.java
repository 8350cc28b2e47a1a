package org.solbenex.create_nuclearindustry.controlroom.client;

import org.solbenex.create_nuclearindustry.controlroom.MonitorRow;
import org.solbenex.create_nuclearindustry.controlroom.MonitorTheme;

/**
 * Every colour a {@link MonitorStyle} paints from, one palette per theme.
 *
 * <p>{@link #legendText} is the one override: {@code 0} means the legend uses each series' own
 * colour — see {@link #legend}.
 */
public record MonitorPalette(
        int backdrop, int titleBand, int titleText, int titleRule, int text, int label, int dim,
        int good, int warn, int bad, int statusGood, int statusWarn, int statusBad,
        int tileWarn, int tileWarnText, int tileBad, int tileBadText,
        int graphBackground, int grid, int legendText, int[] series, int[] guiSeries) {

    /** The default palette. */
    public static final MonitorPalette STANDARD = new MonitorPalette(
            -16050927, 0, -4656956, -13874630, -4656956, -9531526, -9531526,
            -9445522, -1003456, -42422, -9445522, -1003456, -42422, 0,
            0, 0, 0, -15588837, -14534098, 0,
            new int[]{-34224, -10962689, -3764993},
            new int[]{-34224, -10962689, -3764993});

    /** The process computer's palette. */
    public static final MonitorPalette PROCESS_COMPUTER = new MonitorPalette(
            -16447476, -15782782, -1, -13988708, -1511182, -10496024, -9663850,
            -11141274, -171, -43691, -11141274, -171, -43691, 0,
            0, 0, 0, -16447476, -14792104, 0,
            new int[]{-171, -11141121, -43521},
            new int[]{-171, -11141121, -43521});

    /** The mimic board's palette — a light board, not a dark console. */
    public static final MonitorPalette MIMIC_BOARD = new MonitorPalette(
            -4930120, -14933986, -790041, -7692656, -15723502, -13221317, -11181222,
            -15508443, -8762880, -5759470, -11740838, -806342, -46534, -806342,
            -15068672, -3657697, -2324, -988461, -7097208, -15723502,
            new int[]{-3134944, -14659384, -14775750},
            new int[]{-42418, -9529601, -11745174});

    /**
     * Any theme without its own case falls back to the standard palette, so a new theme renders
     * with STANDARD colours until a case is added.
     */
    public static MonitorPalette of(MonitorTheme theme) {
        return switch (theme) {
            case PROCESS_COMPUTER -> PROCESS_COMPUTER;
            case MIMIC_BOARD -> MIMIC_BOARD;
            default -> STANDARD;
        };
    }

    /** A row's own colour, for both its text and its bar. */
    public int tone(MonitorRow.Tone t) {
        // NORMAL and any tone without its own case use the plain text colour.
        return switch (t) {
            case DIM -> dim;
            case GOOD -> good;
            case WARN -> warn;
            case BAD -> bad;
            default -> text;
        };
    }

    /** The status colour for a tone. */
    public int status(MonitorRow.Tone t) {
        // Only GOOD and BAD have their own status colour; every other tone, DIM included, shows as
        // a warning.
        return switch (t) {
            case GOOD -> statusGood;
            case BAD -> statusBad;
            default -> statusWarn;
        };
    }

    /** The legend colour for a series, falling back to the series hue where the theme has none. */
    public int legend(int series) {
        // Only the mimic board sets legendText, so only its legend text is one colour; the others
        // use series[series], which throws if the index is not below the array length (three in
        // every palette).
        return legendText != 0 ? legendText : this.series[series];
    }
}
