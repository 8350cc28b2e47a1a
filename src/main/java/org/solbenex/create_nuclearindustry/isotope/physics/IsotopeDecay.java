package org.solbenex.create_nuclearindustry.isotope.physics;

/**
 * Pure radioactive-decay math — the single place the half-life rule lives.
 *
 * <p>All durations are in game-days. Activity is a fraction measured against a
 * reference (the isotope's full source); decay is exponential,
 * {@code A(t) = A₀ · 2^(−t / t½)}.
 *
 * <p>Nothing here touches Minecraft state: game time enters only as a caller-supplied
 * tick, stored as a plain {@code long} by whatever owns the source. Elapsed time may
 * be compressed by a {@code timeScale} factor; thresholds stay in days.
 */
public final class IsotopeDecay {

    /** Game ticks per in-game day. */
    public static final long TICKS_PER_DAY = 24_000L;

    /** Hysteresis floor: never quantize finer than one second of game time. */
    public static final long MIN_QUANTUM_TICKS = 20L;

    /** Hysteresis ceiling: never quantize coarser than one day of game time. */
    public static final long MAX_QUANTUM_TICKS = TICKS_PER_DAY;

    /**
     * Hysteresis knob: the re-stamp quantum as a share of the half-life expressed
     * in game ticks.
     */
    public static final double QUANTUM_SHARE = 0.02;

    private IsotopeDecay() {}

    // --- activity & decay -----------------------------------------------------

    /**
     * Fraction remaining after {@code days} game-days, {@code 2^(−days / halfLife)}.
     * A half-life that is not positive means "never decays" and returns
     * {@code 1.0}; days that are not positive likewise return {@code 1.0}.
     */
    public static double remaining(double halfLifeDays, double days) {
        // The negated comparisons also route NaN inputs to "no decay" rather than into pow.
        if (!(halfLifeDays > 0.0) || !(days > 0.0)) return 1.0;
        return Math.pow(2.0, -days / halfLifeDays);
    }

    /** Activity after {@code days}: {@code initial × remaining}, a negative initial counting as 0. */
    public static double activity(double initial, double halfLifeDays, double days) {
        return Math.max(0.0, initial) * remaining(halfLifeDays, days);
    }

    /**
     * The decay constant {@code λ = ln2 / t½} in 1/day. {@code 0} for a half-life
     * that is not positive (never decays).
     */
    public static double decayConstant(double halfLifeDays) {
        return halfLifeDays > 0.0 ? Math.log(2.0) / halfLifeDays : 0.0;
    }

    // --- accelerated simulation time -------------------------------------------

    /**
     * Game-days spanned between two game-tick stamps under the timescale:
     * {@code days = Δticks / TICKS_PER_DAY × timeScale}. Non-positive elapsed time
     * ({@code nowTick <= fromTick}) returns {@code 0}.
     */
    public static double scaledDays(long fromTick, long nowTick, double timeScale) {
        if (nowTick <= fromTick) return 0.0;
        // A negative timeScale counts as frozen time; e.g. 48 000 ticks at scale 2 is 4 game-days.
        return ((double) (nowTick - fromTick) / TICKS_PER_DAY) * Math.max(0.0, timeScale);
    }

    /** Activity of a source stamped at {@code fromTick}, observed at {@code nowTick}. */
    public static double activityAt(double initial, double halfLifeDays,
                                    long fromTick, long nowTick, double timeScale) {
        return activity(initial, halfLifeDays, scaledDays(fromTick, nowTick, timeScale));
    }

    // --- projection --------------------------------------------------------------

    /**
     * Game-days from now until {@code initial} decays to {@code threshold}.
     *
     * <p>Returns {@code 0} if the source is already at or below the threshold,
     * and {@link Double#POSITIVE_INFINITY} if it can never fall there (threshold
     * not positive, or a half-life that is not positive).
     */
    public static double daysUntil(double initial, double halfLifeDays, double threshold) {
        // This test comes before the half-life check, so a non-decaying source already at or below
        // the threshold still reports 0 rather than infinity.
        if (initial <= threshold) return 0.0;
        if (!(halfLifeDays > 0.0) || !(threshold > 0.0)) return Double.POSITIVE_INFINITY;
        // E.g. from 1.0 down to 0.25 is two half-lives: 2 × t½.
        return halfLifeDays * Math.log(initial / threshold) / Math.log(2.0);
    }

    /**
     * Game-ticks from now until {@code initial} decays to {@code threshold}, under
     * the timescale. Returns {@link Long#MAX_VALUE} for "never" (see
     * {@link #daysUntil}, or a timescale that is not positive), {@code 0} if
     * already there.
     */
    public static long ticksUntil(double initial, double halfLifeDays,
                                  double threshold, double timeScale) {
        double days = daysUntil(initial, halfLifeDays, threshold);
        // Exact-zero check is deliberate: daysUntil returns literal 0.0 when already at the
        // threshold.
        if (days == 0.0) return 0L;
        if (Double.isInfinite(days) || !(timeScale > 0.0)) return Long.MAX_VALUE;
        // Drop float dust so an exact tick count doesn't round up by one.
        double ticks = Math.ceil(days * TICKS_PER_DAY / timeScale - 1e-9);
        // Very long spans saturate at Long.MAX_VALUE, which callers already read as "never".
        return ticks >= Long.MAX_VALUE ? Long.MAX_VALUE : (long) ticks;
    }

    // --- lazy game-time stamps ---------------------------------------------------
    //
    // A source is stamped with the game time it was last settled, and its activity
    // now is read from the elapsed game time.

    /**
     * Re-stamp quantum for a source of this half-life: {@link #QUANTUM_SHARE} of the
     * half-life in ticks, clamped to {@link #MIN_QUANTUM_TICKS}..{@link #MAX_QUANTUM_TICKS};
     * {@link #MAX_QUANTUM_TICKS} for a source that never decays.
     */
    public static long quantumTicks(double halfLifeDays, double timeScale) {
        long half = halfLifeTicks(halfLifeDays, timeScale);
        if (half == Long.MAX_VALUE) return MAX_QUANTUM_TICKS;
        // E.g. Co-60 at scale 1 is 1 440 000 ticks, and 2 % of that is 28 800, clamped down to 24
        // 000.
        long quantum = Math.round(half * QUANTUM_SHARE);
        return Math.max(MIN_QUANTUM_TICKS, Math.min(MAX_QUANTUM_TICKS, quantum));
    }

    /** Half-life expressed in game-ticks under the timescale ({@link Long#MAX_VALUE} ⇒ never). */
    public static long halfLifeTicks(double halfLifeDays, double timeScale) {
        if (!(halfLifeDays > 0.0) || !(timeScale > 0.0)) return Long.MAX_VALUE;
        // Rounding could give 0 for a tiny half-life under a large scale, so it is floored at 1
        // tick.
        return Math.max(1L, Math.round(halfLifeDays * TICKS_PER_DAY / timeScale));
    }

    /** Floor {@code gameTime} to its {@code quantumTicks} bucket (≥ 1 tick wide). */
    public static long stampTick(long gameTime, long quantumTicks) {
        long quantum = Math.max(1L, quantumTicks);
        // floorDiv rounds negative game times down too, so a stamp is never later than gameTime.
        return Math.floorDiv(gameTime, quantum) * quantum;
    }

    /**
     * The game-time tick at which a source stamped with {@code initial} would read
     * {@code activity} now. A source that can never decay to {@code activity}
     * maps to {@code nowTick}.
     */
    public static long tickForActivity(double initial, double activity, double halfLifeDays,
                                       long nowTick, double timeScale) {
        long ticks = ticksUntil(initial, halfLifeDays, activity, timeScale);
        if (ticks == Long.MAX_VALUE) return nowTick;
        // Backdating the stamp this far makes a fresh source of `initial` read `activity` at
        // nowTick.
        return nowTick - ticks;
    }

    /**
     * Whole-percent of the reference an activity represents, clamped to 999; an
     * empty source is {@code 0}.
     */
    public static int percent(double activity) {
        if (!(activity > 0.0)) return 0;
        // The negated test sends NaN to 0 as well; e.g. 0.456 reads 46 and 12.0 is capped at 999.
        return (int) Math.min(999L, Math.round(activity * 100.0));
    }

    /** Activity-dependent effects cut off at the supplied minimum usable fraction
     *  ({@code Isotope.usableAbove}). */
    public static boolean usable(double activity, double usableAbove) {
        // Strictly above: a source exactly at the cutoff is already unusable, unlike the >= floors
        // in the balance models.
        return activity > usableAbove;
    }
}
