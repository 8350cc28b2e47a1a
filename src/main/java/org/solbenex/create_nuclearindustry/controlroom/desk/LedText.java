package org.solbenex.create_nuclearindustry.controlroom.desk;

import java.util.Locale;

/** What a LED readout must show, from one value and a width. It keeps as many decimals as fit,
 *  up to the requested maximum, and shows "OL" when even the integer part does not fit. */
public final class LedText {
    private LedText() {}

    /** {@code cells} is right-aligned in the readout; for a signed value its '-' is the first of them. */
    public record Readout(String cells, int dotAfter) {
        @Override public String toString() {
            if (dotAfter < 0) return cells;
            // The dot is drawn after the cell at index dotAfter and takes no cell of its own.
            return cells.substring(0, dotAfter + 1) + "." + cells.substring(dotAfter + 1);
        }
    }

    /** {@code width}: the cells the readout has, sign included. Zero or less draws nothing. */
    public static Readout format(double value, int width, int maxDecimals) {
        if (width <= 0) return new Readout("", -1);
        // NaN fills every cell with '-'.
        if (Double.isNaN(value)) return new Readout("-".repeat(width), -1);
        if (Double.isFinite(value)) {
            // At most width - 1 decimals, because at least one integer digit must fit.
            for (int decimals = Math.min(Math.max(0, maxDecimals), width - 1); decimals >= 0; decimals--) {
                // Locale.ROOT keeps the decimal separator '.', which the next line strips out.
                String magnitude = String.format(Locale.ROOT, "%." + decimals + "f", Math.abs(value));
                String printed = magnitude.replace(".", "");
                // Rounding to zero is not a negative number: "-0" must not keep its sign.
                boolean negative = value < 0 && printed.chars().anyMatch(c -> c != '0');
                int used = printed.length() + (negative ? 1 : 0);
                // If it does not fit, drop one decimal and try again; infinities skip the loop and
                // end as OL.
                if (used > width) continue;
                return new Readout(" ".repeat(width - used) + (negative ? "-" : "") + printed,
                        decimals > 0 ? width - decimals - 1 : -1);
            }
        }
        // A single cell cannot hold "OL", so it shows '-'.
        return new Readout(width >= 2 ? " ".repeat(width - 2) + "OL" : "-", -1);
    }
}
