/*
 * Holds the civil defense settings as public static fields that the runtime code reads directly,
 * each starting at the same default its config entry declares. Setup calls define once on a config
 * builder to create the ranged entries and keep their handles. Then bake copies each loaded value
 * onto its field, so define must run before bake, and the fields change only when bake runs again.
 */
package org.solbenex.create_nuclearindustry.civildefense;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config for civil defense: the air raid sirens, the seismic detectors, the
 * blast doors, the blast waves and the shelters. {@link #define} adds the
 * entries to a config builder and {@link #bake} copies the loaded values onto
 * the static fields.
 */
public final class CivilDefenseConfig {

    // ── Air raid sirens ─────────────────────────────────────────────────────
    public static int sirenThreatRadius = 96;
    public static int sirenAudibleRange = 128;
    public static int plantAlarmSeconds = 120;
    public static int crankSirenMinSpeed = 32;
    public static double crankSirenStress = 2.0;

    // ── Seismic detectors ───────────────────────────────────────────────────
    public static int seismicMemorySeconds = 300;
    public static double seismicFalloff = 256.0;
    public static double seismicFullScale = 100.0;

    // ── Blast doors ─────────────────────────────────────────────────────────
    public static double blastDoorBlocksPerRevolution = 2.0;
    public static int blastDoorRedstoneTicksPerBlock = 10;
    public static double blastDoorStress = 4.0;

    // ── Blast waves ─────────────────────────────────────────────────────────
    public static double blastWaveSpeed = 8.0;
    public static int blastWaveMaxRadius = 256;
    public static double blastWaveYieldPerPower = 250.0;
    public static double blastWaveResistanceScale = 6.0;
    public static double blastWaveDamageThreshold = 5.0;
    public static double blastWaveDamagePerKPa = 0.5;
    public static double blastWaveKnockbackPerKPa = 0.02;
    public static boolean blastWaveBreakFragileBlocks = true;
    public static double blastWaveFragileOverpressure = 5.0;
    public static int blastWaveFragileBlocksPerTick = 1500;

    // ── Civil defense shelters ──────────────────────────────────────────────
    public static int shelterMaxVolume = 4096;
    public static int shelterCellsPerTick = 2048;
    public static int shelterRescanTicks = 100;
    public static int shelterMinSpeed = 16;
    public static double shelterStress = 4.0;
    public static double shelterMinWallResistance = 1.5;
    public static double shelterMaxWallTransmission = 0.9;
    public static double shelterFilterFactor = 0.05;
    public static double shelterBlastFactor = 0.1;

    /**
     * Handles that define returns, one per field above; they are null until define has run, so
     * calling bake before it throws a NullPointerException on the first get.
     */
    private static ModConfigSpec.IntValue sirenThreatRadiusValue;
    private static ModConfigSpec.IntValue sirenAudibleRangeValue;
    private static ModConfigSpec.IntValue plantAlarmSecondsValue;
    private static ModConfigSpec.IntValue crankSirenMinSpeedValue;
    private static ModConfigSpec.DoubleValue crankSirenStressValue;
    private static ModConfigSpec.IntValue seismicMemorySecondsValue;
    private static ModConfigSpec.DoubleValue seismicFalloffValue;
    private static ModConfigSpec.DoubleValue seismicFullScaleValue;
    private static ModConfigSpec.DoubleValue blastDoorBlocksPerRevolutionValue;
    private static ModConfigSpec.IntValue blastDoorRedstoneTicksPerBlockValue;
    private static ModConfigSpec.DoubleValue blastDoorStressValue;
    private static ModConfigSpec.DoubleValue blastWaveSpeedValue;
    private static ModConfigSpec.IntValue blastWaveMaxRadiusValue;
    private static ModConfigSpec.DoubleValue blastWaveYieldPerPowerValue;
    private static ModConfigSpec.DoubleValue blastWaveResistanceScaleValue;
    private static ModConfigSpec.DoubleValue blastWaveDamageThresholdValue;
    private static ModConfigSpec.DoubleValue blastWaveDamagePerKPaValue;
    private static ModConfigSpec.DoubleValue blastWaveKnockbackPerKPaValue;
    private static ModConfigSpec.BooleanValue blastWaveBreakFragileBlocksValue;
    private static ModConfigSpec.DoubleValue blastWaveFragileOverpressureValue;
    private static ModConfigSpec.IntValue blastWaveFragileBlocksPerTickValue;
    private static ModConfigSpec.IntValue shelterMaxVolumeValue;
    private static ModConfigSpec.IntValue shelterCellsPerTickValue;
    private static ModConfigSpec.IntValue shelterRescanTicksValue;
    private static ModConfigSpec.IntValue shelterMinSpeedValue;
    private static ModConfigSpec.DoubleValue shelterStressValue;
    private static ModConfigSpec.DoubleValue shelterMinWallResistanceValue;
    private static ModConfigSpec.DoubleValue shelterMaxWallTransmissionValue;
    private static ModConfigSpec.DoubleValue shelterFilterFactorValue;
    private static ModConfigSpec.DoubleValue shelterBlastFactorValue;

    /**
     * The class carries only static state and is never instantiated.
     */
    private CivilDefenseConfig() {
    }

    /**
     * Every default passed here equals its field's initializer, so the fields read the same before
     * and after the first bake unless a value was changed; the dotted keys group the entries into
     * nested sections such as civilDefense.siren and civilDefense.blastWave.
     */
    public static void define(ModConfigSpec.Builder builder) {
        // Allowed range is 0 to 4096. By this entry's description, 0 leaves only the threat's own
        // fallout radius, and with a 40-block fallout radius the default sets a siren off for
        // targets up to 136 blocks away.
        sirenThreatRadiusValue = builder
            .comment("Air raid sirens sound on their own when a missile, bomb or launch countdown is aimed this many blocks",
                "from them, plus the radius the threat itself reaches (its fallout radius).")
            .defineInRange("civilDefense.siren.threatRadius", 96, 0, 4096);

        // The range floor of 16 means a sounding siren can always be heard at least 16 blocks
        // away.
        sirenAudibleRangeValue = builder
            .comment("How far away a sounding siren can be heard, in blocks.")
            .defineInRange("civilDefense.siren.audibleRange", 128, 16, 512);

        // At 20 ticks a second the default 120 seconds is 2400 ticks and the 3600 cap is one hour;
        // 0 is a switch that keeps sirens out of plant accidents, not a zero-length alarm.
        plantAlarmSecondsValue = builder
            .comment("Seconds the automatic sirens within threatRadius of a plant accident sound for: a meltdown, a breached",
                "reactor vessel, a steam explosion, a burst containment or a hydrogen burn. Each new accident starts again.",
                "0 keeps the sirens out of plant accidents.")
            .defineInRange("civilDefense.siren.plantAlarmSeconds", 120, 0, 3600);

        crankSirenMinSpeedValue = builder
            .comment("Slowest a hand-crank siren can turn and still sound, in RPM.")
            .defineInRange("civilDefense.siren.crankMinSpeed", 32, 1, 256);

        // Stress scales with speed: at the 32 RPM minimum, the default 2.0 SU per RPM costs 64 SU,
        // and twice that at 64 RPM.
        crankSirenStressValue = builder
            .comment("Stress impact of a hand-crank siren, in SU per RPM.")
            .defineInRange("civilDefense.siren.crankStress", 2.0, 0.0, 1.0e6);

        // The default keeps the output up for five minutes; the ceiling of 86400 is a full day.
        seismicMemorySecondsValue = builder
            .comment("How long a detonation keeps a seismic detector's comparator output up, in seconds.")
            .defineInRange("civilDefense.seismic.memorySeconds", 300, 1, 86400);

        // Half power lands at exactly this distance. A detector at 512 blocks, twice the default
        // falloff, feels about a quarter of the half power it would feel at 256.
        seismicFalloffValue = builder
            .comment("Distance in blocks at which a seismic detector feels half the power of a detonation;",
                "beyond it the ground motion falls with the square of the distance.")
            .defineInRange("civilDefense.seismic.falloff", 256.0, 1.0, 1.0e6);

        // A full warhead's power of 160 exceeds the default scale of 100, so a close full-size
        // detonation saturates the signal; the 0.01 lower bound keeps the scale above zero.
        seismicFullScaleValue = builder
            .comment("Ground motion that gives a full comparator signal of 15 (a full nuclear warhead has a power of 160).")
            .defineInRange("civilDefense.seismic.fullScale", 100.0, 0.01, 1.0e6);

        // At 60 RPM, one revolution a second, the default 2.0 moves a door 2 blocks a second; at
        // 30 RPM it moves 1 block a second.
        blastDoorBlocksPerRevolutionValue = builder
            .comment("How far a blast door slides for every turn of its controller's shaft, in blocks.")
            .defineInRange("civilDefense.blastDoor.blocksPerRevolution", 2.0, 0.01, 64.0);

        // With the default 10 ticks a block, a redstone-driven door crosses 4 blocks in 40 ticks,
        // which is two seconds at 20 ticks a second.
        blastDoorRedstoneTicksPerBlockValue = builder
            .comment("Ticks a blast door moved by redstone takes to slide one block.")
            .defineInRange("civilDefense.blastDoor.redstoneTicksPerBlock", 10, 1, 1200);

        blastDoorStressValue = builder
            .comment("Stress impact of a blast door controller, in SU per RPM.")
            .defineInRange("civilDefense.blastDoor.stress", 4.0, 0.0, 1.0e6);

        // At the default 8 blocks per tick, the wave reaches the default 256-block maximum after
        // 32 ticks, a little over 1.5 seconds.
        blastWaveSpeedValue = builder
            .comment("How fast the blast wave of a nuclear detonation spreads, in blocks per tick.")
            .defineInRange("civilDefense.blastWave.speed", 8.0, 0.5, 64.0);

        // The reach is the smaller of this value and four times the crater radius, so a 40-block
        // crater caps the wave at 160 blocks even with the default 256.
        blastWaveMaxRadiusValue = builder
            .comment("Farthest a blast wave reaches, in blocks; it never goes beyond four times the crater radius either.",
                "0 turns the wave off.")
            .defineInRange("civilDefense.blastWave.maxRadius", 256, 0, 2048);

        // With the default 250 kg per point, a full warhead of power 160 counts as 40000 kg of
        // TNT, whose cube root is about 34.2, so a distance of 342 blocks gives a scaled distance
        // of about 10.
        blastWaveYieldPerPowerValue = builder
            .comment("Kilograms of TNT each point of detonation power is worth to the overpressure model (a full",
                "nuclear warhead has a power of 160). Overpressure at a distance r depends on r / yield^(1/3).")
            .defineInRange("civilDefense.blastWave.yieldPerPower", 250.0, 0.001, 1.0e6);

        // Each block multiplies the passing wave by exp(-resistance / scale). Stone at 6 with the
        // default scale 6 passes exp(-1), about 0.37, and two stone blocks pass about 0.14.
        // Obsidian's resistance, in the thousands, drives the factor to effectively zero.
        blastWaveResistanceScaleValue = builder
            .comment("How well blocks hold the wave back: each block crossed lets exp(-explosionResistance / this)",
                "through (stone, resistance 6, lets 37% through by default; obsidian nothing).")
            .defineInRange("civilDefense.blastWave.resistanceScale", 6.0, 0.01, 10000.0);

        blastWaveDamageThresholdValue = builder
            .comment("Overpressure below which the wave does no damage, in kPa.")
            .defineInRange("civilDefense.blastWave.damageThreshold", 5.0, 0.0, 10000.0);

        // Only the excess over the threshold counts: at 25 kPa, with the default 5 kPa threshold
        // and 0.5 per kPa, a target takes 20 × 0.5 = 10 half hearts, or five hearts.
        blastWaveDamagePerKPaValue = builder
            .comment("Damage (half hearts) per kPa of overpressure above the threshold.")
            .defineInRange("civilDefense.blastWave.damagePerKPa", 0.5, 0.0, 100.0);

        // At the default 0.02 per kPa, 100 kPa pushes 2 blocks per tick; the cap of 4 is reached
        // at 200 kPa and holds above it.
        blastWaveKnockbackPerKPaValue = builder
            .comment("Outward push per kPa of overpressure, in blocks per tick (at most 4).")
            .defineInRange("civilDefense.blastWave.knockbackPerKPa", 0.02, 0.0, 10.0);

        blastWaveBreakFragileBlocksValue = builder
            .comment("Whether the wave shatters glass, panes and leaves (the create_nuclearindustry:blast_fragile tag)",
                "near the surface as it passes.")
            .define("civilDefense.blastWave.breakFragileBlocks", true);

        // Shares its default of 5 kPa with the damage threshold, so by default glass breaks at the
        // same overpressure at which damage begins.
        blastWaveFragileOverpressureValue = builder
            .comment("Overpressure that shatters a fragile block, in kPa.")
            .defineInRange("civilDefense.blastWave.fragileOverpressure", 5.0, 0.0, 10000.0);

        // The default equals the top of the range, 1500, so this setting can only lower the
        // per-tick limit; 0 lets no fragile block break in a tick.
        blastWaveFragileBlocksPerTickValue = builder
            .comment("Most fragile blocks one wave breaks per tick.")
            .defineInRange("civilDefense.blastWave.fragileBlocksPerTick", 1500, 0, 1500);

        shelterMaxVolumeValue = builder
            .comment("Largest room, in blocks of air, a shelter filtration unit can certify.")
            .defineInRange("civilDefense.shelter.maxVolume", 4096, 8, 65536);

        // At the default 2048 cells per tick, a room at the default 4096-block limit is surveyed
        // in two ticks, and the largest allowed room, 65536, takes 32 ticks.
        shelterCellsPerTickValue = builder
            .comment("Blocks of air a filtration unit checks per tick while it surveys its room.")
            .defineInRange("civilDefense.shelter.cellsPerTick", 2048, 16, 65536);

        // The default 100 ticks is five seconds between surveys at 20 ticks a second, so a new
        // hole can go unnoticed for about that long.
        shelterRescanTicksValue = builder
            .comment("Ticks between surveys of a shelter's room, to notice new holes and walls.")
            .defineInRange("civilDefense.shelter.rescanTicks", 100, 1, 12000);

        shelterMinSpeedValue = builder
            .comment("Slowest a filtration unit can turn and still filter, in RPM.")
            .defineInRange("civilDefense.shelter.minSpeed", 16, 1, 256);

        shelterStressValue = builder
            .comment("Stress impact of a shelter filtration unit, in SU per RPM.")
            .defineInRange("civilDefense.shelter.stress", 4.0, 0.0, 1.0e6);

        // The default 1.5 sits below concrete's 1.8, so concrete, plank and stone walls all
        // qualify while glass at 0.3 does not.
        shelterMinWallResistanceValue = builder
            .comment("Weakest explosion resistance a block of a shelter's walls, floor or ceiling may have (stone 6,",
                "planks 3, concrete 1.8, glass 0.3).")
            .defineInRange("civilDefense.shelter.minWallResistance", 1.5, 0.0, 3.6e6);

        // The default 0.9 equals the solid-block default named in the description, so plain solid
        // blocks pass at default settings.
        shelterMaxWallTransmissionValue = builder
            .comment("Most radiation a block of a shelter's walls may let through (its radiation_transmission; plain",
                "solid blocks use radiation.solidTransmission, 0.9 by default).")
            .defineInRange("civilDefense.shelter.maxWallTransmission", 0.9, 0.0, 1.0);

        // At the default 0.05, a dose of 100 outside becomes 5 inside; a value of 1.0 would make
        // the shelter filter nothing.
        shelterFilterFactorValue = builder
            .comment("Fraction of the fallout and ground contamination dose that reaches people inside a certified,",
                "running shelter.")
            .defineInRange("civilDefense.shelter.filterFactor", 0.05, 0.0, 1.0);

        // The factor applies after the walls: a wave that reaches the room at 50 kPa is cut to 5
        // kPa by the default 0.1. That equals the default damage threshold, leaving no excess and
        // so no damage.
        shelterBlastFactorValue = builder
            .comment("Fraction of a blast wave's overpressure that reaches people inside a certified shelter, on top",
                "of what its walls hold back.")
            .defineInRange("civilDefense.shelter.blastFactor", 0.1, 0.0, 1.0);
    }

    /** Reads the spec values onto the static fields the logic reads at runtime. */
    public static void bake() {
        // Unboxes each spec value onto its field in the same order as define; a reload changes
        // nothing the logic sees until bake runs again.
        sirenThreatRadius = sirenThreatRadiusValue.get();
        sirenAudibleRange = sirenAudibleRangeValue.get();
        plantAlarmSeconds = plantAlarmSecondsValue.get();
        crankSirenMinSpeed = crankSirenMinSpeedValue.get();
        crankSirenStress = crankSirenStressValue.get();
        seismicMemorySeconds = seismicMemorySecondsValue.get();
        seismicFalloff = seismicFalloffValue.get();
        seismicFullScale = seismicFullScaleValue.get();
        blastDoorBlocksPerRevolution = blastDoorBlocksPerRevolutionValue.get();
        blastDoorRedstoneTicksPerBlock = blastDoorRedstoneTicksPerBlockValue.get();
        blastDoorStress = blastDoorStressValue.get();
        blastWaveSpeed = blastWaveSpeedValue.get();
        blastWaveMaxRadius = blastWaveMaxRadiusValue.get();
        blastWaveYieldPerPower = blastWaveYieldPerPowerValue.get();
        blastWaveResistanceScale = blastWaveResistanceScaleValue.get();
        blastWaveDamageThreshold = blastWaveDamageThresholdValue.get();
        blastWaveDamagePerKPa = blastWaveDamagePerKPaValue.get();
        blastWaveKnockbackPerKPa = blastWaveKnockbackPerKPaValue.get();
        blastWaveBreakFragileBlocks = blastWaveBreakFragileBlocksValue.get();
        blastWaveFragileOverpressure = blastWaveFragileOverpressureValue.get();
        blastWaveFragileBlocksPerTick = blastWaveFragileBlocksPerTickValue.get();
        shelterMaxVolume = shelterMaxVolumeValue.get();
        shelterCellsPerTick = shelterCellsPerTickValue.get();
        shelterRescanTicks = shelterRescanTicksValue.get();
        shelterMinSpeed = shelterMinSpeedValue.get();
        shelterStress = shelterStressValue.get();
        shelterMinWallResistance = shelterMinWallResistanceValue.get();
        shelterMaxWallTransmission = shelterMaxWallTransmissionValue.get();
        shelterFilterFactor = shelterFilterFactorValue.get();
        shelterBlastFactor = shelterBlastFactorValue.get();
    }
}
