package org.solbenex.create_nuclearindustry.waste.repository;

import org.solbenex.create_nuclearindustry.waste.WasteForm;

/**
 * Scores a repository site — how well the geology isolates a package.
 *
 * <p>Four terms (depth, host rock, backfill, waste form), each a 0..1
 * factor scaled by its weight, are summed; a nearby source fluid subtracts
 * a penalty, and the result is clamped to 0..1.
 *
 * <p>This class is pure: it takes an already-sampled {@link Site} so term
 * weighting is testable without a world. {@link RepositoryProbe} does the
 * geometric sampling.
 * @see RepositoryProbe
 */
public final class RepositoryQuality {
    private RepositoryQuality() {}

    /** Relative weight of each geology term; the four positive defaults sum to 1. */
    public record Weights(double depth, double hostRock, double backfill, double form, double fluidPenalty) {
        public static final Weights DEFAULT = new Weights(0.35, 0.25, 0.25, 0.15, 0.4);
    }

    /** Geometric observation of a candidate site; built by {@link RepositoryProbe}. */
    public record Site(
            int depthBelowSurface,
            double hostRockFraction,
            int backfilledFaces,
            boolean fluidNearby) {}

    /** Per-term score components and their total, for the inspector display. */
    public record Breakdown(
            double depth,
            double hostRock,
            double backfill,
            double form,
            double fluidPenalty,
            double score) {
        public static final Breakdown NONE = new Breakdown(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
    }

    /**
     * The 0..1 depth factor: linear in measured depth, saturating at
     * {@code depthSpan}; a non-positive span reduces the rule to a binary
     * one (any burial below the surface counts in full).
     */
    public static double depthFactor(int depthBelowSurface, int depthSpan) {
        // For example, with span 0, depth 1 scores 1.0 and depth 0 scores 0.0.
        if (depthSpan <= 0) return depthBelowSurface > 0 ? 1.0 : 0.0;
        // Linear up to the span, then capped; for example, depth 24 with span 48 gives 0.5.
        return clamp((double) depthBelowSurface / depthSpan);
    }

    public static Breakdown assess(Site site, WasteForm form, Weights weights, int depthSpan) {
        double depth = weights.depth() * depthFactor(site.depthBelowSurface(), depthSpan);
        double host = weights.hostRock() * clamp(site.hostRockFraction());
        // The term saturates with all six faces backfilled.
        double backfill = weights.backfill() * clamp(Math.max(0, Math.min(6, site.backfilledFaces())) / 6.0);
        double formTerm = weights.form() * form.quality();
        double penalty = site.fluidNearby() ? weights.fluidPenalty() : 0.0;
        // With the defaults, a full-marks site next to fluid scores 1.0 - 0.4 = 0.6.
        double score = clamp(depth + host + backfill + formTerm - penalty);
        return new Breakdown(depth, host, backfill, formTerm, penalty, score);
    }

    /**
     * Leak a site's barrels shed: {@code 0} at or above {@code minScore},
     * else {@code barrelLeak * leakFactor * (1 - clamp(score))}, never
     * negative.
     */
    public static double leak(double barrelLeak, double leakFactor, double score, double minScore) {
        if (isStored(score, minScore)) return 0.0;
        // For example, leak 2.0 with factor 0.5 at score 0.4 gives 2.0 × 0.5 × 0.6 = 0.6.
        return Math.max(0.0, barrelLeak * leakFactor * (1.0 - clamp(score)));
    }

    /**
     * Emission a site lets through: {@code 0} at or above {@code minScore},
     * else {@code perSecond * emissionFactor * (1 - clamp(score))}, never
     * negative.
     */
    public static double emission(double perSecond, double emissionFactor, double score, double minScore) {
        if (isStored(score, minScore)) return 0.0;
        return Math.max(0.0, perSecond * emissionFactor * (1.0 - clamp(score)));
    }

    /** Whether {@code score} meets the storage threshold. */
    public static boolean isStored(double score, double minScore) {
        // Inclusive, so a score exactly at minScore counts as stored and leak and emission both
        // return 0.
        return score >= minScore;
    }

    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
