package org.solbenex.create_nuclearindustry.reactor.pwr.physics;

/**
 * Steam saturation: boiling point ↔ pressure, interpolated in log-space.
 * Data points run from 100 °C (1.01 bar) to the critical point
 * (374 °C / 220.6 bar); lookups outside that range are clamped.
 */
public final class SaturationTable {

    public static final double MIN_TEMPERATURE = 100.0;
    public static final double MAX_TEMPERATURE = 374.0;

    private static final double[] CELSIUS = {
            100, 110, 120, 130, 140, 150, 160, 170, 180, 190,
            200, 210, 220, 230, 240, 250, 260, 270, 280, 290,
            300, 310, 320, 330, 340, 350, 360, 370, 374};

    private static final double[] BAR = {
            1.0142, 1.4338, 1.9867, 2.7028, 3.6154, 4.7616, 6.1823, 7.9219, 10.028, 12.552,
            15.549, 19.077, 23.196, 27.971, 33.469, 39.762, 46.923, 55.030, 64.166, 74.418,
            85.879, 98.651, 112.84, 128.58, 146.01, 165.29, 186.66, 210.43, 220.64};

    /** Natural log of each pressure, for log-space interpolation. */
    private static final double[] LOG_BAR = new double[BAR.length];

    static {
        // Log pressures are filled once; interpolating in log-space follows the near-exponential
        // curve.
        for (int i = 0; i < BAR.length; i++) LOG_BAR[i] = Math.log(BAR[i]);
    }

    private SaturationTable() {}

    public static double minPressure() { return BAR[0]; }

    public static double maxPressure() { return BAR[BAR.length - 1]; }

    /** Saturation pressure (bar) at the given boiling temperature (°C), clamped. */
    public static double pressure(double celsius) {
        // Written as !(>) so NaN also returns the lowest pressure.
        if (!(celsius > MIN_TEMPERATURE)) return BAR[0];
        if (celsius >= MAX_TEMPERATURE) return BAR[BAR.length - 1];
        // Only reached strictly inside the range, so i + 1 is always a valid index.
        int i = segment(CELSIUS, celsius);
        double t = (celsius - CELSIUS[i]) / (CELSIUS[i + 1] - CELSIUS[i]);
        return Math.exp(LOG_BAR[i] + t * (LOG_BAR[i + 1] - LOG_BAR[i]));
    }

    /** Saturation temperature (°C) at the given pressure (bar), clamped. Inverse of {@link #pressure}. */
    public static double temperature(double bar) {
        // NaN and non-positive pressures return the minimum temperature before Math.log is taken.
        if (!(bar > BAR[0])) return MIN_TEMPERATURE;
        if (bar >= BAR[BAR.length - 1]) return MAX_TEMPERATURE;
        double logBar = Math.log(bar);
        int i = segment(LOG_BAR, logBar);
        double t = (logBar - LOG_BAR[i]) / (LOG_BAR[i + 1] - LOG_BAR[i]);
        return CELSIUS[i] + t * (CELSIUS[i + 1] - CELSIUS[i]);
    }

    /** Rightmost segment [i, i+1] with {@code table[i] <= value} (values strictly inside the range). */
    private static int segment(double[] table, double value) {
        int lo = 0, hi = table.length - 2;
        while (lo < hi) {
            // Rounds mid up so lo = mid always shrinks the range and the loop ends.
            int mid = (lo + hi + 1) >>> 1;
            if (table[mid] <= value) lo = mid;
            else hi = mid - 1;
        }
        return lo;
    }
}
