package org.solbenex.create_nuclearindustry.accelerator.physics;

/**
 * Math for driving a Create machine with Forge Energy instead of, or alongside,
 * rotation.
 */
public final class FeDrive {

    private FeDrive() {}

    /** FE/t the machine takes at its rated speed: {@code stress per rpm · rpm · FE per SU}. */
    public static double demand(double stressPerRpm, double ratedSpeed, double fePerSu) {
        return Math.max(0, stressPerRpm) * Math.max(0, ratedSpeed) * Math.max(0, fePerSu);
    }

    /**
     * The fraction of its demand the machine has been fed, 0..1. No demand means
     * no drive.
     */
    public static double fromEnergy(double received, double demand) {
        // Zero demand yields zero drive, not full drive, unlike BeamModel.rfDrive.
        if (demand <= 0) return 0.0;
        return Math.max(0, Math.min(1.0, received / demand));
    }

    /** Both feeds at once: the stronger of rotation and energy, 0..1. */
    public static double drive(double fromRotation, double fromEnergy) {
        return Math.max(0, Math.min(1.0, Math.max(fromRotation, fromEnergy)));
    }

    /**
     * The FE capacity that holds {@code ticks} ticks of demand, at least 1 and at
     * most {@link Integer#MAX_VALUE}.
     */
    public static int buffer(double demand, int ticks) {
        // Ceiling rounds up a partial FE so the buffer always holds the full ticks of demand;
        // ticks below 1 count as 1.
        return (int) Math.max(1, Math.min(Integer.MAX_VALUE,
                Math.ceil(demand * Math.max(1, ticks))));
    }

    /**
     * Split the available FE among several consumers without favouring the
     * first: each pass offers every open consumer an even share of what is left.
     */
    public static int[] fairShare(int available, int[] accepts) {
        // The share is at least 1; what a consumer cannot take stays in the pool
        // for the next pass, and a full consumer drops out.
        int[] given = new int[accepts.length];
        long remaining = Math.max(0, available);
        int open = 0;
        for (int accept : accepts) if (accept > 0) open++;
        while (remaining > 0 && open > 0) {
            // Flooring the share at 1 keeps the loop moving when remaining is smaller than the
            // open count, e.g. 2 FE among 3 consumers gives 1, 1, 0.
            long quantum = Math.max(1, remaining / open);
            int nextOpen = 0;
            for (int i = 0; i < accepts.length && remaining > 0; i++) {
                int room = Math.max(0, accepts[i]) - given[i];
                if (room <= 0) continue;
                int slice = (int) Math.min(Math.min(quantum, room), remaining);
                given[i] += slice;
                remaining -= slice;
                // A consumer stays open only if it still has room after this slice; the pass ends
                // early once the pool is empty.
                if (room > slice) nextOpen++;
            }
            open = nextOpen;
        }
        return given;
    }
}
