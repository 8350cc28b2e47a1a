/*
 * Declares the config entries for the cryogenic plant, the tokamak vacuum pump and the helium well
 * on a shared builder. It then copies their values into public static fields that gameplay code
 * reads directly. define must run before bake, since bake dereferences the spec handles, which
 * stay null until define assigns them. Each public field starts at the same value as its spec
 * default, so reads made before the first bake see those defaults. plantParams packs the plant's
 * output tunables into the model's parameter record.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.solbenex.create_nuclearindustry.fusion.cryo.physics.CryoplantModel;

/** Config values for the cryogenic plant, the tokamak vacuum pump and the helium well. */
public final class CryoConfig {

    /**
     * Spec handles assigned only by define() and read only by bake(); they are null before
     * define() runs.
     */
    private static ModConfigSpec.DoubleValue HELIUM_PER_LAYER;
    private static ModConfigSpec.DoubleValue AIR_PER_LAYER;
    private static ModConfigSpec.DoubleValue LOOP_LOSS;
    private static ModConfigSpec.DoubleValue NITROGEN_BONUS;
    private static ModConfigSpec.DoubleValue NITROGEN_PER_HELIUM;
    private static ModConfigSpec.DoubleValue PLANT_MIN_SPEED;
    private static ModConfigSpec.DoubleValue PLANT_RATED_SPEED;
    private static ModConfigSpec.DoubleValue COMPRESSOR_STRESS;
    private static ModConfigSpec.IntValue PORT_TRANSFER;
    private static ModConfigSpec.DoubleValue PUMP_MIN_SPEED;
    private static ModConfigSpec.DoubleValue PUMP_RATED_SPEED;
    private static ModConfigSpec.DoubleValue PUMP_STRESS;
    private static ModConfigSpec.DoubleValue WELL_RATE;
    private static ModConfigSpec.DoubleValue WELL_MIN_SPEED;
    private static ModConfigSpec.DoubleValue WELL_RATED_SPEED;
    private static ModConfigSpec.DoubleValue WELL_STRESS;
    private static ModConfigSpec.IntValue WELL_TRANSFER;

    // Cached copies of the config values, filled by bake().
    public static double heliumPerLayer = 2.0;
    public static double airPerLayer = 5.0;
    public static double loopLoss = 0.01;
    public static double nitrogenBonus = 0.5;
    public static double nitrogenPerHelium = 1.0;
    public static double plantMinSpeed = 32.0;
    public static double plantRatedSpeed = 128.0;
    /**
     * Per casing layer and per RPM, split among a plant's compressors; for example, a 3-layer
     * plant asks 3 × 10240 = 30720 SU per RPM in total.
     */
    public static double compressorStressPerLayer = 10240;
    /**
     * Ints here and for heliumWellTransfer match the IntValue entries, so bake() assigns them
     * without a cast.
     */
    public static int portTransfer = 160;
    public static double pumpMinSpeed = 32.0;
    public static double pumpRatedSpeed = 128.0;
    public static double pumpStress = 2048;
    /**
     * Fractional rate: at 0.02 mB per tick, one whole millibucket takes 50 ticks at rated speed.
     */
    public static double heliumWellRate = 0.02;
    public static double heliumWellMinSpeed = 32.0;
    public static double heliumWellRatedSpeed = 128.0;
    public static double heliumWellStress = 1024;
    public static int heliumWellTransfer = 40;

    private CryoConfig() {
    }

    /**
     * Each defineInRange call gives a key, a default, a minimum and a maximum. The defaults here
     * must agree with the initial values of the public fields above, or reads made before bake()
     * would differ from the config.
     */
    public static void define(ModConfigSpec.Builder builder) {
        // Output scales with layer count: for example, a plant five layers tall makes 5 × 2.0 = 10
        // mB per tick at rated speed.
        HELIUM_PER_LAYER = builder
            .comment(
                "Liquid helium a cryogenic plant makes per casing layer of height at rated speed, in mB per tick.",
                "A 3x3x3 plant makes 3 times this; an R=4 tokamak's coils boil about 4 mB/t at full field.")
            .defineInRange("cryo.plant.heliumPerLayer", 2.0, 0.0, 1000);
        AIR_PER_LAYER = builder
            .comment("Liquid air a cryogenic plant with a Liquid Air port makes per casing layer at rated speed, in mB per tick.")
            .defineInRange("cryo.plant.airPerLayer", 5.0, 0.0, 1000);
        // Capped at 0.5, so at most half of the helium passing through can be lost.
        LOOP_LOSS = builder
            .comment(
                "Share of the helium passing through the plant that leaks out of the loop. The plasma's helium ash",
                "and centrifuged liquid air make it up.")
            .defineInRange("cryo.plant.loopLoss", 0.01, 0.0, 0.5);
        NITROGEN_BONUS = builder
            .comment("Extra liquid helium a plant makes while liquid nitrogen pre-cools it, as a share (0.5 = +50%).")
            .defineInRange("cryo.plant.nitrogenBonus", 0.5, 0.0, 10);
        NITROGEN_PER_HELIUM = builder
            .comment("Liquid nitrogen boiled off per mB of liquid helium made while pre-cooling.")
            .defineInRange("cryo.plant.nitrogenPerHelium", 1.0, 0.0, 100);
        PLANT_MIN_SPEED = builder
            .comment("Slowest compressor speed that does any work, in RPM. From here output grows in proportion to the speed.")
            .defineInRange("cryo.plant.minSpeed", 32.0, 0.0, 256);
        // Rated speed has a lower bound of 1 while min speed may be 0, so the rated value can
        // never be zero.
        PLANT_RATED_SPEED = builder
            .comment("Compressor speed that gives full output, in RPM.")
            .defineInRange("cryo.plant.ratedSpeed", 128.0, 1.0, 256);
        COMPRESSOR_STRESS = builder
            .comment(
                "Stress impact of a cryogenic plant per casing layer, in SU per RPM. It is shared among the plant's",
                "compressors; a compressor outside a formed plant takes one layer's worth.")
            .defineInRange("cryo.plant.compressorStressPerLayer", 10240, 0.0, 1000000);
        PORT_TRANSFER = builder
            .comment("Fluid a cryogenic plant port moves per tick to or from a tank or port right next to it, in mB.")
            .defineInRange("cryo.plant.portTransfer", 160, 0, 100000);

        PUMP_MIN_SPEED = builder
            .comment("Slowest speed at which a tokamak vacuum pump pumps at all, in RPM.")
            .defineInRange("cryo.vacuumPump.minSpeed", 32.0, 0.0, 256);
        // By the rule in the comment below, an R=8 tokamak needs two pumps at rated speed.
        PUMP_RATED_SPEED = builder
            .comment("Vacuum pump speed that counts as one full pump, in RPM. An R=4 tokamak needs one pump at this speed",
                "to reach plasma vacuum; every 4 blocks of major radius more need another.")
            .defineInRange("cryo.vacuumPump.ratedSpeed", 128.0, 1.0, 256);
        PUMP_STRESS = builder
            .comment("Stress impact of a tokamak vacuum pump, in SU per RPM.")
            .defineInRange("cryo.vacuumPump.stress", 2048, 0.0, 1000000);

        WELL_RATE = builder
            .comment("Helium gas a helium well draws out of the rock at rated speed, in mB per tick (0.02 = 24 mB a minute).")
            .defineInRange("cryo.heliumWell.rate", 0.02, 0.0, 1000);
        WELL_MIN_SPEED = builder
            .comment("Slowest speed at which a helium well draws any helium, in RPM. From here output grows with the speed.")
            .defineInRange("cryo.heliumWell.minSpeed", 32.0, 0.0, 256);
        WELL_RATED_SPEED = builder
            .comment("Helium well speed that gives full output, in RPM.")
            .defineInRange("cryo.heliumWell.ratedSpeed", 128.0, 1.0, 256);
        WELL_STRESS = builder
            .comment("Stress impact of a helium well, in SU per RPM.")
            .defineInRange("cryo.heliumWell.stress", 1024, 0.0, 1000000);
        WELL_TRANSFER = builder
            .comment("Helium a helium well pushes per tick into the tanks and machines right next to it, in mB.")
            .defineInRange("cryo.heliumWell.transfer", 40, 0, 100000);
    }

    /**
     * Copies every spec value into its public field. The fields reflect the config only as of the
     * last call, so this must be called again after the config loads or changes.
     */
    public static void bake() {
        heliumPerLayer = HELIUM_PER_LAYER.get();
        airPerLayer = AIR_PER_LAYER.get();
        loopLoss = LOOP_LOSS.get();
        nitrogenBonus = NITROGEN_BONUS.get();
        nitrogenPerHelium = NITROGEN_PER_HELIUM.get();
        plantMinSpeed = PLANT_MIN_SPEED.get();
        plantRatedSpeed = PLANT_RATED_SPEED.get();
        compressorStressPerLayer = COMPRESSOR_STRESS.get();
        portTransfer = PORT_TRANSFER.get();
        pumpMinSpeed = PUMP_MIN_SPEED.get();
        pumpRatedSpeed = PUMP_RATED_SPEED.get();
        pumpStress = PUMP_STRESS.get();
        heliumWellRate = WELL_RATE.get();
        heliumWellMinSpeed = WELL_MIN_SPEED.get();
        heliumWellRatedSpeed = WELL_RATED_SPEED.get();
        heliumWellStress = WELL_STRESS.get();
        heliumWellTransfer = WELL_TRANSFER.get();
    }

    /** The plant-output view of these tunables, built from the current values on each call. */
    public static CryoplantModel.Params plantParams() {
        return new CryoplantModel.Params(heliumPerLayer, airPerLayer, loopLoss, nitrogenBonus, nitrogenPerHelium);
    }
}
