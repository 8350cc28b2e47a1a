/*
 * Mirrors the maintenance config section as plain static fields, so game code reads simple values
 * instead of spec handles. define() registers every option on the spec builder and keeps its
 * handle, and bake() copies each handle's current value into the matching field. bake() also
 * rebuilds the per-part wear parameters with the new wear scale. The feature checks combine the
 * master switch with their own flag, so turning off the master switch disables every feature.
 */
package org.solbenex.create_nuclearindustry.maintenance;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.solbenex.create_nuclearindustry.maintenance.physics.ComponentHealth;
import org.solbenex.create_nuclearindustry.maintenance.physics.WearPart;

/**
 * Baked mirror of the maintenance config section, so the values can be read as plain fields.
 */
public final class MaintenanceConfig {

    /**
     * These defaults stay in force until the first bake(). Each one equals the default its spec
     * entry declares in define(), so code that reads a field before the config loads sees the same
     * value as a freshly generated config.
     */
    public static boolean enabled = true;
    public static boolean wear = true;
    public static boolean failures = true;
    public static boolean requireOutage = true;
    public static boolean earthquakes = true;
    public static boolean incidentLog = true;

    public static double wearScale = 1.0;
    public static double kitRepair = 0.5;
    /**
     * Earthquakes turns this daily rate into a chance per level tick; zero means natural quakes
     * never start.
     */
    public static double earthquakesPerDay = 0.05;
    public static double earthquakeMinMagnitude = 3.0;
    public static double earthquakeMaxMagnitude = 6.5;
    public static double seismicTrip = 4.0;
    /**
     * Earthquakes moves the epicentre up to this many blocks from a player on both x and z. The
     * spec keeps it between 16 and 4096.
     */
    public static int earthquakeRange = 256;
    public static int incidentLogSize = 100;

    /** Per-part wear+failure tuning with the baked {@link #wearScale} applied. */
    private static final Map<WearPart, ComponentHealth.Params> PARAMS = new EnumMap<>(WearPart.class);
    static {
        // The map is seeded at scale 1.0 so that params() has an entry for every part before any
        // config is loaded. bake() overwrites each entry.
        for (WearPart part : WearPart.values()) {
            PARAMS.put(part, part.params(1.0));
        }
    }

    /**
     * These handles are null until define() runs. Calling bake() before that throws a
     * NullPointerException on the first get().
     */
    private static ModConfigSpec.BooleanValue ENABLED;
    private static ModConfigSpec.BooleanValue WEAR;
    private static ModConfigSpec.BooleanValue FAILURES;
    private static ModConfigSpec.BooleanValue REQUIRE_OUTAGE;
    private static ModConfigSpec.BooleanValue EARTHQUAKES;
    private static ModConfigSpec.BooleanValue INCIDENT_LOG;

    private static ModConfigSpec.DoubleValue WEAR_SCALE;
    private static ModConfigSpec.DoubleValue KIT_REPAIR;
    private static ModConfigSpec.DoubleValue QUAKES_PER_DAY;
    private static ModConfigSpec.DoubleValue QUAKE_MIN;
    private static ModConfigSpec.DoubleValue QUAKE_MAX;
    private static ModConfigSpec.DoubleValue SEISMIC_TRIP;
    private static ModConfigSpec.IntValue QUAKE_RANGE;
    private static ModConfigSpec.IntValue LOG_SIZE;

    private MaintenanceConfig() {}

    /**
     * Registers each option under its "maintenance." path and stores the handle for bake(). It
     * must run while the spec is built, before any bake().
     */
    public static void define(final ModConfigSpec.Builder builder) {
        ENABLED = builder.comment("Master switch for plant operation and maintenance: wear, failures, the refuelling outage, earthquakes",
                "and the incident log. Off, plants never wear and refuel at power as before.")
                .define("maintenance.enabled", true);
        WEAR = builder.comment("Control rod drives, the relief valve, steam generator tubes and turbine blades wear with use.")
                .define("maintenance.wear", true);
        FAILURES = builder.comment("Worn parts fail: a stuck control rod, a steam generator tube rupture, a turbine trip. Off, they only wear.")
                .define("maintenance.failures", true);
        REQUIRE_OUTAGE = builder.comment("A fission reactor takes fresh fuel only in a refuelling outage: formed, shut down cold with every",
                "rod in. Off, it refuels at power as before 2.0.")
                .define("maintenance.requireRefuellingOutage", true);
        EARTHQUAKES = builder.comment("Natural earthquakes: seismic detectors record them, they scram reactors close by and wear their parts.")
                .define("maintenance.earthquakes.enabled", true);
        INCIDENT_LOG = builder.comment("Keep a log of plant incidents rated on the INES scale (/nuclear incident list, the Incident Log display source).")
                .define("maintenance.incidentLog.enabled", true);

        WEAR_SCALE = builder.comment("Multiplies every part's wear: 2 wears parts out twice as fast, 0.5 half as fast.")
                .defineInRange("maintenance.wearScale", 1.0, 0.0, 1000.0);
        KIT_REPAIR = builder.comment("Health (0-1) one use of a Maintenance Kit gives a part back.")
                .defineInRange("maintenance.kitRepair", 0.5, 0.01, 1.0);
        QUAKES_PER_DAY = builder.comment("Natural earthquakes a game day in each dimension with players.")
                .defineInRange("maintenance.earthquakes.perDay", 0.05, 0.0, 1000.0);
        QUAKE_MIN = builder.comment("Smallest magnitude of a natural earthquake.")
                .defineInRange("maintenance.earthquakes.minMagnitude", 3.0, 1.0, 9.0);
        QUAKE_MAX = builder.comment("Largest magnitude of a natural earthquake; each magnitude is ten times rarer.")
                .defineInRange("maintenance.earthquakes.maxMagnitude", 6.5, 1.0, 9.0);
        SEISMIC_TRIP = builder.comment("Ground motion at which a reactor's seismic trip scrams it (a magnitude 3 gives 1 at its epicentre, each magnitude ten times more).")
                .defineInRange("maintenance.earthquakes.seismicTrip", 4.0, 0.0, 1_000_000.0);
        QUAKE_RANGE = builder.comment("Blocks from a player within which an earthquake may start.")
                .defineInRange("maintenance.earthquakes.range", 256, 16, 4096);
        LOG_SIZE = builder.comment("Incidents the log keeps; the oldest go first.")
                .defineInRange("maintenance.incidentLog.size", 100, 1, 10_000);
    }

    /** Re-read every spec value into the plain fields and re-bake the wear parameters. */
    public static void bake() {
        enabled = ENABLED.get();
        wear = WEAR.get();
        failures = FAILURES.get();
        requireOutage = REQUIRE_OUTAGE.get();
        earthquakes = EARTHQUAKES.get();
        incidentLog = INCIDENT_LOG.get();
        wearScale = WEAR_SCALE.get();
        kitRepair = KIT_REPAIR.get();
        earthquakesPerDay = QUAKES_PER_DAY.get();
        earthquakeMinMagnitude = QUAKE_MIN.get();
        // The largest magnitude is never baked below the smallest. For example, a minimum of 5.0
        // with a maximum of 4.0 bakes both as 5.0, so every quake has magnitude 5.0 and the range
        // never inverts.
        earthquakeMaxMagnitude = Math.max(QUAKE_MIN.get(), QUAKE_MAX.get());
        seismicTrip = SEISMIC_TRIP.get();
        earthquakeRange = QUAKE_RANGE.get();
        incidentLogSize = LOG_SIZE.get();
        // This loop runs after wearScale has been read, so a changed scale reaches every part.
        // Each put replaces the part's existing entry.
        for (WearPart part : WearPart.values()) {
            PARAMS.put(part, part.params(wearScale));
        }
    }

    /** True when the parts wear at all. */
    public static boolean wearOn() {
        return enabled && wear;
    }

    /** True when a worn part can fail. */
    public static boolean failuresOn() {
        // Failures also depend on wear. With wear off, this returns false even when failures is
        // true.
        return enabled && wear && failures;
    }

    /** True when a fission reactor may load fresh fuel only during an outage. */
    public static boolean outageRequired() {
        return enabled && requireOutage;
    }

    /** True when the world shakes. */
    public static boolean earthquakesOn() {
        return enabled && earthquakes;
    }

    /** True when plants keep an incident log. */
    public static boolean incidentLogOn() {
        return enabled && incidentLog;
    }

    /** The baked tuning for a part (wear scale applied). */
    public static ComponentHealth.Params params(final WearPart part) {
        // The static block puts an entry for every WearPart constant and bake() only replaces
        // entries, so any constant finds a value here.
        return PARAMS.get(part);
    }
}
