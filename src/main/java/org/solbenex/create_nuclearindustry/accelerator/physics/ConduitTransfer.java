package org.solbenex.create_nuclearindustry.accelerator.physics;

/**
 * Pure math for moving energy along a conduit line: what the line costs per
 * block, whether it flows, and how a transfer is split among the tanks at its
 * ends.
 */
public final class ConduitTransfer {

    /** Transfers below this amount are treated as zero. */
    public static final double MIN_TRANSFER = 1.0e-7;

    /**
     * The line's settings in one place: FE each block costs, the transfer rate
     * per tick, and the longest line that still flows.
     */
    public record Params(int fePerBlock, double ratePerTick, int maxSegments) {
        public static final Params DEFAULT = new Params(4, 0.5, 256);
    }

    /**
     * One transfer split across the tanks: what each source gives, what each
     * sink receives, and the total moved.
     */
    public record Plan(double[] extract, double[] insert, double total) {}

    private ConduitTransfer() {}

    /** FE a {@code segments}-block line costs — {@code 0} for a line with no blocks. */
    public static long demand(Params params, int segments) {
        // The cast to long comes before multiplying so a long line at a high per-block cost cannot
        // overflow int.
        return (long) Math.max(0, segments) * Math.max(0, params.fePerBlock);
    }

    /** Does the line deliver? It must have blocks on it, be powered, and be no
     *  longer than {@code maxSegments}. */
    public static boolean flows(Params params, int segments, boolean machineAlive) {
        // maxSegments is floored at 1, so a zero or negative setting still lets a one-block line
        // flow.
        return machineAlive && segments > 0 && segments <= Math.max(1, params.maxSegments);
    }

    /** The amount moved this tick: the smallest of the rate, what is available and
     *  the free space, or zero below {@link #MIN_TRANSFER}. */
    public static double move(double transferRate, double producerLus, double consumerFreeLus) {
        double amount = Math.max(0,
                Math.min(transferRate, Math.min(producerLus, consumerFreeLus)));
        // Amounts below the threshold return zero, so near-empty tanks do not trade tiny
        // remainders forever.
        return amount < MIN_TRANSFER ? 0.0 : amount;
    }

    /**
     * Split one transfer among several sources and sinks, each in proportion to
     * what it holds or can take.
     */
    public static Plan plan(double transferRate, double[] tankAmounts, double[] tankSpace) {
        double available = 0;
        double room = 0;

        for (double tankAmount : tankAmounts) available += Math.max(0, tankAmount);
        for (double space : tankSpace) room += Math.max(0, space);

        double moved = move(transferRate, available, room);
        double[] extracted = new double[tankAmounts.length];
        double[] inserted = new double[tankSpace.length];

        // Only when something moves are available and room known to be positive, so the divisions
        // below cannot divide by zero.
        if (moved > 0) {
            for (int i = 0; i < tankAmounts.length; i++) {
                // Source shares sum to moved: tanks holding 30 and 10 with 4 moved give 3 and 1.
                extracted[i] = Math.max(0, tankAmounts[i]) * moved / available;
            }
            for (int i = 0; i < tankSpace.length; i++) {
                inserted[i] = Math.max(0, tankSpace[i]) * moved / room;
            }
        }

        return new Plan(extracted, inserted, moved);
    }

    /**
     * The per-tick change of each tank that moves the line toward an equal fill
     * ratio: tanks above the mean give (negative), tanks below it take (positive),
     * in proportion to their surplus or deficit, up to the transfer rate. The
     * changes sum to zero.
     */
    public static double[] balance(double transferRate, double[] stored, double[] capacity) {
        // Only pairs present in both arrays are balanced; extra entries are ignored and absent
        // from the result.
        int n = Math.min(stored.length, capacity.length);
        double[] delta = new double[n];
        double totalStored = 0;
        double totalCapacity = 0;
        for (int i = 0; i < n; i++) {
            totalStored += Math.max(0, stored[i]);
            totalCapacity += Math.max(0, capacity[i]);
        }

        if (totalCapacity <= 0) return delta;

        double meanFill = totalStored / totalCapacity;
        double[] surplusInAll = new double[n];
        double totalSurplus = 0;
        double totalDeficit = 0;

        for (int i = 0; i < n; i++) {
            // Surplus is stored minus the tank's share at the mean fill; e.g. mean 0.5, tank holds
            // 80 of 100, surplus 30.
            double surplus = Math.max(0, stored[i]) - meanFill * Math.max(0, capacity[i]);
            if (surplus > 0) totalSurplus += surplus;
            else totalDeficit -= surplus;
            surplusInAll[i] = surplus;
        }

        // Total surplus equals total deficit up to rounding, so the move is capped by the rate and
        // the changes cancel out.
        double moved = move(transferRate, totalSurplus, totalDeficit);
        if (moved <= 0) return delta;
        for (int i = 0; i < n; i++) {
            if (surplusInAll[i] > 0)
                delta[i] = -surplusInAll[i] * moved / totalSurplus;
            else
                delta[i] = -surplusInAll[i] * moved / totalDeficit;
        }
        return delta;
    }
}
