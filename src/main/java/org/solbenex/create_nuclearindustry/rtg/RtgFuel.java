package org.solbenex.create_nuclearindustry.rtg;

/**
 * A radioisotope thermoelectric generator fuel.
 *
 * <p>Each fuel carries its own generation shape, shared by every pellet of that
 * type:
 * <ul>
 *   <li>{@link #capacityPerRpm} — stress capacity provided at full charge
 *       ({@code effectiveCapacity = capacityPerRpm * currentChargeFraction}).</li>
 *   <li>{@link #halfLifeTicks} — exponential decay constant; the charge halves
 *       every half-life ({@code remaining = initial * 2^(-elapsed/halfLife)}).</li>
 *   <li>{@link #emission} — radiation strength at full charge.</li>
 * </ul>
 *
 * <p>The charge itself is tracked per pellet item (see
 * {@code AllNuclearDataComponents#RTG_CHARGE}).
 */
public enum RtgFuel {
    // id            capacityPerRpm  halfLifeTicks  emission
    PLUTONIUM("plutonium", 256.0F, 240_000L, 1.5),
    /**
     * With a 48,000-tick half-life, charge reaches SPENT_BELOW after two half-lives, i.e. 96,000
     * ticks.
     */
    WASTE("waste", 64.0F, 48_000L, 1.0),
    STRONTIUM("strontium", 96.0F, 480_000L, 2.0);

    /** Charge below which a pellet is *spent*: the RTG releases it as a depleted pellet and loads the next fuel. */
    public static final double SPENT_BELOW = 0.25;

    private final String id;
    private final float capacityPerRpm;
    private final long halfLifeTicks;
    private final double emission;

    RtgFuel(String id, float capacityPerRpm, long halfLifeTicks, double emission) {
        this.id = id;
        this.capacityPerRpm = capacityPerRpm;
        this.halfLifeTicks = halfLifeTicks;
        this.emission = emission;
    }

    /** Id of this fuel, e.g. {@code "plutonium"}; its pellet is {@code <id>_rtg_pellet}. */
    public String id() {
        return id;
    }

    public float capacityPerRpm() {
        return capacityPerRpm;
    }

    public long halfLifeTicks() {
        return halfLifeTicks;
    }

    /** Radiation strength of a full pellet, scaled by charge. */
    public double emission() {
        return emission;
    }

    /** New charge after {@code elapsedTicks} of exponential decay from {@code charge}. */
    public double decay(double charge, long elapsedTicks) {
        // The tick count is cast to double before dividing, so short intervals are not cut to
        // zero: 20 ticks of plutonium gives a factor of about 0.99994.
        return charge * Math.pow(2.0, -elapsedTicks / (double) halfLifeTicks);
    }

    /**
     * Returns null when no fuel has this id; callers must handle that.
     */
    public static RtgFuel fromId(String id) {
        for (RtgFuel f : values()) {
            if (f.id.equals(id)) return f;
        }
        return null;
    }
}
