/*
 * Keeps the spent-fuel tunables in two layers: private config handles, which define builds against
 * a ModConfigSpec builder, and plain public static fields, which bake fills with the current
 * values. Other classes can only read the plain fields, because the handles are private. A changed
 * config therefore takes effect only after bake runs again. Until the first bake, the fields hold
 * the same defaults that are passed to defineInRange. define must run before bake, because the
 * handles are assigned only in define.
 */
package org.solbenex.create_nuclearindustry.spentfuel;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Tunables of the spent-fuel cooling system.
 *
 * <p>The decay curve itself is not tunable; what is configurable is how fast time moves for it
 * ({@link #timeScale}).
 */
public final class SpentFuelConfig {

    /**
     * Handles into the built spec, null until define assigns them.
     */
    private static ModConfigSpec.DoubleValue TIME_SCALE;
    private static ModConfigSpec.DoubleValue HOT_DOSE;
    private static ModConfigSpec.DoubleValue WARM_DOSE;
    private static ModConfigSpec.DoubleValue COOLED_DOSE;
    private static ModConfigSpec.DoubleValue AGED_DOSE;
    private static ModConfigSpec.DoubleValue HOT_BURN;
    private static ModConfigSpec.DoubleValue ASSEMBLY_HEAT;
    private static ModConfigSpec.DoubleValue POOL_COOLING;
    private static ModConfigSpec.IntValue POOL_SCAN_LIMIT;
    private static ModConfigSpec.DoubleValue BOIL_ENERGY;
    private static ModConfigSpec.DoubleValue WATER_TRANSMISSION;
    private static ModConfigSpec.DoubleValue COOLER_CAPACITY;
    private static ModConfigSpec.DoubleValue COOLER_RATED_SPEED;
    private static ModConfigSpec.DoubleValue COOLER_STRESS;
    private static ModConfigSpec.DoubleValue CASK_TRANSMISSION;

    /**
     * Cached values read by the rest of the mod. Each default repeats the one given to
     * defineInRange, so reads made before bake get the same numbers.
     */
    public static double timeScale = 1.0;
    public static double hotDoseScale = 2.0;
    public static double warmDoseScale = 1.0;
    public static double cooledDoseScale = 0.65;
    public static double agedDoseScale = 0.4;
    public static double hotBurnHeat = 1.5;
    public static double assemblyDecayHeat = 20.0;
    public static double poolCoolingPerBlock = 0.4;
    public static int poolScanLimit = 4096;
    public static double boilEnergyPerBlock = 400.0;
    public static double waterTransmission = 0.15;
    public static double coolerCapacity = 60.0;
    public static double coolerRatedSpeed = 64.0;
    public static double coolerStress = 4.0;
    public static double caskTransmission = 0.02;

    private SpentFuelConfig() {
    }

    /**
     * Registers each entry under a spentFuel. key with its comment, its default and its allowed
     * range.
     */
    public static void define(ModConfigSpec.Builder builder) {
        // SpentFuel.scaledDays multiplies elapsed days by this value and SpentFuel.refresh divides
        // by it, so the lower bound of 0.01 keeps that division finite. With 2, an assembly one
        // in-game day old reads the curve at 2 days. The heat fraction there is about 0.42, still
        // above the 0.40 Hot threshold.
        TIME_SCALE = builder.comment(
                        "How fast spent fuel cools: in-game days since discharge are multiplied by this before reading the decay curve.",
                        "With 1, fuel is Hot for about 2 days, Warm until about a week, Cooled until about 3 weeks, then Aged.")
                .defineInRange("spentFuel.timeScale", 1.0, 0.01, 1000.0);
        // SpentFuel.doseScale picks one of these four multipliers by grade.
        HOT_DOSE = builder.comment("Dose multiplier of Hot spent fuel, on top of its radioactivity data map entry (which is that of Warm fuel).")
                .defineInRange("spentFuel.hotDoseScale", 2.0, 0.0, 100.0);
        WARM_DOSE = builder.comment("Dose multiplier of Warm spent fuel, and of spent fuel from before cooling existed.")
                .defineInRange("spentFuel.warmDoseScale", 1.0, 0.0, 100.0);
        COOLED_DOSE = builder.comment("Dose multiplier of Cooled spent fuel.")
                .defineInRange("spentFuel.cooledDoseScale", 0.65, 0.0, 100.0);
        AGED_DOSE = builder.comment("Dose multiplier of Aged spent fuel.")
                .defineInRange("spentFuel.agedDoseScale", 0.4, 0.0, 100.0);
        // SpentFuel.burnHeat returns this value for Hot fuel and 0 for every other grade.
        HOT_BURN = builder.comment(
                        "Decay heat of each carried Hot assembly, in the units of the radioactivity data map's heat_per_second.",
                        "Like plutonium, it burns players without at least half radiation shielding. 0 turns it off.")
                .defineInRange("spentFuel.hotBurnHeat", 1.5, 0.0, 100.0);

        // SpentFuel.decayHeat multiplies this by the curve's heat fraction and by the stack count,
        // so four fresh assemblies at the default give 20 × 1 × 4 = 80 kW.
        ASSEMBLY_HEAT = builder.comment("Decay heat of one assembly in a pool rack right at discharge, in kW. It falls as the fuel cools.")
                .defineInRange("spentFuel.assemblyDecayHeat", 20.0, 0.0, 10000.0);
        POOL_COOLING = builder.comment("Heat each water source block of a pool carries away on its own, in kW.")
                .defineInRange("spentFuel.poolCoolingPerBlock", 0.4, 0.0, 10000.0);
        POOL_SCAN_LIMIT = builder.comment(
                        "Most water blocks a rack counts as its pool. A bigger body of water counts as this many and never boils.")
                .defineInRange("spentFuel.poolScanLimit", 4096, 64, 65536);
        BOIL_ENERGY = builder.comment("Surplus heat that boils off one water block, in kJ. The pool loses its whole top layer at once.")
                .defineInRange("spentFuel.boilEnergyPerBlock", 400.0, 1.0, 10_000_000.0);
        // Applied once per block, so layers compound: two blocks at 0.15 let 0.15 × 0.15 = 0.0225
        // of the radiation through.
        WATER_TRANSMISSION = builder.comment("Fraction of a rack's radiation each block of water directly above it lets through.")
                .defineInRange("spentFuel.waterTransmission", 0.15, 0.0, 1.0);
        COOLER_CAPACITY = builder.comment("Heat a Pool Cooler in the pool water carries away at its rated speed, in kW.")
                .defineInRange("spentFuel.coolerCapacity", 60.0, 0.0, 1_000_000.0);
        COOLER_RATED_SPEED = builder.comment("Speed at which a Pool Cooler reaches its full capacity, in RPM.")
                .defineInRange("spentFuel.coolerRatedSpeed", 64.0, 1.0, 256.0);
        COOLER_STRESS = builder.comment("Stress impact of a Pool Cooler, in SU per RPM.")
                .defineInRange("spentFuel.coolerStress", 4.0, 0.0, 1_000_000.0);
        CASK_TRANSMISSION = builder.comment("Fraction of its contents' radiation a Dry Cask lets out.")
                .defineInRange("spentFuel.caskTransmission", 0.02, 0.0, 1.0);
    }

    /**
     * Copies each handle's current value into its cached field. Call it again after the config
     * loads or reloads so that readers see the new values.
     */
    public static void bake() {
        timeScale = TIME_SCALE.get();
        hotDoseScale = HOT_DOSE.get();
        warmDoseScale = WARM_DOSE.get();
        cooledDoseScale = COOLED_DOSE.get();
        agedDoseScale = AGED_DOSE.get();
        hotBurnHeat = HOT_BURN.get();
        assemblyDecayHeat = ASSEMBLY_HEAT.get();
        poolCoolingPerBlock = POOL_COOLING.get();
        poolScanLimit = POOL_SCAN_LIMIT.get();
        boilEnergyPerBlock = BOIL_ENERGY.get();
        waterTransmission = WATER_TRANSMISSION.get();
        coolerCapacity = COOLER_CAPACITY.get();
        coolerRatedSpeed = COOLER_RATED_SPEED.get();
        coolerStress = COOLER_STRESS.get();
        caskTransmission = CASK_TRANSMISSION.get();
    }
}
