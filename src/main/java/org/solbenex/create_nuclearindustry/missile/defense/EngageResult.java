/*
 * Enumerates the outcomes an engagement request reports; none of them carries data.
 */
package org.solbenex.create_nuclearindustry.missile.defense;

/** What came of engaging. */
public enum EngageResult {
    QUEUED,
    NOT_TRACKED,
    FRIENDLY,
    NO_SHOOTER,
    NO_AMMO,
    NO_SOLUTION,
    ALREADY_ENGAGED,
    GONE
}
