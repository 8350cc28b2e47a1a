/*
 * Holds the orbit settings for the missile system. define() registers each setting with its
 * default and allowed range on a NeoForge config builder and keeps the returned handle. bake()
 * then copies every handle's current value into the public static fields that the rest of the code
 * reads. define() must run before bake(), because bake() reads the handles, which stay null until
 * define() sets them. Until bake() runs, the fields hold their initialisers, which match the spec
 * defaults. bounds() derives the square that low orbits wrap round in, and leo() and geo() build
 * orbits from the baked altitudes and speed.
 */
package org.solbenex.create_nuclearindustry.missile.orbit;

import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The orbit settings under missile.orbit.*. Values are read into static fields
 * in bake() and everything reads those. Altitudes are blocks above sea level.
 */
public final class OrbitConfig {
    /**
     * Only static members are used, so no instance is ever made.
     */
    private OrbitConfig() {}

    /**
     * These fields are the baked values: they change only when bake() runs, so a reloaded config
     * file takes effect only once bake() is called again.
     */
    public static boolean enabled = true;
    public static double satelliteMass = 1.0;
    public static double leoDeltaV = 9.5;
    public static double geoDeltaV = 11.5;
    public static double insertionAltitude = 1200.0;
    public static double leoAltitude = 1600.0;
    public static double geoAltitude = 12000.0;
    public static double leoSpeed = 12.0;
    /**
     * Caps the width of the square bounds() returns. A border narrower than this keeps its own
     * width.
     */
    public static double maxOrbitSize = 65536.0;
    /**
     * Blocks of altitude lost per 24000 ticks, per the spec comment. The spec allows 0 here, which
     * keeps a low satellite up for good.
     */
    public static double leoDecayPerDay = 100.0;
    public static double leoMinAltitude = 800.0;
    public static int maxSatellitesPerCode = 8;

    /** The spread multiplier when a missile's launch site and target are both
     *  under one communications satellite of its code. */
    public static double gpsCepFactor = 0.4;

    /** Chance an anti-satellite interceptor that reaches its satellite destroys
     *  it, before radar and seeker. */
    public static double satelliteBasePk = 0.7;

    /** Highest altitude above sea level an interceptor can meet a satellite at:
     *  geostationary ones beyond it are simply out of reach. */
    public static double asatCeiling = 4000.0;

    /** Seconds between full refreshes of the satellites clients show; changes
     *  are sent at once on top of this. */
    public static int syncSeconds = 10;

    // spec handles read by bake()
    private static ModConfigSpec.BooleanValue enabledValue;
    /**
     * Each handle is null until define() assigns it. Calling bake() before define() throws a
     * NullPointerException at the first get().
     */
    private static ModConfigSpec.IntValue maxSatellitesPerCodeValue;
    private static ModConfigSpec.IntValue syncSecondsValue;
    private static ModConfigSpec.DoubleValue satelliteMassValue;
    private static ModConfigSpec.DoubleValue leoDeltaVValue;
    private static ModConfigSpec.DoubleValue geoDeltaVValue;
    private static ModConfigSpec.DoubleValue insertionAltitudeValue;
    private static ModConfigSpec.DoubleValue leoAltitudeValue;
    private static ModConfigSpec.DoubleValue geoAltitudeValue;
    private static ModConfigSpec.DoubleValue leoSpeedValue;
    private static ModConfigSpec.DoubleValue maxOrbitSizeValue;
    private static ModConfigSpec.DoubleValue leoDecayPerDayValue;
    private static ModConfigSpec.DoubleValue leoMinAltitudeValue;
    private static ModConfigSpec.DoubleValue gpsCepFactorValue;
    private static ModConfigSpec.DoubleValue satelliteBasePkValue;
    private static ModConfigSpec.DoubleValue asatCeilingValue;

    /**
     * The dotted keys nest every entry under missile.orbit in the config file. Each defineInRange
     * call holds its value to the minimum and maximum given, and the default is the second
     * argument.
     */
    public static void define(ModConfigSpec.Builder b) {
        enabledValue = b.comment("Whether satellites can be launched at all.")
            .define("missile.orbit.enabled", true);
        satelliteMassValue = b.comment("Mass of a satellite and its fairing, in the rockets' units "
                + "(a warhead is about 1).")
            .defineInRange("missile.orbit.satelliteMass", 1.0D, 0.1D, 10.0D);
        leoDeltaVValue = b.comment("Speed a rocket must be able to give its satellite to reach low orbit, "
                + "blocks per tick (three full solid stages are about 10, two full liquid ones about 11).")
            .defineInRange("missile.orbit.leoDeltaV", 9.5D, 1.0D, 100D);
        geoDeltaVValue = b.comment("Speed a rocket must be able to give its satellite to reach geostationary orbit, "
                + "blocks per tick (three full liquid stages are about 13, two full liquid ones about 11).")
            .defineInRange("missile.orbit.geoDeltaV", 11.5D, 1.0D, 100D);
        // At least 300 blocks, so insertion can never be set at or below sea level.
        insertionAltitudeValue = b.comment("Blocks above sea level a launch climbs to before the satellite counts "
                + "as in orbit and the rocket is gone.")
            .defineInRange("missile.orbit.insertionAltitude", 1200.0D, 300.0D, 20000.0D);
        leoAltitudeValue = b.comment("Blocks above sea level of a new low orbit: the higher, the wider it sees.")
            .defineInRange("missile.orbit.leoAltitude", 1600.0D, 300.0D, 100000.0D);
        geoAltitudeValue = b.comment("Blocks above sea level of a geostationary orbit.")
            .defineInRange("missile.orbit.geoAltitude", 12000.0D, 300.0D, 1000000.0D);
        leoSpeedValue = b.comment("Ground speed of a low satellite, blocks per tick: it crosses the world and "
                + "comes back in over the far side of the world border.")
            .defineInRange("missile.orbit.leoSpeed", 12.0D, 0.5D, 1000.0D);
        // The 1024 lower bound keeps the wrap square at least 1024 blocks across whenever the
        // border is that large.
        maxOrbitSizeValue = b.comment("Widest square, centred on the world border's centre, low orbits wrap round "
                + "when the border is larger (as the default one is): satellites still come back over in useful time.")
            .defineInRange("missile.orbit.maxOrbitSize", 65536.0D, 1024.0D, 6.0E7D);
        leoDecayPerDayValue = b.comment("Blocks of altitude a low satellite loses each Minecraft day (24000 ticks); "
                + "0 to keep it up for good.")
            .defineInRange("missile.orbit.leoDecayPerDay", 100.0D, 0.0D, 100000D);
        leoMinAltitudeValue = b.comment("Altitude, blocks above sea level, below which a decaying low satellite "
                + "burns up.")
            .defineInRange("missile.orbit.leoMinAltitude", 800.0D, 100.0D, 100000D);
        // The minimum of 1 means every network code can always hold at least one satellite.
        maxSatellitesPerCodeValue = b.comment("Most satellites one network code can have in orbit at once.")
            .defineInRange("missile.orbit.maxSatellitesPerCode", 8, 1, 64);
        gpsCepFactorValue = b.comment("Multiplies a missile's spread when its launch site and target are both "
                + "under one of its network's communications satellites.")
            .defineInRange("missile.orbit.gpsCepFactor", 0.4D, 0.0D, 1.0D);
        satelliteBasePkValue = b.comment("Chance an anti-satellite interceptor that reaches its satellite destroys "
                + "it, before radar and seeker.")
            .defineInRange("missile.orbit.satelliteBasePk", 0.7D, 0.0D, 1.0D);
        asatCeilingValue = b.comment("Highest above sea level an interceptor can meet a satellite, blocks: "
                + "geostationary ones are out of reach above it.")
            .defineInRange("missile.orbit.asatCeiling", 4000.0D, 300.0D, 1000000D);
        // Kept between 1 and 300 seconds, so a full refresh is never switched off entirely.
        syncSecondsValue = b.comment("Seconds between full refreshes of the satellites players' clients show; "
                + "changes are sent at once anyway.")
            .defineInRange("missile.orbit.syncSeconds", 10, 1, 300);
    }

    /** Pulls the spec values into the static fields. */
    public static void bake() {
        // Each assignment is independent, so their order does not matter.
        enabled = enabledValue.get();
        satelliteMass = satelliteMassValue.get();
        leoDeltaV = leoDeltaVValue.get();
        geoDeltaV = geoDeltaVValue.get();
        insertionAltitude = insertionAltitudeValue.get();
        leoAltitude = leoAltitudeValue.get();
        geoAltitude = geoAltitudeValue.get();
        leoSpeed = leoSpeedValue.get();
        maxOrbitSize = maxOrbitSizeValue.get();
        leoDecayPerDay = leoDecayPerDayValue.get();
        leoMinAltitude = leoMinAltitudeValue.get();
        // IntValue.get() returns an Integer, which is unboxed into the int field.
        maxSatellitesPerCode = maxSatellitesPerCodeValue.get();
        gpsCepFactor = gpsCepFactorValue.get();
        satelliteBasePk = satelliteBasePkValue.get();
        asatCeiling = asatCeilingValue.get();
        syncSeconds = syncSecondsValue.get();
    }

    /** The frame these orbits run in for this world: the world border, centred,
     * shrunk to at most maxOrbitSize across. */
    public static Orbit.Bounds bounds(WorldBorder border) {
        // half is half the smaller of the border width and maxOrbitSize. For a border 59999968
        // wide centred on 0,0, half is 32768. The frame then runs from -32768 to 32768 on both
        // axes, a 65536-block square. For a border 1000 wide centred at x 200, half is 500, and x
        // runs from -300 to 700.
        double half = Math.min(border.getSize(), maxOrbitSize) / 2.0;
        // Each edge is clamped to the border's own reported edge. This keeps the frame inside the
        // border even where that edge lies closer to the centre than half.
        double minX = Math.max(border.getMinX(), border.getCenterX() - half);
        double minZ = Math.max(border.getMinZ(), border.getCenterZ() - half);
        double maxX = Math.min(border.getMaxX(), border.getCenterX() + half);
        double maxZ = Math.min(border.getMaxZ(), border.getCenterZ() + half);
        return new Orbit.Bounds(minX, minZ, maxX, maxZ);
    }

    /**
     * Passes the position, heading and epoch through unchanged and adds the baked leoAltitude and
     * leoSpeed. A later bake() does not alter orbits already built.
     */
    public static Orbit leo(double x, double z, double heading, long epoch, Orbit.Bounds bounds) {
        return Orbit.leo(x, z, heading, leoAltitude, epoch, leoSpeed, bounds);
    }

    /**
     * A geostationary orbit takes no heading or speed, only the baked geoAltitude.
     */
    public static Orbit geo(double x, double z, long epoch, Orbit.Bounds bounds) {
        return Orbit.geo(x, z, geoAltitude, epoch, bounds);
    }
}
