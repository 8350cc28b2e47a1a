package org.solbenex.create_nuclearindustry.missile.holo;

/**
 * Launch delays for a salvo whose impacts follow each other at a fixed spacing.
 */
public final class SalvoPlan {

    private SalvoPlan() {
    }

    /**
     * Launch delays so that impact {@code i} lands {@code spacingTicks} after impact {@code i - 1}.
     * {@code null} when an argument or flight time is invalid or a delay would fall outside
     * 0..{@code releaseHorizon}.
     */
    public static int[] delays(double[] flightTicks, int spacingTicks, int releaseHorizon) {
        if (spacingTicks < 0 || releaseHorizon < 0) return null;
        double start = 0.0;
        for (int index = 0; index < flightTicks.length; index++) {
            if (!Double.isFinite(flightTicks[index]) || flightTicks[index] < 0.0) return null;
            // start is the earliest time the first impact can land while no launch goes before
            // time 0.
            start = Math.max(start, flightTicks[index] - index * (double) spacingTicks);
        }
        int[] delays = new int[flightTicks.length];
        for (int index = 0; index < delays.length; index++) {
            // Rounding can move impacts by up to half a tick from the exact spacing. With flights
            // of 100 and 80 ticks and a spacing of 10, start is 100 and the delays are 0 and 30.
            long delay = Math.round(start + index * (double) spacingTicks - flightTicks[index]);
            if (delay < 0 || delay > releaseHorizon) return null;
            delays[index] = (int) delay;
        }
        return delays;
    }

}
