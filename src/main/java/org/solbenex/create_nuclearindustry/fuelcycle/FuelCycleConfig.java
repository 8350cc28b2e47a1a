/*
 * Holds the fuel-cycle fan settings as plain static doubles that other code reads directly, backed
 * by three NeoForge config entries. define registers the entries with their ranges on a spec
 * builder and keeps their handles, and bake later copies the current config values into the static
 * fields. Until bake runs, the fields hold hard-coded defaults that equal the spec defaults.
 */
package org.solbenex.create_nuclearindustry.fuelcycle;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config values for the fuel-cycle fan processing: irradiation threshold, irradiation dose and acid damage.
 */
public final class FuelCycleConfig {

    /**
     * These defaults match the ones passed to defineInRange, so readers see the same numbers
     * before the first bake as after one with an untouched config.
     */
    public static double irradiationMinActivity = 2;
    public static double irradiationDosePerSecond = 10;
    public static double acidDamagePerSecond = 1;

    /**
     * These stay null until define runs and are only read by bake.
     */
    private static ModConfigSpec.DoubleValue IRRADIATION_MIN_ACTIVITY;
    private static ModConfigSpec.DoubleValue IRRADIATION_DOSE;
    private static ModConfigSpec.DoubleValue ACID_DAMAGE;

    private FuelCycleConfig() {
    }

    /**
     * The dotted keys place all three entries in one nested fuelcycle group of the config file;
     * each value is bounded by the min and max given to defineInRange.
     */
    public static void define(ModConfigSpec.Builder builder) {
        IRRADIATION_MIN_ACTIVITY = builder
                .comment(
                        "How radioactive a block must be (its item's radioactivity, in rad/s) for a fan blowing past it to",
                        "irradiate the items in its air current. Blocks in the irradiation catalyst tag always do.",
                        "A full block stops the air current, so only blocks air can pass (like the Irradiation Source) work.")
                .defineInRange("fuelcycle.irradiationMinActivity", 2.0D, 0.0D, 1000.0D);
        IRRADIATION_DOSE = builder
                .comment(
                        "Dose a living creature caught in an irradiating air current takes, in rad per second,",
                        "before its armour's shielding. 0 makes the current harmless.")
                .defineInRange("fuelcycle.irradiationDosePerSecond", 10.0D, 0.0D, 1000.0D);
        ACID_DAMAGE = builder
                .comment(
                        "Damage a living creature caught in an air current blown through sulfuric acid takes each second",
                        "(half hearts). 0 makes the acid spray harmless.")
                .defineInRange("fuelcycle.acidDamagePerSecond", 1.0D, 0.0D, 100.0D);
    }

    /**
     * Caches the values read from the config.
     */
    public static void bake() {
        // This reads through the handles that define stored, so define must run first; otherwise
        // these fields are still null and the call throws a NullPointerException.
        irradiationMinActivity = IRRADIATION_MIN_ACTIVITY.get();
        irradiationDosePerSecond = IRRADIATION_DOSE.get();
        acidDamagePerSecond = ACID_DAMAGE.get();
    }
}
