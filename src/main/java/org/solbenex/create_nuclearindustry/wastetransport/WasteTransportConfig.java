package org.solbenex.create_nuclearindustry.wastetransport;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Tunables for waste logistics: how much radiation escapes a sealed or breached
 * container, and how far a spill spreads. The values are baked into plain
 * fields by {@link #bake()}.
 */
public final class WasteTransportConfig {

    /**
     * Spec handles are null until define runs; bake reads them, so define must run first.
     */
    private static ModConfigSpec.DoubleValue SHIELDED_TRANSMISSION;
    private static ModConfigSpec.DoubleValue BREACHED_TRANSMISSION;
    private static ModConfigSpec.DoubleValue MAX_EMISSION;
    private static ModConfigSpec.IntValue CASK_SLOTS_PER_BLOCK;
    private static ModConfigSpec.DoubleValue SPILL_FLUID_FRACTION;
    private static ModConfigSpec.DoubleValue SPILL_INTENSITY_PER_ACTIVITY;
    private static ModConfigSpec.IntValue SPILL_RADIUS_MAX;
    private static ModConfigSpec.DoubleValue BREACH_LEAK_FACTOR;
    private static ModConfigSpec.BooleanValue BREACH_ON_DERAIL;
    private static ModConfigSpec.BooleanValue BREACH_ON_EXPLOSION;

    /** Fraction of cargo activity that reaches the world while sealed. */
    public static double shieldedTransmission = 0.002;
    /** Fraction of cargo activity that reaches the world once the seal is broken. */
    public static double breachedTransmission = 0.35;
    /** Ceiling on one container's emission, rad/s at the source. */
    public static double maxEmission = 2000.0;
    /** Cargo slots contributed by each segment of a cask. */
    public static int caskSlotsPerBlock = 9;
    /** Share of a tank's fluid that is lost to the ground when it breaks. */
    public static double spillFluidFraction = 0.5;
    /** Ground intensity produced per unit of cargo activity when a tank fails. */
    public static double spillIntensityPerActivity = 0.01;
    /** Largest radius a single spill can cover, in blocks. */
    public static int spillRadiusMax = 16;
    /** How fast a breached container keeps leaking into the ground under it. */
    public static double breachLeakFactor = 2.0;
    /**
     * Whether a derailed or crashed Create train breaches the waste containers it
     * carries.
     */
    public static boolean breachOnDerail = true;
    /**
     * Whether explosions breach the waste containers they reach but do not
     * destroy.
     */
    public static boolean breachOnExplosion = true;

    /**
     * Holds only static state.
     */
    private WasteTransportConfig() {}

    /**
     * Keys, defaults and ranges here should match the field defaults above, which stay in force
     * until bake runs.
     */
    public static void define(ModConfigSpec.Builder b) {
        SHIELDED_TRANSMISSION = b
                .comment("Fraction of the cargo's radiation that gets out of a sealed Radioactive Waste Cistern or Shielded Waste Cask.")
                .defineInRange("wasteTransport.shieldedTransmission", 0.002, 0.0, 1.0);

        BREACHED_TRANSMISSION = b
                .comment("Fraction of the cargo's radiation that gets out once the container is breached (derailment, explosion).")
                .defineInRange("wasteTransport.breachedTransmission", 0.35, 0.0, 1.0);

        MAX_EMISSION = b
                .comment("Highest dose rate, in rad/s at the source, that one container (or one moving contraption) gives off.")
                .defineInRange("wasteTransport.maxEmission", 2000.0, 0.0, 1_000_000.0);

        // Allowed range 1 to 54: each cask block adds at least one slot and at most 54.
        CASK_SLOTS_PER_BLOCK = b
                .comment("Item slots each block of a Shielded Waste Cask adds. Changing it only affects casks placed afterwards.")
                .defineInRange("wasteTransport.caskSlotsPerBlock", 9, 1, 54);

        SPILL_FLUID_FRACTION = b
                .comment("Share of a cistern's fluid that is lost to the ground when it is breached.")
                .defineInRange("wasteTransport.spillFluidFraction", 0.5, 0.0, 1.0);

        SPILL_INTENSITY_PER_ACTIVITY = b
                .comment("Ground contamination, in rad/s at the centre of a spill, per rad/s of activity of the cargo.")
                .defineInRange("wasteTransport.spillIntensityPerActivity", 0.01, 0.0, 10.0);

        SPILL_RADIUS_MAX = b
                .comment("Largest radius, in blocks, of the contamination a spill leaves.")
                .defineInRange("wasteTransport.spillRadiusMax", 16, 1, 128);

        // Two effects share this factor: ground intensity rising by factor times spill intensity
        // per minute, and a cistern losing factor thousandths of its fluid each second. At 2.0
        // that is twice the spill intensity per minute and 0.2 % of the fluid per second.
        BREACH_LEAK_FACTOR = b
                .comment("How fast a breached container keeps leaking into the ground under it: this multiple of its spill",
                        "intensity is added over each minute. A breached cistern also loses this many thousandths of its fluid per second.")
                .defineInRange("wasteTransport.breachLeakFactor", 2.0, 0.0, 100.0);

        BREACH_ON_DERAIL = b
                .comment("Whether a derailed or crashed Create train breaches the waste containers it carries.")
                .define("wasteTransport.breachOnDerail", true);

        BREACH_ON_EXPLOSION = b
                .comment("Whether explosions breach the waste containers (placed or moving) they reach but do not destroy.")
                .define("wasteTransport.breachOnExplosion", true);
    }

    /**
     * Call after the config loads or reloads. Until then the plain fields keep their defaults;
     * other code reads the fields, not the spec values.
     */
    public static void bake() {
        shieldedTransmission = SHIELDED_TRANSMISSION.get();
        breachedTransmission = BREACHED_TRANSMISSION.get();
        maxEmission = MAX_EMISSION.get();
        caskSlotsPerBlock = CASK_SLOTS_PER_BLOCK.get();
        spillFluidFraction = SPILL_FLUID_FRACTION.get();
        spillIntensityPerActivity = SPILL_INTENSITY_PER_ACTIVITY.get();
        spillRadiusMax = SPILL_RADIUS_MAX.get();
        breachLeakFactor = BREACH_LEAK_FACTOR.get();
        breachOnDerail = BREACH_ON_DERAIL.get();
        breachOnExplosion = BREACH_ON_EXPLOSION.get();
    }
}
