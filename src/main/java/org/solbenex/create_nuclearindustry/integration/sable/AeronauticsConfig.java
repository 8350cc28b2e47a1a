package org.solbenex.create_nuclearindustry.integration.sable;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Tuning for what the radiation mod does to Create Aeronautics ships. */
public final class AeronauticsConfig {

    /** Master switch: explosions, contamination and engines on ships. */
    public static boolean enabled = true;

    /** A blast tears the blocks of ships within its reach. */
    public static boolean blastDamagesShips = true;

    /** A blast wave throws ships it reaches (and spins them off centre). */
    public static boolean blastPushesShips = true;

    /** Scales the impulse a blast wave gives ships. */
    public static double blastImpulseScale = 1.0;

    /** Whether ships carry their own contamination. */
    public static boolean contamination = true;

    /** Share of the gap a ship closes with the surrounding contamination each check (~5s). */
    public static double contaminationUptake = 0.05;

    /** Multiplies the dose aboard per unit of the ship's contamination. */
    public static double shipDoseFactor = 1.0;

    /**
     * The spec handles are filled by define and read only by bake, so define must run before bake.
     */
    private static ModConfigSpec.BooleanValue ENABLED;
    private static ModConfigSpec.BooleanValue BLAST_DAMAGE;
    private static ModConfigSpec.BooleanValue BLAST_PUSH;
    private static ModConfigSpec.DoubleValue BLAST_IMPULSE;
    private static ModConfigSpec.BooleanValue CONTAMINATION;
    private static ModConfigSpec.DoubleValue UPTAKE;
    private static ModConfigSpec.DoubleValue DOSE_FACTOR;

    private AeronauticsConfig() {
    }

    /**
     * Keys, defaults and ranges here are what players see in the config file; the static fields
     * above only mirror them once bake has run.
     */
    public static void define(ModConfigSpec.Builder b) {
        ENABLED = b.comment("Master switch for what nuclear blasts and contamination do to Create Aeronautics ships, and for the",
                        "nuclear engines. Explosions on a ship always happen where the ship really is.")
                .define("aeronautics.enabled", true);
        BLAST_DAMAGE = b.comment("A nuclear blast tears, wrecks and burns the blocks of ships within its reach, like the terrain.")
                .define("aeronautics.blast.damageShips", true);
        BLAST_PUSH = b.comment("A blast wave throws ships it reaches, spinning them when it hits them off centre.")
                .define("aeronautics.blast.pushShips", true);
        BLAST_IMPULSE = b.comment("Multiplies the impulse a blast wave gives a ship.")
                .defineInRange("aeronautics.blast.impulseScale", 1.0, 0.0, 100.0);
        CONTAMINATION = b.comment("Ships carry their own contamination: picked up flying through contaminated air, from fallout and from",
                        "accidents aboard; it travels and is saved with the ship, decays like the ground's and doses those aboard.")
                .define("aeronautics.contamination.enabled", true);
        UPTAKE = b.comment("Share of the gap to the contamination around it a ship takes up each check (every 5 seconds).")
                .defineInRange("aeronautics.contamination.uptake", 0.05, 0.0, 1.0);
        DOSE_FACTOR = b.comment("Dose rate aboard per unit of a ship's contamination, compared with the same contamination on the ground.")
                .defineInRange("aeronautics.contamination.doseFactor", 1.0, 0.0, 100.0);
    }

    /**
     * Copies the config values into plain fields so hot paths read a field instead of the spec,
     * and must run again after every config load or reload for a change to take effect.
     */
    public static void bake() {
        enabled = ENABLED.get();
        blastDamagesShips = BLAST_DAMAGE.get();
        blastPushesShips = BLAST_PUSH.get();
        blastImpulseScale = BLAST_IMPULSE.get();
        contamination = CONTAMINATION.get();
        contaminationUptake = UPTAKE.get();
        shipDoseFactor = DOSE_FACTOR.get();
    }

    /**
     * Each feature needs the master switch as well as its own, so turning off enabled silences all
     * of them whatever the others say.
     */
    public static boolean blastDamageOn() {
        return enabled && blastDamagesShips;
    }

    public static boolean blastPushOn() {
        return enabled && blastPushesShips;
    }

    public static boolean contaminationOn() {
        return enabled && contamination;
    }
}
