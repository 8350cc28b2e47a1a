package org.solbenex.create_nuclearindustry.maintenance.incident;

import java.util.Locale;

/**
 * The fixed catalogue of incident types, each with its INES level.
 */
public enum IncidentType {
    SCRAM(0),
    SEISMIC_SCRAM(0),
    TURBINE_TRIP(0),
    STUCK_ROD(1),
    RELIEF_VALVE_STUCK(1),
    SG_TUBE_RUPTURE(2),
    CORE_DAMAGE(4),
    VESSEL_BREACH(4),
    MELTDOWN(5),
    /**
     * -1 marks types that are not on the INES scale, so callers must not treat it as a level below
     * 0.
     */
    EARTHQUAKE(-1),
    DETONATION(-1),
    DRILL(-1),
    ENGINE_FAILURE(3),
    HYDROGEN_EXPLOSION(3);

    private final int ines;

    IncidentType(int ines) {
        this.ines = ines;
    }

    /** INES level, or -1 for "not on the scale". */
    public int ines() {
        return ines;
    }

    /** Stable lowercase id. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Looks up a type by id; unknown ids fall back to DRILL. */
    public static IncidentType byId(String id) {
        for (IncidentType type : values()) {
            if (type.id().equals(id)) {
                return type;
            }
        }
        // Any unrecognised or null id becomes DRILL, so a renamed constant loads as a drill rather
        // than throwing.
        return DRILL;
    }
}
