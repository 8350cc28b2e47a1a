/*
 * Lists the milestones the mod can grant as advancements; each constant is handed to the one
 * shared trigger in NuclearAdvancements, and id() turns it into its string key.
 */
package org.solbenex.create_nuclearindustry.advancement;

import java.util.Locale;

/**
 * Milestones the mod rewards, each an advancement its players can unlock.
 */
public enum NuclearEvent {
    /**
     * The id comes from the constant's name, not its position, so reordering constants keeps every
     * id while renaming one changes it.
     */
    REACTOR_FORMED,
    REACTOR_RUNNING,
    MODERATED_CORE,
    SCRAM,
    IODINE_PIT,
    MELTDOWN,
    CONTROL_ROOM_LINKED,
    TURBINE_FORMED,
    COOLING_TOWER_FORMED,
    TOKAMAK_IGNITION,
    RADIATION_SICKNESS,
    RADIATION_PURGE,
    NUCLEAR_DETONATION,
    DIRTY_DETONATION,
    REACTOR_FULL_POWER,
    COLD_SHUTDOWN,
    RELIEF_VALVE_LIFTED,
    STEAM_GENERATOR_FORMED,
    CONTAINMENT_HELD,
    CORIUM_CAUGHT,
    REPOSITORY_SEALED,
    SIREN_SOUNDED,
    SEISMIC_DETECTED,
    SHELTERED_FROM_BLAST,
    BLAST_DOOR_SHUT,
    TOKAMAK_FORMED,
    CRYOPLANT_FORMED,
    FUSION_BREAKEVEN,
    DISRUPTION,
    MISSILE_LAUNCHED,
    NUCLEAR_SHELL_FIRED,
    ACCELERATOR_FORMED,
    FIRST_BEAM,
    RING_FORMED,
    GEV_BEAM,
    THERMONUCLEAR_DETONATION,
    FIRST_NANOGRAM,
    ANNIHILATION_IGNITION,
    QUENCH,
    ANNIHILATION_POWER,
    FIRST_ISOTOPE,
    FOOD_STERILISED,
    TECHNETIUM_ELUTED,
    MAINTENANCE_DONE,
    SEISMIC_SCRAM,
    NUCLEAR_FLIGHT,
    ANTIMATTER_THRUST,
    BORON_INJECTED,
    HYDROGEN_EXPLOSION,
    MISSILE_INTERCEPTED,
    SATELLITE_IN_ORBIT,
    SATELLITE_DESTROYED;

    /** The event's id: the constant's name, lower-cased. */
    public String id() {
        // Locale.ROOT keeps the result independent of the server's default locale, so IODINE_PIT
        // always becomes "iodine_pit" and never gains a locale-specific lower-case i.
        return name().toLowerCase(Locale.ROOT);
    }
}
