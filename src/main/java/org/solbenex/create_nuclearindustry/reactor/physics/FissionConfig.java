/*
 * Holds the fission core's temperature limits, power, burn, rod cap and boron settings twice over:
 * as ModConfigSpec entries that define registers, and as plain static doubles that bake copies
 * those entries into. The simulator and the displays read only the doubles, so a config change
 * reaches them on the next read after bake runs. Until the first bake, the doubles keep their
 * initial values, which equal the spec defaults. define must run before bake, because bake
 * dereferences the spec handles that define assigns.
 */
package org.solbenex.create_nuclearindustry.reactor.physics;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The tunables of the fission core: its temperature limits, power, fuel burn, control rods and
 * shutdown criterion. {@link #bake()} copies the spec values into the static fields the simulator
 * and the displays read directly. (Boron absorption, fuel units, enrichment, xenon and decay heat
 * stay in the root {@code Config}.)
 */
public final class FissionConfig {

    /**
     * Spec handles, null until define assigns them; bake calls get on every one of them, so
     * calling bake before define throws a NullPointerException.
     */
    private static ModConfigSpec.DoubleValue WARNING_TEMPERATURE;
    private static ModConfigSpec.DoubleValue DANGER_TEMPERATURE;
    private static ModConfigSpec.DoubleValue MELTDOWN_TEMPERATURE;
    private static ModConfigSpec.DoubleValue CLADDING_FAILURE_TEMPERATURE;
    private static ModConfigSpec.DoubleValue CONTAMINATED_DAMAGE;
    private static ModConfigSpec.DoubleValue RATED_POWER_PER_ROD;
    private static ModConfigSpec.DoubleValue FUEL_BURN_PER_ROD;
    private static ModConfigSpec.DoubleValue MAX_ROD_ABSORPTION;
    private static ModConfigSpec.DoubleValue REQUIRED_SHUTDOWN_MARGIN;
    private static ModConfigSpec.DoubleValue BORON_SOLUTION_PPM;
    private static ModConfigSpec.DoubleValue BORON_WORTH_PER_PPM;

    // Baked values; the defaults hold until the config loads.
    private static double warningTemperature = 1600.0;
    /**
     * Temperature limits are private and read through the accessors below, so only bake changes
     * them; the other values are public and writable, which lets tests change them directly.
     */
    private static double dangerTemperature = 2200.0;
    private static double meltdownTemperature = 2800.0;
    /** Fuel temperature above which the cladding fails and the core takes damage, in °C. */
    public static double claddingFailureTemperature = 1500.0;
    /** Core damage from which bled water comes out contaminated. */
    public static double contaminatedDamage = 0.05;
    /** Rated thermal power of one fuel rod block, in MW. */
    public static double ratedPowerPerRod = 50.0;
    /** Fuel units one fuel rod burns per tick at rated power. Not final: tests speed it up. */
    public static double fuelBurnPerRod = 0.002;
    /** Cap on the control rods' absorption (boronAbsorption × control/fuel rods). */
    public static double maxRodAbsorption = 1.1;
    /** Subcriticality a shutdown must hold, in pcm. */
    public static double requiredShutdownMargin = 1000.0;
    /** Boron in boric acid, in ppm of the coolant it is dissolved into. */
    public static double boronSolutionPpm = 7000.0;
    /** Reactivity one ppm of boron takes away, in pcm. */
    public static double boronWorthPerPpm = 5.0;

    /**
     * Only static members, so the class is never instantiated.
     */
    private FissionConfig() {
    }

    /**
     * ReactorPhysicsSimulator.getState compares the fuel temperature against these three limits,
     * testing meltdown first, then danger, then warning.
     */
    public static double warningTemperature() {
        return warningTemperature;
    }

    public static double dangerTemperature() {
        return dangerTemperature;
    }

    public static double meltdownTemperature() {
        return meltdownTemperature;
    }

    /**
     * Each entry's default equals the matching field's initial value, so the readings are the same
     * before and after the first bake of an untouched config; the builder's key paths group the
     * entries under fission.safety, thermal, fuel, reactivity and shutdown.
     */
    public static void define(ModConfigSpec.Builder builder) {
        WARNING_TEMPERATURE = builder
                .comment("Fuel temperature at which the reactor shows a warning, in °C.")
                .defineInRange("fission.safety.warningTemperature", 1600.0, 300.0, 4000.0);
        DANGER_TEMPERATURE = builder
                .comment("Fuel temperature at which the reactor is critical, in °C.")
                .defineInRange("fission.safety.dangerTemperature", 2200.0, 300.0, 4000.0);
        MELTDOWN_TEMPERATURE = builder
                .comment("Fuel temperature at which the core melts down, in °C.")
                .defineInRange("fission.safety.meltdownTemperature", 2800.0, 500.0, 5000.0);
        CLADDING_FAILURE_TEMPERATURE = builder
                .comment("Fuel temperature above which the cladding fails and the fuel takes damage, in °C.")
                .defineInRange("fission.safety.claddingFailureTemperature", 1500.0, 300.0, 5000.0);
        CONTAMINATED_DAMAGE = builder
                .comment("Core damage (0-1) from which water bled from the core comes out contaminated.",
                        "Zero turns contamination off.")
                .defineInRange("fission.safety.contaminatedDamage", 0.05, 0.0, 1.0);
        RATED_POWER_PER_ROD = builder
                .comment("Rated thermal power of each uranium rod block, in MW.")
                .defineInRange("fission.thermal.ratedPowerPerRod", 50.0, 0.1, 10000.0);
        // The lower bound of zero allows a setting in which rods never burn fuel at any power.
        FUEL_BURN_PER_ROD = builder
                .comment("Fuel units each uranium rod burns per tick at rated power.")
                .defineInRange("fission.fuel.burnPerRod", 0.002, 0.0, 100.0);
        MAX_ROD_ABSORPTION = builder
                .comment("Cap on the control rods' absorption, which is fission.boronAbsorption times the control/fuel rod ratio.")
                .defineInRange("fission.reactivity.maxRodAbsorption", 1.1, 0.0, 1000.0);
        REQUIRED_SHUTDOWN_MARGIN = builder
                .comment("Subcriticality a shut-down core must hold to count as safely shut down, in pcm.")
                .defineInRange("fission.shutdown.requiredMargin", 1000.0, 0.0, 100000.0);
        BORON_SOLUTION_PPM = builder
                .comment("Boron that boric acid brings, in ppm of the coolant it is mixed into.")
                .defineInRange("fission.shutdown.boronSolutionPpm", 7000.0, 0.0, 100000.0);
        BORON_WORTH_PER_PPM = builder
                .comment("Reactivity each ppm of dissolved boron takes away, in pcm.")
                .defineInRange("fission.shutdown.boronWorthPerPpm", 5.0, 0.0, 1000.0);
    }

    /**
     * Copies every spec value into its field in one pass and is meant to run again after each load
     * or reload; the fields are plain statics, and readers pick up the new values on their next
     * access.
     */
    public static void bake() {
        warningTemperature = WARNING_TEMPERATURE.get();
        dangerTemperature = DANGER_TEMPERATURE.get();
        meltdownTemperature = MELTDOWN_TEMPERATURE.get();
        claddingFailureTemperature = CLADDING_FAILURE_TEMPERATURE.get();
        contaminatedDamage = CONTAMINATED_DAMAGE.get();
        ratedPowerPerRod = RATED_POWER_PER_ROD.get();
        fuelBurnPerRod = FUEL_BURN_PER_ROD.get();
        maxRodAbsorption = MAX_ROD_ABSORPTION.get();
        requiredShutdownMargin = REQUIRED_SHUTDOWN_MARGIN.get();
        boronSolutionPpm = BORON_SOLUTION_PPM.get();
        boronWorthPerPpm = BORON_WORTH_PER_PPM.get();
    }
}
