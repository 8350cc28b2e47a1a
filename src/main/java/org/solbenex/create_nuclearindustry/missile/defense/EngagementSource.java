package org.solbenex.create_nuclearindustry.missile.defense;

/** Who decided on an engagement. */
public enum EngagementSource {
    /**
     * AUTO_* sources come from the periodic automatic scan; MANUAL_TABLE comes from a player's
     * order at a command table.
     */
    AUTO_BATTERY,
    AUTO_TABLE,
    MANUAL_TABLE
}
