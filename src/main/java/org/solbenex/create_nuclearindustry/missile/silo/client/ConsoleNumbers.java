package org.solbenex.create_nuclearindustry.missile.silo.client;

import java.util.Locale;

import org.solbenex.create_nuclearindustry.missile.gui.SiloLayout;

/** Cálculos puros de la consola del silo. */
public final class ConsoleNumbers {
    private ConsoleNumbers() {
    }

    /**
     * Celda bajo el puntero en coordenadas de la textura, o {@code -1} si no cae sobre ninguna.
     */
    public static int cellAt(double x, double y, int count) {
        if (!Double.isFinite(x) || !Double.isFinite(y)
                || x < SiloLayout.cellX() || x >= SiloLayout.cellX() + 18
                || y >= SiloLayout.baseY()) {
            return -1;
        }
        // Cells are stacked upwards from baseY in 10-pixel rows; y just above baseY gives 0, and y
        // = baseY - 10 still gives 0.
        int index = (int) Math.ceil((SiloLayout.baseY() - y) / 10.0) - 1;
        // At most 18 cells can be addressed, even if count is larger.
        return index < 0 || index >= Math.min(count, 18) ? -1 : index;
    }

    /** Número legible y estable. Los valores no finitos muestran una raya explícita. */
    public static String number(double value) {
        if (!Double.isFinite(value)) {
            return "—";
        }
        double magnitude = Math.abs(value);
        // For example, 12345 displays as "12.3k", 2500000 as "2.5M", 42.17 as "42.2", and 123.6 as
        // "124".
        return magnitude >= 1_000_000 ? String.format(Locale.ROOT, "%.1fM", value / 1_000_000)
                : magnitude >= 10_000 ? String.format(Locale.ROOT, "%.1fk", value / 1000)
                : String.format(Locale.ROOT, magnitude < 100 ? "%.1f" : "%.0f", value);
    }

    /** Segundos redondeados hacia arriba. */
    public static int countdownSeconds(int ticks) {
        // Rounds up at 20 ticks per second: 1 tick gives 1 second, 20 ticks give 1, and 21 give 2.
        // The long arithmetic avoids overflow near Integer.MAX_VALUE.
        return ticks <= 0 ? 0 : (int) ((ticks + 19L) / 20L);
    }

    /** Coordenada entera, o {@code null} si el texto no es un entero válido o se desborda. */
    public static Integer coordinate(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
