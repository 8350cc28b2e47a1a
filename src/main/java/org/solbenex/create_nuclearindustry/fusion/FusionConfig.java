/*
 * Declares the fusion settings in a NeoForge config spec, keeps a plain static copy of each one
 * that bake refreshes from the spec, and builds parameter records for the plasma, magnet, vacuum
 * and startup models from those copies. define must run before bake, because bake reads the spec
 * handles that define assigns. Until the first bake the public fields hold their initializer
 * values, which equal the spec defaults. The params methods read only the public fields, so they
 * reflect the last bake. They convert per-second settings to ticks at 20 per second and take every
 * other slot from each model's DEFAULT record.
 */
package org.solbenex.create_nuclearindustry.fusion;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.solbenex.create_nuclearindustry.fusion.physics.MagnetModel;
import org.solbenex.create_nuclearindustry.fusion.physics.PlasmaModel;
import org.solbenex.create_nuclearindustry.fusion.physics.StartupSequence;
import org.solbenex.create_nuclearindustry.fusion.physics.VacuumModel;

/** Config for the fusion tokamaks. */
public final class FusionConfig {
    /**
     * Only static state is held, so the class is never instantiated.
     */
    private FusionConfig() {}

    /**
     * Spec handles, null until define assigns them; calling bake before define would throw a
     * NullPointerException on the first get().
     */
    private static ModConfigSpec.DoubleValue DT_BURN_RATE;
    private static ModConfigSpec.IntValue MAX_MAJOR_RADIUS;
    private static ModConfigSpec.IntValue COILS_PER_SECTOR;
    private static ModConfigSpec.DoubleValue MAGNET_STRESS;
    private static ModConfigSpec.BooleanValue DISRUPTION_EXPLOSIONS;
    private static ModConfigSpec.DoubleValue MINIMUM_FIELD;
    private static ModConfigSpec.DoubleValue FIELD_RAMP;
    private static ModConfigSpec.DoubleValue VACUUM_LIMIT;
    private static ModConfigSpec.DoubleValue PUMP_DOWN_SECONDS;
    private static ModConfigSpec.DoubleValue COOLDOWN_SECONDS;
    private static ModConfigSpec.DoubleValue HELIUM_PER_SECTOR;
    private static ModConfigSpec.DoubleValue MAGNET_STANDBY;
    private static ModConfigSpec.DoubleValue GREENWALD_DENSITY;
    private static ModConfigSpec.DoubleValue DEFAULT_DENSITY;
    private static ModConfigSpec.DoubleValue ENERGY_CONFINEMENT;
    private static ModConfigSpec.DoubleValue PARTICLE_CONFINEMENT;
    private static ModConfigSpec.DoubleValue ASH_REMOVAL;
    private static ModConfigSpec.DoubleValue OHMIC_POWER;
    private static ModConfigSpec.DoubleValue SOLENOID_PULSE;
    private static ModConfigSpec.DoubleValue BREAKDOWN_DEUTERIUM;
    private static ModConfigSpec.DoubleValue BEAM_FUELLING;

    /**
     * Baked copies read by the rest of the code; each initializer matches the default given to
     * defineInRange, so reads before bake see the same numbers as a fresh config.
     */
    public static double deuteriumTritiumBurnRate = 0.0011;
    public static int maxMajorRadius = 16;
    public static int coilsPerSector = 4;
    public static double magnetInputStress = 1024.0;
    public static boolean disruptionExplosions = true;
    public static double minimumField = 0.5;
    public static double fieldRampPerSecond = 0.1;
    public static double vacuumLimit = -3.0;
    public static double pumpDownSeconds = 15.0;
    public static double magnetCooldownSeconds = 20.0;
    public static double heliumPerSector = 0.25;
    public static double magnetStandbyShare = 0.3;
    public static double greenwaldDensity = 1.0;
    public static double defaultDensity = 0.7;
    public static double energyConfinementSeconds = 7.5;
    public static double particleConfinementSeconds = 2.0;
    public static double ashRemovalSeconds = 5.0;
    public static double ohmicPowerPerCell = 0.08;
    public static double solenoidPulseSeconds = 30.0;
    public static double breakdownDeuterium = 10.0;
    public static double beamFuelling = 0.25;

    /**
     * Each setting gets a "fusion." key with its default and its min and max bounds; a comment
     * call with several strings gives several comment lines in the config file.
     */
    public static void define(ModConfigSpec.Builder b) {
        // Worked example from the text: an R=4 tokamak has about 224 cells, so 224 × 0.0011 ≈
        // 0.246 mB/t each of D and T, or about 246 MW.
        DT_BURN_RATE = b.comment("mB of deuterium (and of tritium) burnt per plasma cell per tick at the reference "
                        + "density (0.7 of the",
                        "density limit), peak temperature and no helium ash. A tokamak of major radius R has about 56*R "
                        + "plasma cells.",
                        "Fusion power is 1000 MW per mB/t of D-T burnt.")
                .defineInRange("fusion.deuteriumTritiumBurnRate", 0.0011, 0.0, 1.0);
        MAX_MAJOR_RADIUS = b.comment("Largest tokamak major radius (distance from the central solenoid to the "
                        + "plasma centre).")
                .defineInRange("fusion.maxMajorRadius", 16, 4, 32);
        COILS_PER_SECTOR = b.comment("Electromagnets a toroidal sector needs for full field coverage. A tokamak "
                        + "has 4*R sectors.")
                .defineInRange("fusion.coilsPerSector", 4, 1, 25);
        MAGNET_STRESS = b.comment("Stress impact (SU per RPM) of each confinement magnet drive.")
                .defineInRange("fusion.magnetInputStress", 1024.0, 0.0, 1.0e6);
        DISRUPTION_EXPLOSIONS = b.comment("Whether a plasma disruption blows holes in the tokamak. If false, the "
                        + "plasma just quenches.")
                .define("fusion.disruptionExplosions", true);

        MINIMUM_FIELD = b.comment("Field (fraction of rated) the magnet drives must ask for before a tokamak may "
                        + "start or keep its plasma.")
                .defineInRange("fusion.minimumField", 0.5, 0.0, 1.0);
        FIELD_RAMP = b.comment("How fast the toroidal field ramps up or down, in fractions of rated field per "
                        + "second.")
                .defineInRange("fusion.fieldRampPerSecond", 0.1, 0.01, 10.0);
        // The default of -3 means 10^-3 Pa; the range -4..4 keeps the limit below the atmosphere
        // value of 5.
        VACUUM_LIMIT = b.comment("Highest chamber pressure a plasma can be lit or kept at, as log10 of pascals "
                        + "(atmosphere is 5).")
                .defineInRange("fusion.vacuumLimit", -3.0, -4.0, 4.0);
        PUMP_DOWN_SECONDS = b.comment("Seconds the vacuum pumps a tokamak needs (ceil(R/4) at rated speed) take "
                        + "to pump it down from",
                        "atmosphere to the plasma limit.")
                .defineInRange("fusion.pumpDownSeconds", 15.0, 0.5, 600.0);
        COOLDOWN_SECONDS = b.comment("Seconds liquid helium takes to cool the coils from room temperature to 4.5 "
                        + "K, with enough helium.")
                .defineInRange("fusion.magnetCooldownSeconds", 20.0, 0.5, 600.0);
        // Example: R=4 gives 16 sectors, so 16 × 0.25 = 4 mB/t at full field and 8 mB/t while
        // cooling down.
        HELIUM_PER_SECTOR = b.comment("mB/t of liquid helium each toroidal sector (4*R per tokamak) uses at full "
                        + "field. Twice this while cooling down.",
                        "Every mB used comes back as warm helium gas for the cryogenic plant.")
                .defineInRange("fusion.heliumPerSector", 0.25, 0.0, 100.0);
        MAGNET_STANDBY = b.comment("Share of the full-field helium use that cold coils use with no field in them.")
                .defineInRange("fusion.magnetStandbyShare", 0.3, 0.0, 1.0);

        GREENWALD_DENSITY = b.comment("Plasma density limit at full field, mB of plasma per plasma cell. It "
                        + "scales with the field; above it",
                        "the plasma grows unstable and disrupts.")
                .defineInRange("fusion.greenwaldDensity", 1.0, 0.01, 100.0);
        DEFAULT_DENSITY = b.comment("Share of the density limit the default fuelling rate aims at; a new tokamak "
                        + "starts with that rate.")
                .defineInRange("fusion.defaultDensity", 0.7, 0.05, 1.0);
        ENERGY_CONFINEMENT = b.comment("Energy confinement time of an R=4 tokamak with full coils and field, in "
                        + "seconds. It grows as R^0.8;",
                        "longer confinement means less heating is needed and an easier ignition.")
                .defineInRange("fusion.energyConfinementSeconds", 7.5, 0.1, 600.0);
        PARTICLE_CONFINEMENT = b.comment("Seconds fuel stays in the plasma before it is pumped out and recycled "
                        + "to the tanks.")
                .defineInRange("fusion.particleConfinementSeconds", 2.0, 0.1, 600.0);
        ASH_REMOVAL = b.comment("Seconds helium ash stays in the plasma before it is pumped out as helium gas.")
                .defineInRange("fusion.ashRemovalSeconds", 5.0, 0.1, 600.0);
        OHMIC_POWER = b.comment("Ohmic heating of a cold plasma by the central solenoid, MW per plasma cell. It "
                        + "fades as the plasma heats.")
                .defineInRange("fusion.ohmicPowerPerCell", 0.08, 0.0, 10.0);
        SOLENOID_PULSE = b.comment("Seconds the central solenoid can drive a plasma before its volt-seconds run "
                        + "out. It recharges as",
                        "long while the tokamak is offline.")
                .defineInRange("fusion.solenoidPulseSeconds", 30.0, 1.0, 3600.0);
        BREAKDOWN_DEUTERIUM = b.comment("mB of deuterium puffed into the chamber to light the plasma.")
                .defineInRange("fusion.breakdownDeuterium", 10.0, 0.5, 1000.0);
        BEAM_FUELLING = b.comment("Share of the neutral beams' deuterium that ends up fuelling the plasma.")
                .defineInRange("fusion.beamFuelling", 0.25, 0.0, 1.0);
    }

    /**
     * Copies every spec value into its public field; it must follow define and a loaded config,
     * and fields keep their old values until it runs again.
     */
    public static void bake() {
        deuteriumTritiumBurnRate = DT_BURN_RATE.get();
        maxMajorRadius = MAX_MAJOR_RADIUS.get();
        coilsPerSector = COILS_PER_SECTOR.get();
        magnetInputStress = MAGNET_STRESS.get();
        disruptionExplosions = DISRUPTION_EXPLOSIONS.get();
        minimumField = MINIMUM_FIELD.get();
        fieldRampPerSecond = FIELD_RAMP.get();
        vacuumLimit = VACUUM_LIMIT.get();
        pumpDownSeconds = PUMP_DOWN_SECONDS.get();
        magnetCooldownSeconds = COOLDOWN_SECONDS.get();
        heliumPerSector = HELIUM_PER_SECTOR.get();
        magnetStandbyShare = MAGNET_STANDBY.get();
        greenwaldDensity = GREENWALD_DENSITY.get();
        defaultDensity = DEFAULT_DENSITY.get();
        energyConfinementSeconds = ENERGY_CONFINEMENT.get();
        particleConfinementSeconds = PARTICLE_CONFINEMENT.get();
        ashRemovalSeconds = ASH_REMOVAL.get();
        ohmicPowerPerCell = OHMIC_POWER.get();
        solenoidPulseSeconds = SOLENOID_PULSE.get();
        breakdownDeuterium = BREAKDOWN_DEUTERIUM.get();
        beamFuelling = BEAM_FUELLING.get();
    }

    /** Plasma physics model, scaled by the config. */
    public static PlasmaModel.Params plasmaParams() {
        // Seconds become ticks by × 20, e.g. 7.5 s energy confinement becomes 150 ticks. The
        // default reference density is scaled by the configured limit, and the solenoid pulse
        // fills two slots, both 600 ticks at the default 30 s.
        PlasmaModel.Params d = PlasmaModel.Params.DEFAULT;
        return new PlasmaModel.Params(
                deuteriumTritiumBurnRate,
                greenwaldDensity,
                d.referenceDensity() * greenwaldDensity,
                d.heatCapacity(),
                energyConfinementSeconds * 20.0,
                particleConfinementSeconds * 20.0,
                ashRemovalSeconds * 20.0,
                d.radiation(),
                ohmicPowerPerCell,
                d.ohmicReferenceTemp(),
                solenoidPulseSeconds * 20.0,
                solenoidPulseSeconds * 20.0,
                d.rfMinDensity(),
                d.rfFullDensity(),
                beamFuelling,
                d.densityInstability());
    }

    /** Magnet model, ramping the field at the configured speed. */
    public static MagnetModel.Params magnetParams() {
        // The ramp turns into a per-tick rate, e.g. 0.1/s becomes 0.005 per tick. The dump rate is
        // never below that ramp, so the field can always fall at least as fast as it rises.
        // Cool-down helium is twice the running rate, and 20 s of cool-down becomes 400 ticks.
        MagnetModel.Params d = MagnetModel.Params.DEFAULT;
        return new MagnetModel.Params(
                fieldRampPerSecond / 20.0,
                Math.max(d.dumpPerTick(), fieldRampPerSecond / 20.0),
                heliumPerSector,
                magnetStandbyShare,
                2.0 * heliumPerSector,
                magnetCooldownSeconds * 20.0,
                d.warmingPerTick(),
                d.idleWarmingRate(),
                d.superconductingTemperature());
    }

    /** Vacuum model, pumping down at the configured speed toward the configured limit. */
    public static VacuumModel.Params vacuumParams() {
        VacuumModel.Params d = VacuumModel.Params.DEFAULT;
        // The log10 pressure range the pumps must cover: with the config's atmosphere of 5 and the
        // default limit of -3 that is 8 decades, and over 15 s = 300 ticks the slope is 8 / 300 ≈
        // 0.027 per tick. The max(1.0, …) keeps the divisor at one tick or more.
        double span = VacuumModel.ATMOSPHERE - vacuumLimit;
        // log10 pressure drop per tick that takes the chamber from atmosphere to the limit in pumpDownSeconds
        double slope = span / Math.max(1.0, pumpDownSeconds * 20.0);
        // The base pressure is capped at least one decade below the limit, e.g. no higher than -4
        // for a limit of -3, so pumping can reach the limit.
        return new VacuumModel.Params(
                Math.min(d.basePressure(), vacuumLimit - 1.0),
                vacuumLimit,
                slope,
                d.outgasPerTick(),
                d.pumpingSlope(),
                d.plasmaLoad());
    }

    /** Startup permissives, using the configured minimum field. */
    public static StartupSequence.Params startupParams() {
        // Only the minimum field and the breakdown deuterium come from the config; the grace
        // times, breakdown and loss ticks, minimum density and burn-exit temperature keep their
        // DEFAULT values.
        StartupSequence.Params d = StartupSequence.Params.DEFAULT;
        return new StartupSequence.Params(
                minimumField,
                d.vacuumGraceTicks(),
                d.heliumGraceTicks(),
                d.fieldGraceTicks(),
                d.breakdownTicks(),
                breakdownDeuterium,
                d.plasmaLossTicks(),
                d.minimumDensity(),
                d.burnExitTemperature());
    }
}
