package org.solbenex.create_nuclearindustry.isotope.physics;

import java.util.Locale;

/**
 * The isotopes the mod handles, with their half-lives (days) and the activity
 * above which each is usable.
 *
 * <p>{@link #usableAbove} is the operational cutoff for activity-dependent
 * effects.
 *
 * <ul>
 *   <li>{@link #TECHNETIUM_99M} — the diagnostic daughter of Mo-99.</li>
 *   <li>{@link #MOLYBDENUM_99} — the precursor; decays to Tc-99m.</li>
 *   <li>{@link #COBALT_60}</li>
 *   <li>{@link #STRONTIUM_90}</li>
 *   <li>{@link #AMERICIUM_241}</li>
 * </ul>
 */
public enum Isotope {
    /**
     * Constructor arguments are half-life in game-days, then the usable-activity cutoff; Tc-99m
     * alone has a 0.1 cutoff.
     */
    TECHNETIUM_99M(0.25, 0.1),
    MOLYBDENUM_99(2.75, 0.05),
    COBALT_60(60.0, 0.05),
    STRONTIUM_90(330.0, 0.05),
    AMERICIUM_241(5000.0, 0.05);

    private final double halfLifeDays;
    private final double usableAbove;

    Isotope(double halfLifeDays, double usableAbove) {
        this.halfLifeDays = halfLifeDays;
        this.usableAbove = usableAbove;
    }

    public double halfLifeDays() {
        return halfLifeDays;
    }

    /** Activity at or below which the isotope is no longer usable. */
    public double usableAbove() {
        return usableAbove;
    }

    /** The lowercase enum name. */
    public String id() {
        // Locale.ROOT keeps the id stable under locales whose case rules alter letters such as I.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Resolve an isotope from its {@link #id()}, or {@code null} if unknown. */
    public static Isotope byId(String id) {
        // A linear scan over the five constants; a null id simply matches nothing and yields null.
        for (Isotope isotope : values()) if (isotope.id().equals(id)) return isotope;
        return null;
    }
}
