package org.solbenex.create_nuclearindustry.enrichment;

import java.util.Locale;

import net.minecraft.world.level.material.FlowingFluid;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;

/**
 * The enrichment grades of the soft enrichment model.
 *
 * <p>Every soft enrichment value is a continuous float 0–100, read in these named grades. Each
 * grade has a canonical {@linkplain #nominal() nominal} value and a half-open interval
 * {@code [min, max)}; {@linkplain #of classification} maps any value to the grade whose
 * interval contains it.
 */
public enum EnrichmentTier {
    /**
     * Grades must stay in ascending min order: of() scans from the top down and next()/max() use
     * ordinal order.
     */
    DEPLETED(0.3f, 0.0f),
    /**
     * NATURAL's min equals its nominal, so a value of exactly 0.7 is NATURAL and anything just
     * below it is DEPLETED.
     */
    NATURAL(0.7f, 0.7f),
    LOW(5.0f, 3.0f),
    HIGH(20.0f, 15.0f),
    WEAPONS(90.0f, 90.0f);

    private final float nominal;
    private final float min;

    EnrichmentTier(float nominal, float min) {
        this.nominal = nominal;
        this.min = min;
    }

    /** Canonical value stamped onto produced / seeded isotopes. */
    public float nominal() {
        return nominal;
    }

    /** Inclusive lower boundary of this grade's interval. */
    public float min() {
        return min;
    }

    /** Exclusive upper boundary — the next grade's {@link #min}; WEAPONS is open (100.01). */
    public float max() {
        EnrichmentTier next = next();
        // Upper bound just past 100 so that a value of exactly 100 still falls inside WEAPONS.
        return next == this ? 100.01f : next.min;
    }

    /** The next grade up; WEAPONS is its own next (the cap). */
    public EnrichmentTier next() {
        EnrichmentTier[] values = values();
        return ordinal() + 1 < values.length ? values[ordinal() + 1] : this;
    }

    /** The next grade down; DEPLETED is its own previous. */
    public EnrichmentTier previous() {
        return ordinal() > 0 ? values()[ordinal() - 1] : this;
    }

    /** True iff {@code enrichment} falls inside this grade's interval. */
    public boolean contains(float enrichment) {
        return enrichment >= min && enrichment < max();
    }

    /** Classifies a free-floating soft value into its grade. */
    public static EnrichmentTier of(float enrichment) {
        EnrichmentTier[] values = values();
        // Highest grade first: the first min not above the value wins, e.g. 16.0 skips WEAPONS
        // (90) and returns HIGH (15).
        for (int i = values.length - 1; i >= 0; i--) {
            if (enrichment >= values[i].min) return values[i];
        }
        // Only reached for values below 0 (or NaN), which are read as DEPLETED.
        return DEPLETED;
    }

    /** Lower-case identifier of this grade. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The hexafluoride gas carrying this grade's uranium. */
    public FlowingFluid hexafluoride() {
        // Exhaustive switch: adding a grade without a matching fluid will not compile.
        return switch (this) {
            case DEPLETED -> AllNuclearFluids.DEPLETED_URANIUM_HEXAFLUORIDE.get();
            case NATURAL -> AllNuclearFluids.URANIUM_HEXAFLUORIDE.get();
            case LOW -> AllNuclearFluids.LOW_ENRICHED_URANIUM_HEXAFLUORIDE.get();
            case HIGH -> AllNuclearFluids.HIGH_ENRICHED_URANIUM_HEXAFLUORIDE.get();
            case WEAPONS -> AllNuclearFluids.WEAPONS_GRADE_URANIUM_HEXAFLUORIDE.get();
        };
    }
}
