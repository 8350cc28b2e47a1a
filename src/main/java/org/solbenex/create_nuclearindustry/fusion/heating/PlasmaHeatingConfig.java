/*
 * Holds the heating drives' tuning values as plain static fields that the game code reads
 * directly. define adds the entries to the spec under plasmaHeating.*. bake then copies the loaded
 * values into the fields and clamps each minimum speed below its rated speed. define must run
 * before bake, because the spec handles stay null until then. neutralBeam and radioFrequency build
 * a fresh HeatingDrive.Params from the baked fields on every call, so a later bake takes effect on
 * the next call.
 */
package org.solbenex.create_nuclearindustry.fusion.heating;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The plasma heating drives' tuning knobs, under {@code plasmaHeating.*}. {@link #define} builds the
 * spec entries and {@link #bake} copies their values into the public fields. Each drive's response
 * curve on its shaft speed is handed out as {@link HeatingDrive.Params}.
 */
public final class PlasmaHeatingConfig {

    private PlasmaHeatingConfig() {}

    /**
     * Each entry keeps its spec handle so that bake can read it later; a value outside its range
     * is handled by the spec rather than by this code.
     */
    public static void define(ModConfigSpec.Builder builder) {
        NBI_POWER = builder
                .comment("Heating power one Neutral Beam Injector gives the plasma at its rated speed, in MW.")
                .defineInRange("plasmaHeating.neutralBeam.ratedPower", 20.0, 0.0, 1000.0);
        NBI_RATED_SPEED = builder
                .comment("Shaft speed at which a Neutral Beam Injector reaches its rated power, in RPM.")
                .defineInRange("plasmaHeating.neutralBeam.ratedSpeed", 128.0, 1.0, 256.0);
        NBI_MIN_SPEED = builder.comment(
                "Shaft speed below which a Neutral Beam Injector gives nothing, in RPM. From here its power rises",
                "linearly to the rated power. Must be below the rated speed.")
                .defineInRange("plasmaHeating.neutralBeam.minSpeed", 32.0, 0.0, 255.0);
        // Worked from the defaults: 32768 SU/RPM divided by 20 MW is about 1638 SU/RPM per
        // megawatt, which is the figure the comment rounds to 1600.
        NBI_STRESS = builder.comment("Stress impact of a Neutral Beam Injector, in SU per RPM. The default makes a megawatt of beam cost",
                "about 1600 SU/RPM, roughly two and a half times what the plasma turbine gets back from a megawatt",
                "of fusion power: a tokamak needs a gain above about 3 to make net energy.")
                .defineInRange("plasmaHeating.neutralBeam.stress", 32768.0, 0.0, 1_000_000.0);
        // At the default 20 MW of beam, 0.02 mB per MW comes to 0.4 mB of deuterium per tick.
        NBI_DEUTERIUM = builder.comment(
                "Deuterium the beams take from the tokamak's tank, in mB per tick per MW of beam power. Without it",
                "the beams lose power in proportion.")
                .defineInRange("plasmaHeating.neutralBeam.deuteriumPerMw", 0.02, 0.0, 10.0);

        RF_POWER = builder.comment("Heating power one Radio-Frequency Antenna sends into the plasma at its rated speed, in MW. A plasma",
                "below about 15% of its density limit absorbs none of it, and all of it above about 35%.")
                .defineInRange("plasmaHeating.radioFrequency.ratedPower", 12.0, 0.0, 1000.0);
        RF_RATED_SPEED = builder.comment("Shaft speed at which a Radio-Frequency Antenna reaches its rated power, in RPM.")
                .defineInRange("plasmaHeating.radioFrequency.ratedSpeed", 64.0, 1.0, 256.0);
        RF_MIN_SPEED = builder.comment("Shaft speed below which a Radio-Frequency Antenna gives nothing, in RPM. Must be below the rated speed.")
                .defineInRange("plasmaHeating.radioFrequency.minSpeed", 16.0, 0.0, 255.0);
        RF_STRESS = builder.comment("Stress impact of a Radio-Frequency Antenna, in SU per RPM.")
                .defineInRange("plasmaHeating.radioFrequency.stress", 13312.0, 0.0, 1_000_000.0);
        VIEWPORT_LIGHT = builder.comment("Whether Tokamak Viewports give off light while the plasma is lit. Off, they stay dark windows.")
                .define("plasmaHeating.viewportLight", true);
    }

    /**
     * Null until define runs, so bake depends on define having been called first.
     */
    private static ModConfigSpec.DoubleValue NBI_POWER, NBI_RATED_SPEED, NBI_MIN_SPEED,
            NBI_STRESS, NBI_DEUTERIUM, RF_POWER, RF_RATED_SPEED, RF_MIN_SPEED, RF_STRESS;
    private static ModConfigSpec.BooleanValue VIEWPORT_LIGHT;

    /**
     * These defaults match the spec defaults, so code that reads the fields before bake runs still
     * sees sensible values.
     */
    public static double neutralBeamPower = 20.0;
    public static double neutralBeamRatedSpeed = 128.0;
    public static double neutralBeamMinSpeed = 32.0;

    public static double neutralBeamStress = 32768.0;

    public static double neutralBeamDeuteriumPerMw = 0.02;
    public static double radioFrequencyPower = 12.0;
    public static double radioFrequencyRatedSpeed = 64.0;
    public static double radioFrequencyMinSpeed = 16.0;
    public static double radioFrequencyStress = 13312.0;

    /** Whether viewports give off light while the plasma is lit. */
    public static boolean viewportLight = true;

    /**
     * Copies each spec value into its field; the two minimum speeds are capped at rated speed
     * minus 1. For example, a minimum of 200 with a rated speed of 128 bakes to 127.
     */
    public static void bake() {
        neutralBeamPower = NBI_POWER.get();
        neutralBeamRatedSpeed = NBI_RATED_SPEED.get();
        // The minimum speed is kept below the rated speed.
        neutralBeamMinSpeed = Math.min(NBI_MIN_SPEED.get(), neutralBeamRatedSpeed - 1.0);
        neutralBeamStress = NBI_STRESS.get();
        neutralBeamDeuteriumPerMw = NBI_DEUTERIUM.get();
        radioFrequencyPower = RF_POWER.get();
        radioFrequencyRatedSpeed = RF_RATED_SPEED.get();
        // Same cap for the antenna: with a rated speed of 64, any minimum above 63 becomes 63.
        radioFrequencyMinSpeed = Math.min(RF_MIN_SPEED.get(), radioFrequencyRatedSpeed - 1.0);
        radioFrequencyStress = RF_STRESS.get();
        viewportLight = VIEWPORT_LIGHT.get();
    }

    /** The response curve of one Neutral Beam Injector. */
    public static HeatingDrive.Params neutralBeam() {
        // Floors the minimum speed at zero before it goes into the curve.
        return new HeatingDrive.Params(neutralBeamPower, neutralBeamRatedSpeed,
                Math.max(0.0, neutralBeamMinSpeed));
    }

    /** The response curve of one Radio-Frequency Antenna. */
    public static HeatingDrive.Params radioFrequency() {
        return new HeatingDrive.Params(radioFrequencyPower, radioFrequencyRatedSpeed,
                Math.max(0.0, radioFrequencyMinSpeed));
    }
}
