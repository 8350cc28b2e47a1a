package org.solbenex.create_nuclearindustry.controlroom.annunciator;

import java.util.List;
import java.util.Locale;

import org.solbenex.create_nuclearindustry.controlroom.TokamakScales;
import org.solbenex.create_nuclearindustry.fusion.FusionConfig;

/**
 * A fixed set of annunciator windows for one part of the plant. Each preset lists its windows
 * as a metric, a setting between 0 and 100, a label and a default severity.
 */
public enum AnnunciatorPreset {

    /** The reactor core: limits on its temperature, its behaviour and its cooling. */
    REACTOR_CORE,
    /** A PWR's primary loop and pressurizer. */
    PWR_PRIMARY,
    /** The secondary loop: the water the primary loop makes its steam in. */
    STEAM_GENERATOR,
    /** Containment pressure, hydrogen and activity. */
    CONTAINMENT,
    /** A fusion tokamak's plasma, vacuum and magnets. */
    TOKAMAK,
    /** The antimatter store and the power of its traps. */
    ANTIMATTER,
    /** Component wear, outages and trips. */
    MAINTENANCE,
    /** The state of a shut-down core. */
    SHUTDOWN;

    /**
     * Not read by any window shown in this file; package-private, so other classes in the package
     * may depend on it.
     */
    static final double CONCRETE_RATING = 6;

    /** One alarm window: a metric, the setting it trips at, a label and its default severity. */
    public record Window(String metric, int setting, String label, AnnunciatorSeverity severity) {
    }

    /**
     * The severity each metric gets by default: trips and safety conditions alarm, cold shutdown
     * is a status, everything else warns.
     */
    public static AnnunciatorSeverity defaultSeverity(String metric) {
        // The switch matches exact strings, so a misspelt or lower-case metric lands on the
        // default branch and warns instead of alarming.
        return switch (metric) {
            case "SCRAM", "CORE_DAMAGE", "TOKAMAK_TRIP",
                    "CONTAINMENT_PRESSURE", "CONTAINMENT_ACTIVITY",
                    "CONTAINMENT_OPEN",
                    "HYDROGEN",
                    "SHUTDOWN_MARGIN_LOW", "CORE_LEVEL_LOW",
                    "DECAY_HEAT_UNREMOVED",
                    "RADAR_THREAT" -> AnnunciatorSeverity.ALARM;
            // Cold shutdown is a plant state, not a fault, so it gets the one severity that does
            // not latch.
            case "COLD_SHUTDOWN" -> AnnunciatorSeverity.STATUS;
            default -> AnnunciatorSeverity.WARNING;
        };
    }

    /** The plant parameters the PWR and shutdown windows are defined against, with defaults. */
    public record Plant(double pressureSetpoint, double reliefOpenPressure, double naturalCirculation,
                        double coreTemperatureRise, double requiredShutdownMargin) {

        /**
         * Worked numbers: PRESS HI is (155 + 170) / 2 = 162.5 bar, 162.5 / 250 = 65%; PRESS LO is
         * 145 / 250 = 58%; LOSS OF FLOW is 16 / 256, rounded to 6%; SDM LO is 1000 / 5000 = 20%.
         */
        public static final Plant DEFAULTS = new Plant(155, 170, 8, 35, 1_000);

        /** Uses the default required shutdown margin. */
        public Plant(double pressureSetpoint, double reliefOpenPressure, double naturalCirculation,
                     double coreTemperatureRise) {
            // Must stay equal to the margin in DEFAULTS, or the two constructors give different
            // shutdown windows.
            this(pressureSetpoint, reliefOpenPressure, naturalCirculation, coreTemperatureRise, 1_000);
        }
    }

    /**
     * The order of each list matters: labelKey numbers the windows by their position in it, so
     * reordering or inserting a window moves every translation after it.
     */
    public List<Window> windows(Plant plant) {
        return switch (this) {
            // Core temperatures use 40 degrees per percent: 1000 C gives 25 and 1200 C gives 30.
            case REACTOR_CORE -> List.of(
                    new Window("TEMPERATURE", celsius(1000), "CORE TEMP HI", AnnunciatorSeverity.WARNING),
                    new Window("TEMPERATURE", celsius(1200), "CORE TEMP HI-HI", AnnunciatorSeverity.ALARM),
                    new Window("POWER", 70, "POWER HI", AnnunciatorSeverity.WARNING),
                    new Window("XENON", 15, "XENON HI", AnnunciatorSeverity.WARNING),
                    new Window("COOLANT_LOW", 20, "COOLANT LO", AnnunciatorSeverity.ALARM),
                    new Window("SCRAM", 0, "SCRAM", AnnunciatorSeverity.ALARM));
            case PWR_PRIMARY -> List.of(
                    // Halfway between the setpoint and the relief pressure.
                    new Window("PRESSURE_HIGH",
                            bar((plant.pressureSetpoint() + plant.reliefOpenPressure()) / 2), "PRESS HI",
                            AnnunciatorSeverity.WARNING),
                    new Window("PRESSURE_LOW", bar(plant.pressureSetpoint() - 10), "PRESS LO",
                            AnnunciatorSeverity.WARNING),
                    new Window("RELIEF_OPEN", 0, "RELIEF OPEN", AnnunciatorSeverity.ALARM),
                    new Window("SUBCOOLING_LOW", scaled(10, 50), "SUBCOOL LO", AnnunciatorSeverity.ALARM),
                    new Window("PZR_LEVEL", 15, "PZR LEVEL LO", AnnunciatorSeverity.WARNING),
                    // Twice the natural-circulation flow.
                    new Window("LOSS_OF_FLOW", scaled(2 * plant.naturalCirculation(), 256),
                            "LOSS OF FLOW", AnnunciatorSeverity.ALARM));
            // Three windows share SG_LEVEL_LOW at falling settings, so a level that keeps dropping
            // lights LO, then LO-LO, then DRYOUT in turn.
            case STEAM_GENERATOR -> List.of(
                    new Window("SG_LEVEL_LOW", 35, "SG LEVEL LO", AnnunciatorSeverity.WARNING),
                    new Window("SG_LEVEL_LOW", 20, "SG LEVEL LO-LO", AnnunciatorSeverity.ALARM),
                    new Window("SG_LEVEL_LOW", 5, "SG DRYOUT", AnnunciatorSeverity.ALARM),
                    new Window("SG_LEVEL_HIGH", 90, "SG LEVEL HI", AnnunciatorSeverity.WARNING),
                    new Window("SG_STEAM_LOW", scaled(5, 256), "STEAM FLOW LO", AnnunciatorSeverity.WARNING),
                    // Half the core temperature rise.
                    new Window("SG_PRIMARY_DT_LOW", scaled(plant.coreTemperatureRise() / 2, 50),
                            "PRIMARY dT LO", AnnunciatorSeverity.WARNING));
            // H2 HI-HI is scaled(4, 10) = 40. ACTIVITY HI is log10(0.001) = -3, and (-3 + 5) / 5 *
            // 100 = 40.
            case CONTAINMENT -> List.of(
                    new Window("CONTAINMENT_PRESSURE", scaled(2, 10), "CONT PRESS HI",
                            AnnunciatorSeverity.WARNING),
                    new Window("CONTAINMENT_PRESSURE", scaled(4.800000000000001D, 10), "CONT PRESS HI-HI",
                            AnnunciatorSeverity.ALARM),
                    new Window("HYDROGEN", scaled(2, 10), "H2 HI", AnnunciatorSeverity.WARNING),
                    new Window("HYDROGEN", scaled(4, 10), "H2 HI-HI", AnnunciatorSeverity.ALARM),
                    new Window("CONTAINMENT_ACTIVITY", activity(0.001D), "ACTIVITY HI",
                            AnnunciatorSeverity.ALARM),
                    new Window("CONTAINMENT_OPEN", 0, "CONT OPEN", AnnunciatorSeverity.STATUS));
            // 0.6F * 100f is computed in float and rounded with Math.round, which gives 60.
            case TOKAMAK -> List.of(
                    new Window("PLASMA_INSTABILITY",
                            Math.round(0.6F * 100f), "INSTABILITY HI",
                            AnnunciatorSeverity.WARNING),
                    new Window("PLASMA_DENSITY", 90, "DENSITY HI", AnnunciatorSeverity.WARNING),
                    new Window("VACUUM_POOR", TokamakScales.vacuumSetting(FusionConfig.vacuumLimit - 0.5D),
                            "VACUUM POOR", AnnunciatorSeverity.WARNING),
                    new Window("MAGNET_TEMPERATURE", TokamakScales.magnetSetting(10.0D),
                            "MAGNET TEMP HI", AnnunciatorSeverity.ALARM),
                    new Window("FUSION_GAIN_LOW", TokamakScales.gainSetting(3),
                            "Q LOW", AnnunciatorSeverity.STATUS),
                    new Window("TOKAMAK_TRIP", 0, "TOKAMAK TRIP", AnnunciatorSeverity.ALARM));
            case ANTIMATTER -> List.of(
                    new Window("ANTIMATTER_STORED", 1, "AM LOADED", AnnunciatorSeverity.STATUS),
                    new Window("ANTIMATTER_STORED", 80, "AM STORE HI", AnnunciatorSeverity.WARNING),
                    new Window("ANTIMATTER_STORED", 95, "AM STORE FULL", AnnunciatorSeverity.WARNING),
                    new Window("TRAP_POWER", 50, "TRAP PWR LO", AnnunciatorSeverity.WARNING),
                    new Window("TRAP_POWER", 25, "TRAP PWR LO-LO", AnnunciatorSeverity.ALARM),
                    new Window("TRAP_POWER", 5, "QUENCH IMMINENT", AnnunciatorSeverity.ALARM));
            // COMP FAILED uses a setting of 1 rather than 0, which keeps it apart from the 0
            // settings the on/off windows use.
            case MAINTENANCE -> List.of(
                    new Window("COMPONENT_WEAR", 70, "MAINT DUE", AnnunciatorSeverity.STATUS),
                    new Window("COMPONENT_WEAR", 40,
                            "COMP WORN", AnnunciatorSeverity.WARNING),
                    new Window("COMPONENT_WEAR", 1, "COMP FAILED", AnnunciatorSeverity.ALARM),
                    new Window("REFUELLING_OUTAGE", 0, "OUTAGE", AnnunciatorSeverity.STATUS),
                    // So a trip and the maintenance it leaves behind land on the same board.
                    new Window("SCRAM", 0, "SCRAM", AnnunciatorSeverity.ALARM),
                    new Window("CORE_DAMAGE", 1, "CORE DAMAGE", AnnunciatorSeverity.ALARM));
            case SHUTDOWN -> List.of(
                    new Window("SCRAM", 0, "SCRAM", AnnunciatorSeverity.ALARM),
                    new Window("SHUTDOWN_MARGIN_LOW",
                            scaled(plant.requiredShutdownMargin(), 5_000D), "SDM LO",
                            AnnunciatorSeverity.ALARM),
                    new Window("DECAY_HEAT_UNREMOVED", 90, "DECAY HEAT", AnnunciatorSeverity.ALARM),
                    new Window("CORE_LEVEL_LOW", 99, "CORE LEVEL LO", AnnunciatorSeverity.ALARM),
                    new Window("HYDROGEN", scaled(4, 10), "H2 HI", AnnunciatorSeverity.ALARM),
                    new Window("COLD_SHUTDOWN", 0, "COLD SHUTDOWN", AnnunciatorSeverity.STATUS));
        };
    }

    /** The message key of this preset. */
    public String translationKey() {
        return "create_nuclearindustry.annunciator.preset." + name().toLowerCase(Locale.ROOT);
    }

    /** The message key of one window's label: the preset key suffixed with the 1-based window index. */
    public String labelKey(int window) {
        // The index passed in is 0-based, so window 0 reads from key suffix ".1".
        return translationKey() + "." + (window + 1);
    }

    /** Cycles through the presets, wrapping around at either end. */
    public AnnunciatorPreset next(int direction) {
        AnnunciatorPreset[] all = values();
        // floorMod keeps a negative step in range: from ordinal 0 with direction -1 it returns the
        // last preset, where % would give -1.
        return all[Math.floorMod(ordinal() + direction, all.length)];
    }

    /** The null-tolerant inverse of {@link #name()}. */
    public static AnnunciatorPreset byName(String name) {
        for (AnnunciatorPreset preset : values()) {
            if (preset.name().equals(name)) {
                return preset;
            }
        }
        // Null is returned for an unknown or null name, so callers have to handle a missing
        // preset.
        return null;
    }

    private static int celsius(double celsius) {
        // Anything above 4000 C clamps to 100, and a negative temperature clamps to 0.
        return clamp(Math.round(celsius / 40));
    }

    private static int bar(double bar) {
        return scaled(bar, 250);
    }

    /** A physical value as a percentage of the range it fills on its instrument. */
    static int scaled(double value, double fullScale) {
        // The value is rounded before it is clamped, so a reading of 99.5% already shows as 100.
        return clamp(Math.round(value / fullScale * 100));
    }

    /**
     * A share of the core on a logarithmic scale: a share of 1e-5 maps to 0, a share of 1 to 100.
     */
    private static int activity(double shareOfCore) {
        // A share of 0 gives negative infinity, which rounds to Long.MIN_VALUE and clamps to 0. A
        // negative share gives NaN, which Math.round turns into 0, and the result becomes 100 / 5
        // * ... no: (0 - not used) — NaN rounds to 0 and clamps to 0.
        double decade = Math.log10(shareOfCore);
        return clamp(Math.round((decade + 5) / 5 * 100));
    }

    private static int clamp(long setting) {
        // Clamping happens before the int cast, so large long values cannot wrap around.
        return (int) Math.max(0, Math.min(100, setting));
    }
}
