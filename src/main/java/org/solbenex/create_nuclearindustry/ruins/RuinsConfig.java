package org.solbenex.create_nuclearindustry.ruins;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config keys for the ruins feature, defined under their own {@code ruins}
 * section and baked into static fields by {@link #bake()}.
 */
public final class RuinsConfig {

    /** Master toggle for abandoned nuclear power plants. */
    public static boolean powerPlants = true;
    /** Chance (0.0–1.0) that a place picked for a power plant really gets one. */
    public static double powerPlantChance = 1.0;
    /** Largest sampled height difference (blocks) a power plant tolerates. */
    public static int powerPlantMaxSlope = 4;

    /** Master toggle for abandoned civil shelters. */
    public static boolean civilShelters = true;
    /** Chance (0.0–1.0) that a place picked for a civil shelter really gets one. */
    public static double civilShelterChance = 1.0;

    /** Master toggle for abandoned military bunkers. */
    public static boolean militaryBunkers = true;
    /** Chance (0.0–1.0) that a place picked for a bunker really gets one. */
    public static double militaryBunkerChance = 1.0;

    /**
     * These handles stay null until define runs, and bake throws if it is called before them.
     */
    private static ModConfigSpec.BooleanValue POWER_PLANTS;
    private static ModConfigSpec.DoubleValue POWER_PLANT_CHANCE;
    private static ModConfigSpec.IntValue POWER_PLANT_SLOPE;
    private static ModConfigSpec.BooleanValue CIVIL_SHELTERS;
    private static ModConfigSpec.DoubleValue CIVIL_SHELTER_CHANCE;
    private static ModConfigSpec.BooleanValue MILITARY_BUNKERS;
    private static ModConfigSpec.DoubleValue MILITARY_BUNKER_CHANCE;

    private RuinsConfig() {
    }

    /**
     * Key paths are dotted, so they nest under a ruins section. The ranges set here bound the
     * baked values: chances 0.0–1.0 and the slope 0–64.
     */
    public static void define(ModConfigSpec.Builder b) {
        POWER_PLANTS = b
                .comment("Abandoned nuclear power plants generate in flat biomes (only in newly generated chunks).")
                .define("ruins.powerPlants.enabled", true);
        POWER_PLANT_CHANCE = b
                .comment("Chance that a place picked for an abandoned power plant really gets one.")
                .defineInRange("ruins.powerPlants.chance", 1.0, 0.0, 1.0);
        // There is no -1 option here, so the power plant slope test can only be disabled by a
        // negative max_slope in the structure JSON.
        POWER_PLANT_SLOPE = b
                .comment("Largest height difference, in blocks, between the ground samples under an abandoned power plant; rougher ground gets none.")
                .defineInRange("ruins.powerPlants.maxSlope", 4, 0, 64);

        CIVIL_SHELTERS = b
                .comment("Abandoned civil fallout shelters generate (only in newly generated chunks).")
                .define("ruins.civilShelters.enabled", true);
        CIVIL_SHELTER_CHANCE = b
                .comment("Chance that a place picked for a civil shelter really gets one.")
                .defineInRange("ruins.civilShelters.chance", 1.0, 0.0, 1.0);

        MILITARY_BUNKERS = b
                .comment("Abandoned military bunkers generate (only in newly generated chunks).")
                .define("ruins.militaryBunkers.enabled", true);
        MILITARY_BUNKER_CHANCE = b
                .comment("Chance that a place picked for a military bunker really gets one.")
                .defineInRange("ruins.militaryBunkers.chance", 1.0, 0.0, 1.0);
    }

    /**
     * Until this runs, the static fields keep their defaults: every kind is enabled, every chance
     * is 1.0, and the power plant slope limit is 4.
     */
    public static void bake() {
        powerPlants = POWER_PLANTS.get();
        powerPlantChance = POWER_PLANT_CHANCE.get();
        powerPlantMaxSlope = POWER_PLANT_SLOPE.get();
        civilShelters = CIVIL_SHELTERS.get();
        civilShelterChance = CIVIL_SHELTER_CHANCE.get();
        militaryBunkers = MILITARY_BUNKERS.get();
        militaryBunkerChance = MILITARY_BUNKER_CHANCE.get();
    }
}
