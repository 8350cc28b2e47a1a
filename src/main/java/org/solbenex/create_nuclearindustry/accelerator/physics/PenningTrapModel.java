package org.solbenex.create_nuclearindustry.accelerator.physics;

/**
 * Stateless trap physics; the caller stores antimatter, FE input and the quench counter and passes
 * them in each tick.
 */
public final class PenningTrapModel {

    /** Below this a trap counts as empty. */
    public static final double EMPTY = 1e-9D;

    /**
     * @param bufferTicks size of the internal buffer in ticks of full load.
     * @param quenchTicks how long the controller tolerates a sub-spec field before it dumps.
     * @param lowPowerShare threshold for {@link TrapState#LOW_POWER} as a fraction of the buffer
     *                      capacity.
     */
    public record Params(
            double capacity,
            double idleFe,
            double loadFe,
            int bufferTicks,
            int quenchTicks,
            double lowPowerShare
    ) {
        public static final Params SMALL = new Params(32D, 8D, 12D, 200, 60, 0.25D);
        public static final Params MEDIUM = new Params(256D, 32D, 48D, 200, 60, 0.25D);
        public static final Params LARGE = new Params(2048D, 100D, 150D, 200, 60, 0.25D);

        /** The small trap is the default. */
        public static final Params DEFAULT = Params.SMALL;
    }

    public record Step(int feUsed, float field, TrapState state, int quenchTicksLeft, boolean annihilate) {
    }

    private PenningTrapModel() {
    }

    /**
     * Fill share in [0, 1]; a non-positive capacity reads as 0 rather than dividing by zero.
     */
    public static double fill(Params p, double stored) {
        return p.capacity() <= 0D ? 0D : clamp(stored / p.capacity(), 0D, 1D);
    }

    /** What the trap can still accept, before any conduit arithmetic. */
    public static double space(Params p, double stored) {
        return Math.max(0D, p.capacity() - Math.max(0D, stored));
    }

    public static boolean loaded(double stored) {
        return stored > EMPTY;
    }

    /** Field demand this tick. */
    public static double demand(Params p, double stored) {
        return Math.max(0D, p.idleFe()) + Math.max(0D, p.loadFe()) * fill(p, stored);
    }

    public static int demandFe(Params p, double stored) {
        // Subtracting EMPTY before ceil keeps 20.0000000001 from rounding up to 21 FE.
        return (int) Math.ceil(demand(p, stored) - EMPTY);
    }

    /** Draw at full load. */
    public static double ratedDemand(Params p) {
        return Math.max(0D, p.idleFe()) + Math.max(0D, p.loadFe());
    }

    public static int bufferCapacity(Params p) {
        return FeDrive.buffer(ratedDemand(p), p.bufferTicks());
    }

    /**
     * Quench counter counts up while the field holds and down while it fails; reaching 0 while
     * loaded triggers annihilation.
     */
    public static Step tick(Params p, double stored, int input, int quenchLeft) {
        // At least 1, so a zero quenchTicks setting still allows one failing tick before
        // annihilation.
        int maxQuench = Math.max(1, p.quenchTicks());
        int needed = demandFe(p, stored);
        int used = Math.min(Math.max(0, input), needed);

        // Zero demand counts as a full field.
        float field = needed <= 0 ? 1F : (float) used / needed;
        int surplus = Math.max(0, input) - used;
        // Low power compares FE left over after demand with lowPowerShare of the buffer; SMALL
        // needs 0.25 * buffer spare.
        boolean lowPower = surplus < p.lowPowerShare() * bufferCapacity(p);

        int quench = Math.max(0, Math.min(maxQuench, quenchLeft));

        if (!loaded(stored)) {
            // An empty trap cannot quench, so its counter resets to full.
            TrapState state = !holds(field)
                    ? TrapState.OFFLINE
                    : lowPower ? TrapState.LOW_POWER : TrapState.STABLE;
            return new Step(used, field, state, maxQuench, false);
        }

        if (holds(field)) {
            quench = Math.min(maxQuench, quench + 1);
            // Reports LOW_POWER until the quench counter has fully recovered, even with ample
            // power.
            TrapState state = (lowPower || quench < maxQuench) ? TrapState.LOW_POWER : TrapState.STABLE;
            return new Step(used, field, state, quench, false);
        }

        quench = Math.max(0, quench - 1);
        return new Step(used, field, TrapState.QUENCHING, quench, quench == 0);
    }

    public static boolean holds(float field) {
        // Tolerance so a float ratio just below 1 from rounding still holds.
        return field >= 0.999999F;
    }

    public static int bufferTicksLeft(Params p, double stored, int input) {
        return bufferTicksLeft(p, stored, input, 0D);
    }

    public static int bufferTicksLeft(Params p, double stored, int input, double inflowPerTick) {
        // Counts how many ticks the input buffer can cover the shortfall; no shortfall means it
        // never runs out.
        double demand = demandFe(p, stored);
        double deficit = demand - Math.max(0D, inflowPerTick);
        if (deficit <= 0D) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.floor(Math.max(0, input) / deficit);
    }

    public static int ticksToAnnihilation(Params p, double stored, int input, int quenchLeft, double inflowPerTick) {
        if (!loaded(stored)) {
            return Integer.MAX_VALUE;
        }
        int buffer = bufferTicksLeft(p, stored, input, inflowPerTick);
        if (buffer == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        // Buffer drain first, then the remaining quench ticks before annihilation.
        return buffer + Math.max(0, quenchLeft);
    }

    /** Comparator reading: an empty trap is 0, and anything held reads from 1 up to 15 full. */
    public static int comparator(Params p, double stored) {
        if (!loaded(stored)) {
            return 0;
        }
        // Maps any non-empty fill to 1..15; a full trap gives 1 + 14 = 15.
        return 1 + (int) Math.floor(fill(p, stored) * 14.0D + EMPTY);
    }

    /** Scale of the visible cloud, {@code [0, 1]}: the cube root of the fill, so the cloud's
     * size follows its volume rather than its radius. */
    public static double cloudScale(Params p, double stored) {
        return Math.cbrt(fill(p, stored));
    }

    /** Pitch of the controller hum, rising with the fill from 0.8 to 1.2. */
    public static float humPitch(Params p, double stored) {
        return (float) (0.8D + 0.4D * fill(p, stored));
    }

    /** Hum loudness scales with the field strength and the fill. */
    public static float humVolume(Params p, double stored, float field) {
        return (float) (clamp(field, 0D, 1D) * (0.3D + 0.5D * fill(p, stored)));
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
