package org.solbenex.create_nuclearindustry.missile;

/**
 * How widely a launch is announced.
 */
public enum LaunchBroadcast {
    /** No announcement. */
    NONE,
    /** Announced around the impact area. */
    IMPACT_AREA,
    /** Announced server-wide. */
    SERVER
}
