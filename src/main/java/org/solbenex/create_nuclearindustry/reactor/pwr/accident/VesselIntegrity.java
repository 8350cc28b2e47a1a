package org.solbenex.create_nuclearindustry.reactor.pwr.accident;

/**
 * The reactor vessel's structural state: whether overpressure has held long enough to rupture it.
 *
 * <p>Each tick above the failure pressure adds to a counter, each tick below takes one away; the
 * vessel breaches once the counter reaches the failure tick count. Short spikes are tolerated,
 * sustained overpressure is not.
 */
public final class VesselIntegrity {

    private int overpressureTicks;
    private boolean breached;

    /**
     * Advances the state a tick.
     *
     * @param pressure        current vessel pressure
     * @param failurePressure pressure above which the vessel is overstressed
     * @param failureTicks    overpressure ticks needed to rupture
     * @return {@code true} only on the tick the vessel ruptures
     */
    public boolean tick(double pressure, double failurePressure, int failureTicks) {
        // Once breached, the vessel stays breached and signals only once, until repair() or
        // restore().
        if (breached) return false; // already breached

        if (pressure > failurePressure) {
            overpressureTicks++;
            // A failureTicks of zero or less still needs one overpressure tick; with 20, the
            // vessel fails after 20 more over-ticks than under-ticks.
            if (overpressureTicks >= Math.max(1, failureTicks)) {
                breached = true;
                return true;
            }
        } else if (overpressureTicks > 0) {
            // Recovery is one tick per tick, so alternating spikes never accumulate.
            overpressureTicks--; // back under the limit: recover gradually
        }
        return false;
    }

    public boolean breached()          { return breached; }
    public int     overpressureTicks() { return overpressureTicks; }

    /** Clears the breach and the overpressure count. */
    public void repair() {
        breached = false;
        overpressureTicks = 0;
    }

    /** Restores the state loaded from a save. */
    public void restore(boolean breached, int overpressureTicks) {
        this.breached = breached;
        // A negative saved count is stored as zero.
        this.overpressureTicks = Math.max(0, overpressureTicks);
    }
}
