package org.solbenex.create_nuclearindustry.antimatter;

/**
 * Anything that stores antimatter and can exchange it with its neighbours.
 */
public interface AntimatterHolder {
    /**
     * Stored and capacity are in the same unit, so space() can subtract one from the other
     * directly.
     */
    double stored();

    double capacity();

    /** Returns the amount actually accepted. */
    double insert(double amount, boolean simulate);

    /** Returns the amount actually extracted. */
    double extract(double amount, boolean simulate);

    /** Whether this holder may receive antimatter. */
    default boolean acceptsAntimatter() {
        return true;
    }

    /** Whether antimatter may be drawn from this holder. */
    default boolean givesAntimatter() {
        return true;
    }

    boolean powered();

    /** Remaining free space to fill (0 if full). */
    default double space() {
        // Clamped at zero so a holder whose stored amount exceeds its capacity reports no free
        // space rather than a negative one.
        return Math.max(0.0, capacity() - stored());
    }
}
