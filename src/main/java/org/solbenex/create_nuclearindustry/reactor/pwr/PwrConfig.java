/*
 * Declares the pressurized reactor's settings in a NeoForge config spec and mirrors them into
 * plain static fields for fast reads. define(builder) must run first: it registers every entry
 * with its key, default and range, and stores the returned handles. bake() then reads each handle
 * and writes the matching public field. The handles stay null until define runs, so calling bake
 * earlier fails with a NullPointerException. bake also clamps two pairs of values that the ranges
 * alone cannot keep ordered. hotLegTemperature() derives a value from the baked fields.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Every tunable of the pressurized reactor. {@link #bake()} copies the spec
 * values into plain static fields that the rest of the code reads directly.
 */
public final class PwrConfig {

    /**
     * Spec handles assigned only in define. bake reads every one of them, and reads RELIEF_OPEN
     * and SG_MIN_PRESSURE twice because it uses them to clamp a partner value.
     */
    private static ModConfigSpec.DoubleValue COLD_LEG_TEMPERATURE;
    private static ModConfigSpec.DoubleValue CORE_TEMPERATURE_RISE;
    private static ModConfigSpec.DoubleValue ENTHALPY_PER_MB;
    private static ModConfigSpec.DoubleValue HEAT_TRANSFER;
    private static ModConfigSpec.DoubleValue NATURAL_CIRCULATION;
    private static ModConfigSpec.DoubleValue PRESSURE_SETPOINT;
    private static ModConfigSpec.DoubleValue HEATER_RATE;
    private static ModConfigSpec.DoubleValue RELIEF_OPEN;
    /**
     * Its range overlaps RELIEF_OPEN's, so a config file may set it at or above the opening
     * pressure. bake corrects that in the baked field.
     */
    private static ModConfigSpec.DoubleValue RELIEF_CLOSE;
    /**
     * A probability from 0 to 1 that applies per closing event, not per tick.
     */
    private static ModConfigSpec.DoubleValue RELIEF_STICK_CHANCE;
    private static ModConfigSpec.DoubleValue VOID_WORTH;
    private static ModConfigSpec.DoubleValue TEMPERATURE_COEFFICIENT;
    private static ModConfigSpec.DoubleValue SG_UA_PER_TUBE;
    /**
     * Its allowed range (1.5 to 200) overlaps SG_MAX_PRESSURE's (2 to 220), so the two can arrive
     * inverted. bake corrects that in the baked field.
     */
    private static ModConfigSpec.DoubleValue SG_MIN_PRESSURE;
    private static ModConfigSpec.DoubleValue SG_MAX_PRESSURE;
    /**
     * Integer handles. Their values are block counts or tick counts, so they use IntValue rather
     * than DoubleValue.
     */
    private static ModConfigSpec.IntValue CONTAINMENT_MAX_VOLUME;
    private static ModConfigSpec.IntValue CONTAINMENT_CELLS_PER_TICK;
    private static ModConfigSpec.DoubleValue CONTAINMENT_DOOR_INTERLOCK;
    private static ModConfigSpec.DoubleValue MOLES_PER_MB;
    private static ModConfigSpec.DoubleValue CONDENSATION;
    private static ModConfigSpec.DoubleValue RECOMBINER_RATE;
    private static ModConfigSpec.DoubleValue VENT_FLOW;
    private static ModConfigSpec.DoubleValue VENT_DECONTAMINATION;
    private static ModConfigSpec.DoubleValue IGNITION_CHANCE;
    /**
     * On/off switches for accident effects. They are declared with define(...) and take no range.
     */
    private static ModConfigSpec.BooleanValue BLOCK_DESTRUCTION;
    private static ModConfigSpec.BooleanValue HYDROGEN;
    private static ModConfigSpec.BooleanValue CORIUM;
    private static ModConfigSpec.BooleanValue STEAM_EXPLOSIONS;
    private static ModConfigSpec.BooleanValue CONTAINMENT_RUPTURE;
    private static ModConfigSpec.BooleanValue LEGACY_MELTDOWN;
    private static ModConfigSpec.DoubleValue OXIDATION_TEMPERATURE;
    private static ModConfigSpec.DoubleValue OXIDATION_RATE;
    private static ModConfigSpec.DoubleValue ZIRCONIUM_PER_ROD;
    private static ModConfigSpec.DoubleValue OXIDATION_HEAT;
    private static ModConfigSpec.DoubleValue VESSEL_FAILURE_PRESSURE;
    private static ModConfigSpec.IntValue VESSEL_FAILURE_TICKS;
    private static ModConfigSpec.DoubleValue STEAM_EXPLOSION_TEMPERATURE;

    // Hydrogen from a reactor without a sealed containment gathering and burning
    // in the building around it.
    private static ModConfigSpec.BooleanValue BUILDING_HYDROGEN;
    /**
     * Handles for the building group that holds hydrogen when no sealed containment exists. They
     * are stored under the "pwr.building." keys.
     */
    private static ModConfigSpec.IntValue BUILDING_MAX_VOLUME;
    private static ModConfigSpec.DoubleValue BUILDING_LEAK_RATE;
    private static ModConfigSpec.DoubleValue BUILDING_MAX_EXPLOSION_POWER;
    private static ModConfigSpec.DoubleValue BUILDING_EXPLOSION_RELEASE;

    // Baked values.
    public static double coldLegTemperature = 290.0;
    public static double coreTemperatureRise = 35.0;
    public static double enthalpyPerMb = 0.12;
    public static double heatTransfer = 0.02;
    public static double naturalCirculation = 8.0;
    public static double pressureSetpoint = 155.0;
    public static double heaterRate = 0.25;
    public static double reliefOpenPressure = 170.0;
    /**
     * After bake this is always at least 1 bar below reliefOpenPressure, even when the file sets
     * it higher. That keeps a gap between the opening and closing points.
     */
    public static double reliefClosePressure = 160.0;
    public static double reliefStickChance = 0.05;
    public static double voidWorth = 0.6;
    public static double temperatureCoefficient = 0.002;
    public static double steamGeneratorUaPerTube = 0.3;
    public static double steamGeneratorMinPressure = 50.0;
    /**
     * After bake this is never below steamGeneratorMinPressure. The range of secondary pressures
     * from a drained steam tank to a full one therefore cannot be negative.
     */
    public static double steamGeneratorMaxPressure = 120.0;
    /**
     * Measured in blocks of air. The defaults allow 32768 for a sealed containment but only 4096
     * (buildingMaxVolume) for an ordinary building.
     */
    public static int containmentMaxVolume = 32768;
    /**
     * Caps how many blocks a measurement covers each tick. At the default 4096, filling a
     * 32768-block containment takes 8 ticks.
     */
    public static int containmentCellsPerTick = 4096;
    public static double containmentDoorInterlock = 0.2;
    public static double molesPerMb = 10.0;
    public static double condensation = 0.05;
    public static double recombinerRate = 40.0;
    /**
     * A flow per bar of overpressure, so the gas let out grows with the pressure difference. For
     * example, 0.002 at 5 bar above the outside lets out 1% of the gas each tick.
     */
    public static double ventFlow = 0.002;
    public static double ventDecontamination = 100.0;
    public static double hydrogenIgnitionChance = 0.1;
    /**
     * Accident switches. All of them default to true except legacyMeltdown, which defaults to
     * false, so the realistic accident chain is active out of the box.
     */
    public static boolean blockDestruction = true;
    public static boolean hydrogen = true;
    public static boolean corium = true;
    public static boolean steamExplosions = true;
    public static boolean containmentRupture = true;
    public static boolean legacyMeltdown = false;
    public static double oxidationTemperature = 1200.0;
    public static double oxidationRate = 0.5;
    public static double zirconiumPerRod = 500.0;
    public static double oxidationHeat = 1.2;
    public static double vesselFailurePressure = 250.0;
    /**
     * An integer tick count. With the default of 100 ticks, pressure must stay above
     * vesselFailurePressure for that long before the vessel breaks.
     */
    public static int vesselFailureTicks = 100;
    public static double steamExplosionTemperature = 2800.0;

    /**
     * Building settings, baked from the "pwr.building." entries.
     */
    public static boolean buildingHydrogen = true;
    public static int buildingMaxVolume = 4096;
    public static double buildingLeakRate = 0.0005;
    public static double buildingMaxExplosionPower = 8.0;
    public static double buildingExplosionRelease = 0.02;

    /**
     * Private so that no instance is ever created. All state is static and is reached through the
     * class.
     */
    private PwrConfig() {
    }

    /**
     * Registers every entry on the given builder and keeps the returned handles. It must be called
     * before the builder builds its spec, and before bake. Calling it a second time with another
     * builder replaces the handles, so bake would read the newer spec.
     */
    public static void define(ModConfigSpec.Builder builder) {
        // Keys share the "pwr." prefix and are grouped by sub-path: plain "pwr." for the primary
        // loop, "pwr.steamGenerator.", "pwr.containment.", "pwr.accidents." and "pwr.building.".
        COLD_LEG_TEMPERATURE = builder
                .comment("Temperature of the primary coolant a steam generator hands back, in °C.")
                .defineInRange("pwr.coldLegTemperature", 290.0, 150.0, 340.0);
        CORE_TEMPERATURE_RISE = builder
                .comment("How much the primary coolant warms crossing the core at full flow, in °C. "
                        + "The hot leg is the cold leg plus this.")
                .defineInRange("pwr.coreTemperatureRise", 35.0, 5.0, 80.0);
        ENTHALPY_PER_MB = builder
                .comment("Heat one mB of primary coolant carries from the core to the steam generator.",
                        "A steam generator boils its feedwater with 0.225 per mB, so a lower value needs more flow.")
                .defineInRange("pwr.enthalpyPerMb", 0.12, 0.01, 10.0);
        HEAT_TRANSFER = builder
                .comment("Core cooling per °C between the core and the cold leg, in °C per tick, "
                        + "while the water covers the core.")
                .defineInRange("pwr.heatTransfer", 0.02, 0.0, 1.0);
        NATURAL_CIRCULATION = builder
                .comment("Coolant that still crosses the core with every pump stopped, in mB per tick.")
                .defineInRange("pwr.naturalCirculation", 8.0, 0.0, 1000.0);
        PRESSURE_SETPOINT = builder
                .comment("Primary pressure the automatic pressurizer heaters and spray hold, in bar.")
                .defineInRange("pwr.pressureSetpoint", 155.0, 20.0, 210.0);
        HEATER_RATE = builder
                .comment("°C per tick each running heater port adds to the pressurizer's steam bubble.")
                .defineInRange("pwr.heaterRate", 0.25, 0.0, 10.0);
        // The opening range (30 to 400) and the closing range (20 to 400) overlap. Independent
        // values can therefore invert, which bake repairs.
        RELIEF_OPEN = builder
                .comment("Pressure the relief valve opens at, in bar.")
                .defineInRange("pwr.reliefOpenPressure", 170.0, 30.0, 400.0);
        RELIEF_CLOSE = builder
                .comment("Pressure the relief valve closes at again, in bar. Must be below the opening pressure.")
                .defineInRange("pwr.reliefClosePressure", 160.0, 20.0, 400.0);
        RELIEF_STICK_CHANCE = builder
                .comment("Chance the relief valve sticks open each time it should close. A redstone signal on the valve shuts",
                        "its block valve and frees it.")
                .defineInRange("pwr.reliefStickChance", 0.05, 0.0, 1.0);
        VOID_WORTH = builder
                .comment("Share of the chain reaction lost when the core holds no water: steam or an uncovered core moderate less.")
                .defineInRange("pwr.voidWorth", 0.6, 0.0, 1.0);
        TEMPERATURE_COEFFICIENT = builder
                .comment("Share of the chain reaction lost per °C the coolant runs above its normal average.")
                .defineInRange("pwr.temperatureCoefficient", 0.002, 0.0, 0.1);
        SG_UA_PER_TUBE = builder
                .comment("Heat each Steam Generator Tube Bundle moves per °C between the primary and the boiling secondary, per tick.")
                .defineInRange("pwr.steamGenerator.uaPerTube", 0.3, 0.0, 100.0);
        SG_MIN_PRESSURE = builder
                .comment("Secondary pressure of a steam generator whose steam is taken away as it is made, in bar.")
                .defineInRange("pwr.steamGenerator.minPressure", 50.0, 1.5, 200.0);
        // Its range minimum of 2 lies below the minimum pressure's maximum of 200, so a file may
        // set max below min. bake raises max to min in that case.
        SG_MAX_PRESSURE = builder
                .comment("Secondary pressure of a steam generator with a full steam tank, in bar. Near the hot leg's boiling",
                        "pressure the generator stops taking heat.")
                .defineInRange("pwr.steamGenerator.maxPressure", 120.0, 2.0, 220.0);
        // Passed as int bounds, so the call returns an IntValue whose get() yields an Integer for
        // the int fields.
        CONTAINMENT_MAX_VOLUME = builder
                .comment("Most blocks of air a containment may enclose; a bigger space counts as open to the outside.")
                .defineInRange("pwr.containment.maxVolume", 32768, 64, 262144);
        CONTAINMENT_CELLS_PER_TICK = builder
                .comment("Blocks a Containment Monitor checks per tick while it measures its building, to spread the work.")
                .defineInRange("pwr.containment.cellsPerTick", 4096, 64, 65536);
        CONTAINMENT_DOOR_INTERLOCK = builder
                .comment("Overpressure, in bar above the outside, at which a Containment Door in a sealed containment's wall stays shut.",
                        "0 turns the interlock off.")
                .defineInRange("pwr.containment.doorInterlock", 0.2, 0.0, 100.0);
        MOLES_PER_MB = builder
                .comment("Gas one mB of reactor coolant makes when it flashes to steam in a containment, in mol.",
                        "Real water makes 55; the default keeps game-sized buildings within their ratings.")
                .defineInRange("pwr.containment.molesPerMb", 10.0, 0.1, 100.0);
        CONDENSATION = builder
                .comment("Steam the walls condense, in mol per tick per block face of wall per bar of steam.")
                .defineInRange("pwr.containment.condensation", 0.05, 0.0, 10.0);
        RECOMBINER_RATE = builder
                .comment("Hydrogen one Passive Autocatalytic Recombiner removes per tick, in mol, times the hydrogen",
                        "fraction (at 4% it removes 4% of this). Recombiners start working above 0.5%.")
                .defineInRange("pwr.containment.recombinerRate", 40.0, 0.0, 10000.0);
        VENT_FLOW = builder
                .comment("Share of the containment's gas one open Filtered Vent lets out per tick, per bar above the outside.")
                .defineInRange("pwr.containment.ventFlow", 0.002, 0.0, 0.5);
        VENT_DECONTAMINATION = builder
                .comment("Decontamination factor of the Filtered Vent: the activity it lets out is divided by this.")
                .defineInRange("pwr.containment.ventDecontamination", 100.0, 1.0, 1.0E6);
        IGNITION_CHANCE = builder
                .comment("Chance per second that a containment with 4-8% hydrogen ignites. From 8% it always does.")
                .defineInRange("pwr.containment.hydrogenIgnitionChance", 0.1, 0.0, 1.0);

        // A plain define with a boolean default gives a BooleanValue. The file accepts only true
        // or false for these keys.
        BLOCK_DESTRUCTION = builder
                .comment("Accidents may break blocks: explosions, corium melting through floors, a ruptured containment wall.",
                        "False keeps every effect but leaves the world's blocks alone; only the molten fuel itself changes.")
                .define("pwr.accidents.blockDestruction", true);
        HYDROGEN = builder
                .comment("Hot fuel cladding makes hydrogen, which can burn inside a containment.")
                .define("pwr.accidents.hydrogen", true);
        CORIUM = builder
                .comment("A meltdown leaves molten corium that melts its way down and freezes into radioactive slag.",
                        "False turns the fuel straight into slag where it stands.")
                .define("pwr.accidents.corium", true);
        STEAM_EXPLOSIONS = builder
                .comment("Water reaching a core hotter than steamExplosionTemperature, or corium touching water, explodes.")
                .define("pwr.accidents.steamExplosions", true);
        CONTAINMENT_RUPTURE = builder
                .comment("A containment whose pressure passes its weakest wall's rating bursts there and releases everything inside.")
                .define("pwr.accidents.containmentRupture", true);
        LEGACY_MELTDOWN = builder
                .comment("Brings back the old meltdown: a power 80 explosion and wide fallout, instead of the realistic chain.")
                .define("pwr.accidents.legacyMeltdown", false);
        OXIDATION_TEMPERATURE = builder
                .comment("Core temperature where the zirconium cladding starts reacting with steam, in °C.")
                .defineInRange("pwr.accidents.oxidationTemperature", 1200.0, 300.0, 4000.0);
        OXIDATION_RATE = builder
                .comment("Zirconium each fuel rod loses per tick 300 °C above that, in mol. It grows with the square of the excess.")
                .defineInRange("pwr.accidents.oxidationRate", 0.5, 0.0, 100.0);
        // Together with OXIDATION_HEAT, this bounds the extra heat from the cladding. At the
        // defaults, 500 mol times 1.2 K gives at most 600 K per rod.
        ZIRCONIUM_PER_ROD = builder
                .comment("Zirconium in the cladding of one fuel rod, in mol: each mol makes two mol of hydrogen.")
                .defineInRange("pwr.accidents.zirconiumPerRod", 500.0, 0.0, 100000.0);
        OXIDATION_HEAT = builder
                .comment("Heat of each mol of zirconium oxidised per rod, in kelvin of that rod's fuel",
                        "(times fission.thermal.fuelHeatCapacity, in MJ). The whole cladding adds at most zirconiumPerRod times this.")
                .defineInRange("pwr.accidents.oxidationHeat", 1.2, 0.0, 100.0);
        VESSEL_FAILURE_PRESSURE = builder
                .comment("Primary pressure a pressurized reactor's vessel fails above, in bar, if held long enough.")
                .defineInRange("pwr.accidents.vesselFailurePressure", 250.0, 50.0, 400.0);
        VESSEL_FAILURE_TICKS = builder
                .comment("Ticks above that pressure before the vessel breaks.")
                .defineInRange("pwr.accidents.vesselFailureTicks", 100, 1, 72000);
        STEAM_EXPLOSION_TEMPERATURE = builder
                .comment("Core temperature above which water pumped back into a dried-out core explodes, in °C.")
                .defineInRange("pwr.accidents.steamExplosionTemperature", 2800.0, 500.0, 4000.0);
        // Must be defined like the other entries. bake reads this handle too, and leaving it out
        // here would make bake fail.
        BUILDING_HYDROGEN = builder
                .comment("Hydrogen from a reactor without a sealed containment gathers in any closed room of ordinary blocks around it",
                        "and can blow its roof off. False lets it escape to the open air, as before.")
                .define("pwr.building.hydrogen", true);
        BUILDING_MAX_VOLUME = builder
                .comment("Most blocks of air a reactor building may enclose to hold hydrogen; a bigger space counts as open air.")
                .defineInRange("pwr.building.maxVolume", 4096, 64, 65536);
        BUILDING_LEAK_RATE = builder
                .comment("Share of a reactor building's gas that swaps with outside air each tick: ordinary buildings are not airtight.")
                .defineInRange("pwr.building.leakRate", 0.0005, 0.0, 0.1);
        BUILDING_MAX_EXPLOSION_POWER = builder
                .comment("Strongest explosion a hydrogen burn in a reactor building makes (TNT is 4).")
                .defineInRange("pwr.building.maxExplosionPower", 8.0, 2.0, 20.0);
        BUILDING_EXPLOSION_RELEASE = builder
                .comment("Share of the damaged fuel's airborne activity a reactor building explosion throws out as fallout.")
                .defineInRange("pwr.building.explosionRelease", 0.02, 0.0, 1.0);
    }

    /**
     * Copies each spec value into its public field, one assignment per handle. It needs define to
     * have run and the config to be loaded, because get() returns the loaded value. Calling it
     * again after a reload picks up new values. Readers of the fields see the changes one field at
     * a time, not as one snapshot.
     */
    public static void bake() {
        coldLegTemperature = COLD_LEG_TEMPERATURE.get();
        coreTemperatureRise = CORE_TEMPERATURE_RISE.get();
        enthalpyPerMb = ENTHALPY_PER_MB.get();
        heatTransfer = HEAT_TRANSFER.get();
        naturalCirculation = NATURAL_CIRCULATION.get();
        pressureSetpoint = PRESSURE_SETPOINT.get();
        heaterRate = HEATER_RATE.get();
        reliefOpenPressure = RELIEF_OPEN.get();
        // Keeps the closing pressure at least 1 bar under the opening pressure. With open 170 and
        // close 175, the baked value is min(175, 169) = 169. With the defaults of 170 and 160 it
        // stays 160.
        reliefClosePressure = Math.min(RELIEF_CLOSE.get(), RELIEF_OPEN.get() - 1.0);
        reliefStickChance = RELIEF_STICK_CHANCE.get();
        voidWorth = VOID_WORTH.get();
        temperatureCoefficient = TEMPERATURE_COEFFICIENT.get();
        steamGeneratorUaPerTube = SG_UA_PER_TUBE.get();
        steamGeneratorMinPressure = SG_MIN_PRESSURE.get();
        // Takes the larger of the two so that max is never below min. With min 80 and max 60, both
        // baked values become 80, and the span between an emptied tank and a full one is zero.
        steamGeneratorMaxPressure = Math.max(SG_MAX_PRESSURE.get(), SG_MIN_PRESSURE.get());
        containmentMaxVolume = CONTAINMENT_MAX_VOLUME.get();
        containmentCellsPerTick = CONTAINMENT_CELLS_PER_TICK.get();
        containmentDoorInterlock = CONTAINMENT_DOOR_INTERLOCK.get();
        molesPerMb = MOLES_PER_MB.get();
        condensation = CONDENSATION.get();
        recombinerRate = RECOMBINER_RATE.get();
        ventFlow = VENT_FLOW.get();
        ventDecontamination = VENT_DECONTAMINATION.get();
        hydrogenIgnitionChance = IGNITION_CHANCE.get();
        blockDestruction = BLOCK_DESTRUCTION.get();
        hydrogen = HYDROGEN.get();
        corium = CORIUM.get();
        steamExplosions = STEAM_EXPLOSIONS.get();
        containmentRupture = CONTAINMENT_RUPTURE.get();
        legacyMeltdown = LEGACY_MELTDOWN.get();
        oxidationTemperature = OXIDATION_TEMPERATURE.get();
        oxidationRate = OXIDATION_RATE.get();
        zirconiumPerRod = ZIRCONIUM_PER_ROD.get();
        oxidationHeat = OXIDATION_HEAT.get();
        vesselFailurePressure = VESSEL_FAILURE_PRESSURE.get();
        // Stored unboxed from the IntValue's Integer, within the range 1 to 72000.
        vesselFailureTicks = VESSEL_FAILURE_TICKS.get();
        steamExplosionTemperature = STEAM_EXPLOSION_TEMPERATURE.get();
        buildingHydrogen = BUILDING_HYDROGEN.get();
        buildingMaxVolume = BUILDING_MAX_VOLUME.get();
        buildingLeakRate = BUILDING_LEAK_RATE.get();
        buildingMaxExplosionPower = BUILDING_MAX_EXPLOSION_POWER.get();
        buildingExplosionRelease = BUILDING_EXPLOSION_RELEASE.get();
    }

    /** The hot-leg temperature: cold leg plus the core's temperature rise, in °C. */
    public static double hotLegTemperature() {
        // Reads the baked fields, so the result follows the last bake, or the defaults before the
        // first one. At the defaults, 290 + 35 gives 325 °C. The allowed ranges keep it between
        // 155 °C (150 + 5) and 420 °C (340 + 80).
        return coldLegTemperature + coreTemperatureRise;
    }
}
