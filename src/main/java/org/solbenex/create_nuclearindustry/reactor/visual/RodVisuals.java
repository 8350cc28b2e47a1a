package org.solbenex.create_nuclearindustry.reactor.visual;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * The reactor's live interior description: what each fuel channel looks like
 * right now — its fuel band (burn fraction), its core-wide <b>glow</b> and
 * its coolant presence.
 *
 * <p><b>The glow is shared, not per rod.</b> When power climbs into a new
 * band every channel steps up together, and when it drops, they step down
 * together. Between thresholds nothing changes at all.
 *
 * <p>All decisions here are pure data-in/data-out, so they stay under unit
 * tests.
 */
public final class RodVisuals {
    /** No fuel. */
    public static final int EMPTY = 0;
    /** Fresh fuel: burn fraction below {@link #FRESH_BELOW}. */
    public static final int FRESH = 1;
    /** Half-burnt fuel: in the middle band. */
    public static final int HALF = 2;
    /** Spent fuel: from {@link #HALF_BELOW} on. */
    public static final int SPENT = 3;

    /** Below this the fuel reads fresh. */
    public static final double FRESH_BELOW = 0.33;
    /** From here on the fuel reads spent. */
    public static final double HALF_BELOW = 0.75;

    /**
     * Ascending glow thresholds (as power fractions) and a matching descent
     * band. A channel lights one notch for each ascending threshold power has
     * reached, and only dims once power has clearly fallen below a notch —
     * then it lets go of the high notches first. The hysteresis margin keeps
     * the notches from flapping when power hovers near a threshold.
     */
    static final double[] GLOW_UP = {0.02, 0.35, 0.70};
    /**
     * Each descent value sits 0.01 to 0.05 below its ascent value; that gap is the hysteresis
     * margin.
     */
    static final double[] GLOW_DOWN = {0.01, 0.30, 0.65};

    /** Number of glow tiers (0 dark .. this fully lit). */
    public static final int MAX_GLOW = GLOW_UP.length;

    private RodVisuals() {
    }

    /**
     * The look of one fuel-channel block.
     *
     * @param fuel    0 empty, 1 fresh, 2 half, 3 spent
     * @param glow    0..{@link #MAX_GLOW} — how lit the channel is
     * @param coolant coolant runs along this channel
     */
    public record Look(int fuel, int glow, boolean coolant) {
        public static final Look DARK = new Look(EMPTY, 0, false);
    }

    /**
     * The stable channel painting order: sorted by x, then z, then y, so the
     * order never depends on how the positions were collected.
     */
    public static <P> List<P> order(
        final Collection<P> rods,
        final java.util.function.ToIntFunction<P> x,
        final java.util.function.ToIntFunction<P> y,
        final java.util.function.ToIntFunction<P> z
    ) {
        final List<P> ordered = new ArrayList<>(rods);
        // Sorting copies first, so the caller's collection is not reordered.
        ordered.sort(
            Comparator.comparingInt(x).thenComparingInt(z).thenComparingInt(y)
        );
        return ordered;
    }

    /**
     * The fuel band for one channel from its burn fraction. Thresholds
     * compare strictly and a NaN fraction falls back to fresh.
     */
    public static int fuel(final double burnFraction) {
        // Exactly 0.33 already reads half, and exactly 0.75 reads spent.
        if (Double.isNaN(burnFraction) || burnFraction < FRESH_BELOW) {
            return FRESH;
        }
        return burnFraction < HALF_BELOW ? HALF : SPENT;
    }

    /**
     * Where the glow tier moves this update: it climbs as far as the power
     * fraction reached, and only descends once the power has clearly fallen
     * below the held tier.
     */
    public static int glow(final int previous, final double powerFraction) {
        final double power = Double.isFinite(powerFraction) ? powerFraction : 0.0;
        int up = 0;
        // The thresholds ascend, so counting stops at the first one not reached; power 0.5 gives
        // tier 2.
        for (int i = 0; i < MAX_GLOW && power >= GLOW_UP[i]; i++) {
            up = i + 1;
        }
        // A previous tier outside 0..MAX_GLOW is clamped before comparing.
        final int prev = Math.max(0, Math.min(MAX_GLOW, previous));
        if (up >= prev) {
            return up;
        }
        // Descend only while power is below this tier's hysteresis threshold.
        int down = prev;
        // From tier 3 at power 0.66, 0.66 is not below 0.65, so the tier holds at 3 even though
        // the up count is only 2.
        while (down > 0 && power < GLOW_DOWN[down - 1]) {
            down--;
        }
        // The result never drops below what the current power justifies on its own.
        return Math.max(up, down);
    }

    /**
     * The per-channel look list for one reactor, index-aligned with the
     * burn fractions; channels without a burn fraction read empty. Every
     * channel carries the same {@code glow} and {@code coolant}.
     */
    public static List<Look> looks(
        final int channels,
        final List<Double> burnFractions,
        final int glow,
        final boolean coolant
    ) {
        // A negative channel count yields an empty list rather than an exception.
        final List<Look> looks = new ArrayList<>(Math.max(0, channels));
        for (int i = 0; i < channels; i++) {
            final int fuel = i < burnFractions.size() ? fuel(burnFractions.get(i)) : EMPTY;
            looks.add(new Look(fuel, glow, coolant));
        }
        return looks;
    }
}
