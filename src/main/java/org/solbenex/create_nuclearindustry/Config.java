/*
 * Declares one NeoForge config spec for the mod and copies its values into plain static fields
 * that the rest of the code reads directly. Options defined in this class are registered on a
 * shared builder as the static fields initialise, in source order. The static block then lets each
 * feature config class add its own options to the same builder and builds the spec. The load and
 * reload handlers copy every value into the public fields, then call each feature class's bake.
 * Until the first load, the fields hold the literal defaults set in the static block.
 */
package org.solbenex.create_nuclearindustry;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Config;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveConfig;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleConfig;
import org.solbenex.create_nuclearindustry.fusion.FusionConfig;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoConfig;
import org.solbenex.create_nuclearindustry.fusion.heating.PlasmaHeatingConfig;
import org.solbenex.create_nuclearindustry.integration.sable.AeronauticsConfig;
import org.solbenex.create_nuclearindustry.isotope.IsotopeConfig;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceConfig;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionConfig;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualsConfig;
import org.solbenex.create_nuclearindustry.ruins.RuinsConfig;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelConfig;
import org.solbenex.create_nuclearindustry.waste.WasteConfig;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportConfig;

/**
 * Has only static members. Java runs its static field initialisers and the static block in source
 * order, so every define below reaches BUILDER before build() is called.
 */
public class Config {

    /**
     * Shared by this class and every feature config's define call. Entries are written to the file
     * in the order they are registered.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * The spec accepts only values from 0 to 1e9. The default, 32768, applies per RPM for each 160
     * mB/t of steam.
     */
    private static final ModConfigSpec.DoubleValue TURBINE_CAPACITY = BUILDER
            .comment(
                "Steam turbine stress capacity per RPM for every 160 mB/t of steam expanded",
                "(one full port pair, or four rotor stages at 40 mB/t each).")
            .defineInRange("turbines.steamCapacityPerPort", 32768.0, 0.0, 1.0e9);

    /**
     * Each port here handles half the flow of a steam port, 80 mB/t against 160, but has twice the
     * default capacity, 65536 against 32768.
     */
    private static final ModConfigSpec.DoubleValue FUSION_TURBINE_CAPACITY = BUILDER
            .comment(
                "Plasma turbine stress capacity per RPM for every 80 mB/t of plasma steam expanded",
                "(one full port pair, or four rotor stages at 20 mB/t each).")
            .defineInRange("turbines.plasmaCapacityPerPort", 65536.0, 0.0, 1.0e9);

    /**
     * A value of 0 is accepted, and the option's own text says it turns absorption off. The upper
     * bound is 1000.
     */
    private static final ModConfigSpec.DoubleValue BORON_ABSORPTION = BUILDER
            .comment(
                "Boron control rod absorption effectiveness, multiplied by the control/fuel rod ratio.",
                "With 1.5, rods inserted at least equal to the fuel blocks hold any fuel subcritical. Absorption is",
                "capped by fission.reactivity.maxRodAbsorption before applying insertion. Zero disables absorption."
            )
            .defineInRange("fission.boronAbsorption", 1.5, 0.0, 1000.0);

    /**
     * Following the formula in the option's text, 20% fuel gives 100 * (20 / 5)^0.66 = 100 *
     * 4^0.66, which is about 250 units.
     */
    private static final ModConfigSpec.DoubleValue FUEL_UNITS = BUILDER
            .comment(
                "Fuel units in a low-enriched (5%) assembly. Richer fuel lasts longer:",
                "units = this * (enrichment / 5)^0.66, so 20% fuel holds about 2.5 times as much."
            )
            .defineInRange("fission.fuelUnitsPerAssembly", 100.0, 1.0, 100000.0);

    /**
     * Going from 5% to 20% is two doublings, so per the option's text the default gives 1 + 2 *
     * 0.25 = 1.5 times the neutron production.
     */
    private static final ModConfigSpec.DoubleValue ENRICHMENT_REACTIVITY = BUILDER
            .comment(
                "Extra neutron production per doubling of fuel enrichment above 5%.",
                "0.25 makes 20% fuel 1.5 times as reactive. Zero makes enrichment affect only fuel life."
            )
            .defineInRange("fission.enrichmentReactivity", 0.25, 0.0, 10.0);

    private static final ModConfigSpec.BooleanValue XENON_POISONING = BUILDER
            .comment(
                "Whether fission builds up xenon-135, which holds the reactor back. It peaks a few minutes after",
                "power drops (the iodine pit), so a reactor just shut down needs more rods out to restart.")
            .define("fission.xenonPoisoning", true);

    /**
     * At 20 ticks per second, 3600 ticks is 180 seconds. The lower bound of 20 ticks is one
     * second.
     */
    private static final ModConfigSpec.IntValue IODINE_HALF_LIFE = BUILDER
            .comment("Ticks for iodine-135 to halve into xenon. 3600 is three minutes.")
            .defineInRange("fission.iodineHalfLifeTicks", 3600, 20, 1000000);

    /**
     * The default of 5400 ticks is 270 seconds. Its range is set on its own and does not depend on
     * the iodine half-life.
     */
    private static final ModConfigSpec.IntValue XENON_HALF_LIFE = BUILDER
            .comment("Ticks for xenon-135 to halve once nothing burns it. 5400 is four and a half minutes.")
            .defineInRange("fission.xenonHalfLifeTicks", 5400, 20, 1000000);

    private static final ModConfigSpec.DoubleValue DECAY_HEAT_FRACTION = BUILDER
            .comment(
                "Decay heat of a core that has run for a while, as a fraction of its fission heat. It keeps heating",
                "the core after a SCRAM. Zero makes a reactor cool as soon as its chain reaction stops."
            )
            .defineInRange("fission.decayHeatFraction", 0.07, 0.0, 1.0);

    /**
     * The lower bound is 1 tick, so the time scale is never zero. With the default of 20000, the
     * five groups described run from 200 ticks up to 2,000,000 ticks.
     */
    private static final ModConfigSpec.IntValue DECAY_HEAT_TIME = BUILDER
            .comment(
                "Time scale of the decay heat, in ticks. Five groups of fission products decay in 1/100, 1/10, 1, 10 and",
                "100 times this (and take as long to build up): with 20000 (about 17 minutes) a core that ran for hours is",
                "down to under half its decay heat after 100 seconds, under a third after 17 minutes and a fifth after three",
                "hours, so a core that loses its water after a SCRAM heats up for hours."
            )
            .defineInRange("fission.decayHeatTimeTicks", 20000, 1, 1000000);

    private static final ModConfigSpec.BooleanValue RADIATION_ENABLED = BUILDER
            .comment("Whether carrying or standing near radioactive material gives players a radiation dose.")
            .define("radiation.enabled", true);

    private static final ModConfigSpec.DoubleValue RADIATION_MULTIPLIER = BUILDER
            .comment("Multiplier on every dose rate.")
            .defineInRange("radiation.doseMultiplier", 1.0, 0.0, 100.0);

    private static final ModConfigSpec.DoubleValue RADIATION_DECAY = BUILDER
            .comment("Dose removed per second while not exposed.")
            .defineInRange("radiation.decayPerSecond", 1.0, 0.0, 1000.0);

    /**
     * The three dose thresholds have separate ranges from 0 to 1e6. Nothing here keeps nausea
     * below weakness, or weakness below sickness.
     */
    private static final ModConfigSpec.DoubleValue NAUSEA_THRESHOLD = BUILDER
            .comment("Dose at which nausea starts.")
            .defineInRange("radiation.nauseaThreshold", 100.0, 0.0, 1.0e6);

    private static final ModConfigSpec.DoubleValue WEAKNESS_THRESHOLD = BUILDER
            .comment("Dose at which weakness starts.")
            .defineInRange("radiation.weaknessThreshold", 300.0, 0.0, 1.0e6);

    /**
     * Per the option's text, the worse stage of sickness starts at twice this value, which is 1200
     * with the default of 600.
     */
    private static final ModConfigSpec.DoubleValue SICKNESS_THRESHOLD = BUILDER
            .comment("Dose at which radiation sickness (damage) starts; it worsens at twice this dose.")
            .defineInRange("radiation.sicknessThreshold", 600.0, 0.0, 1.0e6);

    private static final ModConfigSpec.DoubleValue IODIDE_ABSORPTION = BUILDER
            .comment("Fraction of the dose rate taken up while under Potassium Iodide. 0.5 halves it.")
            .defineInRange("radiation.iodideAbsorption", 0.5, 0.0, 1.0);

    private static final ModConfigSpec.DoubleValue PURGE_PER_SECOND = BUILDER
            .comment("Dose Prussian Blue flushes each second while it lasts. The lifetime total is never lowered.")
            .defineInRange("radiation.purgePerSecond", 15.0, 0.0, 10000.0);

    /**
     * At the highest activity of 2000 stated in the text, the default gives 2000 * 0.002 = 4 dose
     * per second.
     */
    private static final ModConfigSpec.DoubleValue REACTOR_EMISSION = BUILDER
            .comment("Dose per second next to a running fission reactor, per neutron of its activity (0-2000). Zero stops reactors irradiating.")
            .defineInRange("radiation.reactorEmissionPerNeutron", 0.002, 0.0, 10.0);

    private static final ModConfigSpec.DoubleValue SOLID_TRANSMISSION = BUILDER
            .comment("Fraction of radiation a solid block without its own radiation_transmission entry lets through.")
            .defineInRange("radiation.solidTransmission", 0.9, 0.0, 1.0);

    private static final ModConfigSpec.DoubleValue BACKGROUND_RATE = BUILDER
            .comment("Dose rates below this count as background: they add no dose and let it decay.")
            .defineInRange("radiation.backgroundRate", 0.05, 0.0, 100.0);

    private static final ModConfigSpec.DoubleValue MAX_SHIELDING = BUILDER
            .comment("Most radiation worn armour can stop, as a fraction.")
            .defineInRange("radiation.maxShielding", 0.98, 0.0, 1.0);

    private static final ModConfigSpec.BooleanValue CONTAMINATION_ENABLED = BUILDER
            .comment("Whether nuclear accidents leave lasting ground contamination (one value per chunk).")
            .define("contamination.enabled", true);

    /**
     * This is an IntValue allowing up to Integer.MAX_VALUE. bake widens it into the long field
     * contaminationHalfLifeTicks.
     */
    private static final ModConfigSpec.IntValue CONTAMINATION_HALF_LIFE = BUILDER
            .comment("Ticks for ground contamination to halve on its own. 240000 is ten in-game days; 0 means it never decays.")
            .defineInRange("contamination.halfLifeTicks", 240000, 0, Integer.MAX_VALUE);

    private static final ModConfigSpec.DoubleValue CONTAMINATION_MAX = BUILDER
            .comment("Most contamination a chunk can hold, in rad/s at ground level.")
            .defineInRange("contamination.max", 50.0, 0.0, 10000.0);

    private static final ModConfigSpec.DoubleValue CONTAMINATION_DOSE_SCALE = BUILDER
            .comment("Multiplier on the dose rate of standing on contaminated ground.")
            .defineInRange("contamination.doseScale", 1.0, 0.0, 100.0);

    /**
     * The text gives about 68 seconds between random ticks. At the default of 0.02 per tick, a
     * leaking barrel adds roughly 0.02 rad/s to its chunk per minute or so.
     */
    private static final ModConfigSpec.DoubleValue BARREL_LEAK = BUILDER
            .comment(
                "Contamination (rad/s) a waste barrel above the storage depth adds to its chunk on each random tick",
                "(about every 68 seconds at the default random tick speed). Zero stops barrels leaking.")
            .defineInRange("contamination.barrelLeak", 0.02, 0.0, 100.0);

    private static final ModConfigSpec.IntValue STORAGE_MAX_Y = BUILDER
            .comment("Waste barrels at or below this height count as geologically stored: they neither irradiate nor leak.")
            .defineInRange("contamination.geologicalStorageMaxY", 0, -2048, 2048);

    /**
     * A chunk has 16 x 16 = 256 columns, so the default covers one chunk's worth of columns each
     * tick.
     */
    private static final ModConfigSpec.IntValue WATER_COLUMNS_PER_TICK = BUILDER
            .comment("Water columns per tick checked for fallout settling on them (256 is one chunk). Zero leaves water clean.")
            .defineInRange("contamination.waterColumnsPerTick", 256, 0, 65536);

    private static final ModConfigSpec.DoubleValue SCRUBBER_RATE = BUILDER
            .comment("Contamination (rad/s) a Radiation Scrubber at 256 RPM or more removes each second, shared among the chunks it reaches.")
            .defineInRange("contamination.scrubberRate", 0.05, 0.0, 1000.0);

    /**
     * A radius of r covers (2r + 1)^2 chunks. The cap of 4 gives 9 x 9 = 81 chunks, which share
     * one scrubberRate.
     */
    private static final ModConfigSpec.IntValue SCRUBBER_RADIUS = BUILDER
            .comment("Chunks around its own a Radiation Scrubber reaches: 1 is a 3x3 area.")
            .defineInRange("contamination.scrubberRadius", 1, 0, 4);

    /**
     * The lower bound is 0.01, not 0, so this per-waste amount is never zero.
     */
    private static final ModConfigSpec.DoubleValue SCRUBBER_WASTE_PER = BUILDER
            .comment("Contamination a Radiation Scrubber absorbs for each Radioactive Waste it produces.")
            .defineInRange("contamination.scrubberWastePer", 2.0, 0.01, 1000.0);

    private static final ModConfigSpec.DoubleValue SCRUBBER_STRESS = BUILDER
            .comment("Stress impact of a Radiation Scrubber, in SU per RPM.")
            .defineInRange("contamination.scrubberStress", 8.0, 0.0, 1.0e6);

    private static final ModConfigSpec.IntValue CONTROL_ROOM_RANGE = BUILDER
            .comment(
                "Farthest, in blocks, a control room monitor, panel or alarm can be from what it is linked to.",
                "The target must also be in a loaded chunk of the same dimension.")
            .defineInRange("controlRoom.linkRange", 128, 8, 4096);

    private static final ModConfigSpec.DoubleValue COOLING_TOWER_PASSIVE = BUILDER
            .comment("Steam a cooling tower condenses without fans, in mB/t per block of base radius per layer of height.")
            .defineInRange("coolingTower.condensePerBlock", 0.5, 0.0, 100.0);

    private static final ModConfigSpec.DoubleValue COOLING_TOWER_FAN_STRESS = BUILDER
            .comment("Stress impact of a cooling tower fan, in SU per RPM.")
            .defineInRange("coolingTower.fanStress", 8.0, 0.0, 1.0e6);

    /**
     * With the defaults, four fans at full speed add 4 * 0.25 = 1.0, which reaches maxFanBoost, so
     * a fifth fan adds nothing more.
     */
    private static final ModConfigSpec.DoubleValue COOLING_TOWER_FAN_BOOST = BUILDER
            .comment("Capacity a fan at 256 RPM or more adds, as a fraction of the passive capacity.")
            .defineInRange("coolingTower.fanBoostPerFan", 0.25, 0.0, 10.0);

    private static final ModConfigSpec.DoubleValue COOLING_TOWER_MAX_BOOST = BUILDER
            .comment("Most capacity all fans together can add, as a fraction of the passive capacity.")
            .defineInRange("coolingTower.maxFanBoost", 1.0, 0.0, 100.0);

    /**
     * Assigned once in the static block after every define call. bake compares an event's spec
     * against it by identity.
     */
    static final ModConfigSpec SPEC;

    /**
     * These are a baked copy of the spec values. Callers read them as plain fields instead of
     * calling get() on a config value. They are assigned in the static block and again in bake.
     */
    public static double steamCapacityPerPort;
    public static double plasmaCapacityPerPort;
    public static double boronAbsorption;
    public static double fuelUnitsPerAssembly;
    public static double enrichmentReactivity;
    public static boolean xenonPoisoning;
    public static int iodineHalfLifeTicks;
    public static int xenonHalfLifeTicks;
    public static double decayHeatFraction;
    public static int decayHeatTimeTicks;
    public static boolean radiationEnabled;
    public static double radiationDoseMultiplier;
    public static double radiationDecayPerSecond;
    public static double radiationNauseaThreshold;
    public static double radiationWeaknessThreshold;
    public static double radiationSicknessThreshold;
    public static double reactorEmissionPerNeutron;
    public static double iodideAbsorption;
    public static double purgePerSecond;
    public static double radiationSolidTransmission;
    public static double radiationBackgroundRate;
    public static double radiationMaxShielding;
    public static boolean contaminationEnabled;
    /**
     * Declared as long, although its config value is an int.
     */
    public static long contaminationHalfLifeTicks;
    public static double contaminationMax;
    public static double contaminationDoseScale;
    public static double barrelLeak;
    public static int geologicalStorageMaxY;
    public static int waterColumnsPerTick;
    public static double scrubberRate;
    public static int scrubberRadius;
    public static double scrubberWastePer;
    public static double scrubberStress;
    public static int controlRoomLinkRange;
    public static double coolingTowerPassivePerBlock;
    public static double coolingTowerFanStress;
    public static double coolingTowerFanBoost;
    public static double coolingTowerMaxFanBoost;

    static {
        // Each feature class adds its own entries to the shared builder here. All of these calls
        // must come before build(), and their order sets where each section appears in the file.
        FissionConfig.define(BUILDER);
        PwrConfig.define(BUILDER);
        SpentFuelConfig.define(BUILDER);
        WasteConfig.define(BUILDER);
        WasteTransportConfig.define(BUILDER);
        ControlRoom2Config.define(BUILDER);
        CivilDefenseConfig.define(BUILDER);
        FusionConfig.define(BUILDER);
        CryoConfig.define(BUILDER);
        PlasmaHeatingConfig.define(BUILDER);
        ReactorVisualsConfig.define(BUILDER);
        FuelCycleConfig.define(BUILDER);
        PerformanceConfig.define(BUILDER);
        AcceleratorConfig.define(BUILDER);
        ExplosiveConfig.define(BUILDER);
        MissileConfig.define(BUILDER);
        IsotopeConfig.define(BUILDER);
        MaintenanceConfig.define(BUILDER);
        AeronauticsConfig.define(BUILDER);
        PropulsionConfig.define(BUILDER);
        RuinsConfig.define(BUILDER);
        // Builds the spec. It includes the entries from this class's field initialisers, which ran
        // earlier, and those added by the define calls above.
        SPEC = BUILDER.build();

        // Defaults used until the config file is loaded
        steamCapacityPerPort = 32768.0;
        // Each literal here matches the default in the corresponding define call. Change both
        // together, or code that reads a field before the file loads will see a different value
        // from a freshly generated file.
        plasmaCapacityPerPort = 65536.0;
        boronAbsorption = 1.5;
        fuelUnitsPerAssembly = 100.0;
        enrichmentReactivity = 0.25;
        xenonPoisoning = true;
        iodineHalfLifeTicks = 3600;
        xenonHalfLifeTicks = 5400;
        decayHeatFraction = 0.07;
        decayHeatTimeTicks = 20000;
        radiationEnabled = true;
        radiationDoseMultiplier = 1.0;
        radiationDecayPerSecond = 1.0;
        radiationNauseaThreshold = 100.0;
        radiationWeaknessThreshold = 300.0;
        radiationSicknessThreshold = 600.0;
        reactorEmissionPerNeutron = 0.002;
        iodideAbsorption = 0.5;
        purgePerSecond = 15.0;
        radiationSolidTransmission = 0.9;
        radiationBackgroundRate = 0.05;
        radiationMaxShielding = 0.98;
        contaminationEnabled = true;
        // Written as a long literal to match the field's type. It equals the default of the int
        // config value.
        contaminationHalfLifeTicks = 240000L;
        contaminationMax = 50.0;
        contaminationDoseScale = 1.0;
        barrelLeak = 0.02;
        geologicalStorageMaxY = 0;
        waterColumnsPerTick = 256;
        scrubberRate = 0.05;
        scrubberRadius = 1;
        scrubberWastePer = 2.0;
        scrubberStress = 8.0;
        controlRoomLinkRange = 128;
        coolingTowerPassivePerBlock = 0.5;
        coolingTowerFanStress = 8.0;
        coolingTowerFanBoost = 0.25;
        coolingTowerMaxFanBoost = 1.0;
    }

    /**
     * Handles the first load of a config file. It does the same as a reload.
     */
    static void onLoad(ModConfigEvent.Loading event) {
        bake(event);
    }

    /**
     * Handles a reload of an already loaded config file. It re-copies every value, so the fields
     * always follow the file's current contents.
     */
    static void onReload(ModConfigEvent.Reloading event) {
        bake(event);
    }

    /**
     * Copies this class's values first and then calls each feature bake. Any feature bake that
     * reads these fields therefore sees the new values.
     */
    private static void bake(ModConfigEvent event) {
        // Load and reload events also arrive for config specs other than SPEC. For those, bake
        // returns without changing any field or calling any feature bake.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }

        // Each get() returns the current value of the loaded config. The boxed result is unboxed
        // into its primitive field.
        steamCapacityPerPort = TURBINE_CAPACITY.get();
        plasmaCapacityPerPort = FUSION_TURBINE_CAPACITY.get();

        boronAbsorption = BORON_ABSORPTION.get();
        fuelUnitsPerAssembly = FUEL_UNITS.get();
        enrichmentReactivity = ENRICHMENT_REACTIVITY.get();
        xenonPoisoning = XENON_POISONING.get();
        iodineHalfLifeTicks = IODINE_HALF_LIFE.get();
        xenonHalfLifeTicks = XENON_HALF_LIFE.get();
        decayHeatFraction = DECAY_HEAT_FRACTION.get();
        decayHeatTimeTicks = DECAY_HEAT_TIME.get();
        radiationEnabled = RADIATION_ENABLED.get();
        radiationDoseMultiplier = RADIATION_MULTIPLIER.get();
        radiationDecayPerSecond = RADIATION_DECAY.get();
        radiationNauseaThreshold = NAUSEA_THRESHOLD.get();
        radiationWeaknessThreshold = WEAKNESS_THRESHOLD.get();
        radiationSicknessThreshold = SICKNESS_THRESHOLD.get();
        reactorEmissionPerNeutron = REACTOR_EMISSION.get();
        iodideAbsorption = IODIDE_ABSORPTION.get();
        purgePerSecond = PURGE_PER_SECOND.get();
        radiationSolidTransmission = SOLID_TRANSMISSION.get();
        radiationBackgroundRate = BACKGROUND_RATE.get();
        radiationMaxShielding = MAX_SHIELDING.get();
        contaminationEnabled = CONTAMINATION_ENABLED.get();
        // The int value from the config is widened to long when it is assigned.
        contaminationHalfLifeTicks = CONTAMINATION_HALF_LIFE.get();
        contaminationMax = CONTAMINATION_MAX.get();
        contaminationDoseScale = CONTAMINATION_DOSE_SCALE.get();
        barrelLeak = BARREL_LEAK.get();
        geologicalStorageMaxY = STORAGE_MAX_Y.get();
        waterColumnsPerTick = WATER_COLUMNS_PER_TICK.get();
        scrubberRate = SCRUBBER_RATE.get();
        scrubberRadius = SCRUBBER_RADIUS.get();
        scrubberWastePer = SCRUBBER_WASTE_PER.get();
        scrubberStress = SCRUBBER_STRESS.get();
        controlRoomLinkRange = CONTROL_ROOM_RANGE.get();
        coolingTowerPassivePerBlock = COOLING_TOWER_PASSIVE.get();
        coolingTowerFanStress = COOLING_TOWER_FAN_STRESS.get();
        coolingTowerFanBoost = COOLING_TOWER_FAN_BOOST.get();
        coolingTowerMaxFanBoost = COOLING_TOWER_MAX_BOOST.get();

        // Feature bakes run in the same order as their define calls in the static block.
        FissionConfig.bake();
        PwrConfig.bake();
        SpentFuelConfig.bake();
        WasteConfig.bake();
        WasteTransportConfig.bake();
        ControlRoom2Config.bake();
        CivilDefenseConfig.bake();
        FusionConfig.bake();
        CryoConfig.bake();
        PlasmaHeatingConfig.bake();
        ReactorVisualsConfig.bake();
        FuelCycleConfig.bake();
        PerformanceConfig.bake();
        AcceleratorConfig.bake();
        ExplosiveConfig.bake();
        MissileConfig.bake();
        IsotopeConfig.bake();
        MaintenanceConfig.bake();
        AeronauticsConfig.bake();
        PropulsionConfig.bake();
        RuinsConfig.bake();
    }
}
