package org.solbenex.create_nuclearindustry.missile.defense;

/** What came of asking a launcher to fire. */
public enum FireResult {
    QUEUED,
    LAUNCHED,
    NOT_READY,
    NO_AMMO,
    NO_SOLUTION,
    OFFLINE,
    /**
     * HOLD is distinct from NOT_READY and OFFLINE, so callers can tell a launcher held from firing
     * apart from one that cannot fire.
     */
    HOLD
}
