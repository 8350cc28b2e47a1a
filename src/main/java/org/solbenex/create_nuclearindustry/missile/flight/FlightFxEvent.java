package org.solbenex.create_nuclearindustry.missile.flight;

/** Discrete flight moments for short-lived effects. */
public enum FlightFxEvent {
    LAUNCH(0),
    STAGE_SEPARATION(1),
    STAGE_IGNITION(2),
    BURNOUT(3),
    PAYLOAD_SEPARATION(4),
    REENTRY(5),
    TERMINAL(6),
    IMPACT(7),
    DEBRIS_IMPACT(8),
    ABORT(9),
    /** An interceptor destroyed its target. */
    INTERCEPT(10),
    /** An interceptor missed its target. */
    INTERCEPTOR_MISS(11),
    /** A satellite reached orbit; the stage byte carries the satellite kind. */
    ORBIT_INSERTION(12),
    /** A satellite was destroyed. */
    SATELLITE_KILLED(13),
    /** A satellite is falling back into the atmosphere. */
    SATELLITE_REENTRY(14);

    /**
     * Its size must stay above the largest id, or the static initializer throws when it fills the
     * array.
     */
    private static final FlightFxEvent[] BY_ID = new FlightFxEvent[15];

    static {
        for (FlightFxEvent e : values()) BY_ID[e.id] = e;
    }

    private final byte id;
    /**
     * The id is sent as one byte, so ids must stay within 0 to 127 and must not change once
     * clients use them.
     */
    FlightFxEvent(int id) { this.id = (byte) id; }

    public byte id() { return id; }
    public static FlightFxEvent byId(int id) {
        // Returns null for ids out of range, so callers must handle an unknown event id.
        return (id < 0 || id >= BY_ID.length) ? null : BY_ID[id];
    }
}
