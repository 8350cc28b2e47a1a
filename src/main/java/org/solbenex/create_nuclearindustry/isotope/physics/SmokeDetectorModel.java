package org.solbenex.create_nuclearindustry.isotope.physics;

/**
 * Pure balance model for the smoke detector.
 *
 * <p>Each smoke source within the radius adds its weight with a linear falloff
 * over distance; the summed smoke is turned into a current drop, and the
 * detector alarms once that drop reaches the threshold while its source is
 * still active enough.
 *
 * <p>Every tunable lives in a {@link Params} record.
 */
public final class SmokeDetectorModel {

    /** Kinds of smoke source, each with a base smoke weight. */
    public enum SmokeSource {
        FIRE(1.0), CAMPFIRE(0.8), BURNING(0.6), LAVA(0.4);

        private final double weight;
        SmokeSource(double weight) { this.weight = weight; }

        public double weight() { return weight; }
    }

    /**
     * The whole data-shaped model.
     *
     * @param radius        farthest distance a source still counts at
     * @param halfDropSmoke smoke producing a 0.5 current drop; higher ⇒ more smoke
     *                      needed to trigger
     * @param alarmDrop     current drop at which the alarm trips
     * @param minActivity   the source's usability floor
     */
    public record Params(int radius, double halfDropSmoke, double alarmDrop, double minActivity) {
        /** Nominal model: a 5-block radius, half drop at 0.5 smoke, alarm at a 0.2
         *  drop, 5 % floor. */
        public static final Params DEFAULT = new Params(5, 0.5, 0.2, 0.05);
    }

    private SmokeDetectorModel() {}

    // --- falloff ------------------------------------------------------------------

    /**
     * Smoke one source contributes at {@code distance} blocks: the full weight at
     * the source, falling linearly by {@code 1/(radius + 1)} per block, nothing
     * beyond {@code radius} or at a negative distance.
     */
    public static double contribution(Params p, SmokeSource source, double distance) {
        return contribution(p, source.weight(), distance);
    }

    /** {@link #contribution(Params, SmokeSource, double)} for an arbitrary weight. */
    public static double contribution(Params p, double sourceWeight, double distance) {
        // The negated test also rejects a NaN distance; the radius itself still counts.
        if (!(distance >= 0.0) || distance > p.radius()) return 0.0;
        // Dividing by radius + 1 leaves the edge nonzero: with radius 5, fire at 5 blocks adds
        // 1/6.
        return Math.max(0.0, sourceWeight) * Math.max(0.0, 1.0 - distance / (p.radius() + 1.0));
    }

    // --- reading ------------------------------------------------------------------

    /**
     * The current drop for a smoke total: {@code s / (s + halfDropSmoke)}. Zero
     * smoke reads zero drop; approaches 1 but never reaches it.
     *
     * @param smoke summed smoke
     */
    public static double currentDrop(Params p, double smoke) {
        double s = Math.max(0.0, smoke);
        if (s <= 0.0) return 0.0;
        // A tiny floor on halfDropSmoke keeps a zero setting from giving 0/0; it then reads almost
        // 1 for any smoke.
        double half = Math.max(1e-9, p.halfDropSmoke());
        // With the defaults 0.125 smoke gives a 0.2 drop, just enough to alarm.
        return s / (s + half);
    }

    /** Whether a source of this activity still detects at all. */
    public static boolean alive(Params p, double activity) {
        return activity >= p.minActivity();
    }

    /** Whether the detector alarms: alive, and the current drop reached the
     *  threshold. */
    public static int signal(Params p, double smoke, double activity) {
        if (!alarm(p, smoke, activity)) return 0;
        // An alarming detector emits at least 1 even when 15 × drop rounds to 0.
        return (int) Math.max(1L, Math.min(15L, Math.round(15.0 * currentDrop(p, smoke))));
    }

    /** Whether the detector alarms: alive, and the current drop reached the
     *  threshold. */
    public static boolean alarm(Params p, double smoke, double activity) {
        // Inclusive threshold: a drop exactly at alarmDrop trips.
        return alive(p, activity) && currentDrop(p, smoke) >= p.alarmDrop();
    }
}
