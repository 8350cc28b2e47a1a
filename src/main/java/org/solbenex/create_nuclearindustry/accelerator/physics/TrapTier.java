package org.solbenex.create_nuclearindustry.accelerator.physics;

/**
 * The confinement size ladder. Unknown ids fall back to {@link #SMALL}.
 */
public enum TrapTier {

    SMALL("small", 0x3FD8E8, PenningTrapModel.Params.SMALL),
    MEDIUM("medium", 0x9B5CFF, PenningTrapModel.Params.MEDIUM),
    LARGE("large", 0xFFB23F, PenningTrapModel.Params.LARGE);

    private final String id;
    private final int colour;
    private final PenningTrapModel.Params defaults;

    TrapTier(String id, int colour, PenningTrapModel.Params defaults) {
        this.id = id;
        this.colour = colour;
        this.defaults = defaults;
    }

    public String id() {
        return id;
    }

    /** RGB colour for the tier. */
    public int colour() {
        return colour;
    }

    /** Built-in profile for this tier. */
    public PenningTrapModel.Params defaults() {
        return defaults;
    }

    /**
     * Exact, case-sensitive match on the lower-case id; null or unknown ids give SMALL.
     */
    public static TrapTier byId(String id) {
        for (TrapTier tier : values()) {
            if (tier.id.equals(id)) {
                return tier;
            }
        }
        return SMALL;
    }
}
