/*
 * Declares the nuclear engine settings in a NeoForge config spec and copies their values into
 * static fields for the engines to read. define must run on the builder first, because it creates
 * the value handles that bake reads; bake before define meets null handles. Plain settings land in
 * public static fields. Thermal and antimatter settings are merged with each model's default
 * Params into new records, returned by thermal() and antimatter(). Until bake runs, every field
 * keeps its initializer, and each initializer equals the default that define registers.
 */
package org.solbenex.create_nuclearindustry.propulsion;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.solbenex.create_nuclearindustry.propulsion.physics.AntimatterRocketModel;
import org.solbenex.create_nuclearindustry.propulsion.physics.ThermalRocketModel;

/**
 * Config values of the two nuclear engines, baked into static fields and the models' parameters.
 */
public final class PropulsionConfig {

    /** Multiplies every engine's thrust. */
    public static double thrustScale = 1.0;

    /** Explosion power when a nozzle fails. */
    public static float thermalFailurePower = 5.0f;

    /** Contamination an antimatter jet leaves where it lands, per ng annihilated. */
    public static double activationPerNg = 0.04;

    /** Ticks from losing the field to the annihilation of what the chamber holds. */
    public static int quenchTicks = 60;

    /** Antimatter an antimatter engine's chamber holds, ng. */
    public static double chamberCapacity = 16.0;

    /**
     * These start at the models' defaults so callers get valid parameters before the first bake.
     * Each bake replaces the record rather than changing it.
     */
    private static ThermalRocketModel.Params thermal = ThermalRocketModel.Params.DEFAULT;
    private static AntimatterRocketModel.Params antimatter = AntimatterRocketModel.Params.DEFAULT;

    /**
     * This and the handles below are set only by define and stay null until it runs.
     */
    private static ModConfigSpec.DoubleValue THRUST_SCALE;

    private static ModConfigSpec.IntValue FLOW;

    private static ModConfigSpec.DoubleValue THRUST_PER_MB;

    private static ModConfigSpec.DoubleValue NOZZLE_LIMIT;

    private static ModConfigSpec.DoubleValue LEAK;

    private static ModConfigSpec.DoubleValue FAILURE_POWER;

    private static ModConfigSpec.DoubleValue MAX_FEED;

    private static ModConfigSpec.DoubleValue THRUST_PER_NG;

    private static ModConfigSpec.IntValue COIL_FE;

    private static ModConfigSpec.DoubleValue FE_PER_NG;

    private static ModConfigSpec.DoubleValue COIL_LIMIT;

    private static ModConfigSpec.DoubleValue GAMMA;

    private static ModConfigSpec.DoubleValue ACTIVATION;

    private static ModConfigSpec.IntValue QUENCH;

    private static ModConfigSpec.DoubleValue CHAMBER;

    private PropulsionConfig() {}

    /**
     * Each entry gets a dotted path, a comment, a default and an inclusive range. Thermal and
     * antimatter defaults are read from the models' DEFAULT Params, so the config defaults equal
     * the model defaults.
     */
    public static void define(ModConfigSpec.Builder b) {
        ThermalRocketModel.Params t = ThermalRocketModel.Params.DEFAULT;
        AntimatterRocketModel.Params a = AntimatterRocketModel.Params.DEFAULT;

        THRUST_SCALE = b.comment("Multiplies the thrust of every nuclear engine.")
                .defineInRange("aeronautics.engines.thrustScale", 1.0, 0.0, 1000.0);

        // An integer range of 1 to 1000 means a segment can never be set to pass zero propellant.
        FLOW = b.comment("Propellant each heat exchanger segment of a nuclear thermal engine passes"
                        + " at full throttle, mB per tick.")
                .defineInRange("aeronautics.engines.thermal.flowPerSegment", t.flowPerSegment(), 1, 1000);

        THRUST_PER_MB = b.comment("Thrust of a nuclear thermal engine per mB/tick of hydrogen; water"
                        + " gives a third of it.")
                .defineInRange("aeronautics.engines.thermal.thrustPerMb", t.thrustPerMb(), 0.0, 1e7);

        NOZZLE_LIMIT = b.comment("Nozzle temperature, °C, above which a nuclear thermal engine's nozzle"
                        + " wears; worn through, it blows up.")
                .defineInRange("aeronautics.engines.thermal.nozzleLimit", t.nozzleLimit(), 100.0, 100_000.0);

        LEAK = b.comment("Contamination a nuclear thermal engine's exhaust carries per mB of propellant,"
                        + " new nozzle (five times worn out).")
                .defineInRange("aeronautics.engines.thermal.leakPerMb", t.leakPerMb(), 0.0, 1.0);

        // This is kept as a double in the spec, but bake narrows it to float for
        // thermalFailurePower.
        FAILURE_POWER = b.comment("Explosion power of a nuclear thermal engine whose nozzle fails.")
                .defineInRange("aeronautics.engines.thermal.failurePower", 5.0, 0.0, 50.0);

        // The lower bound of 1e-6 instead of zero keeps maxFeed above zero.
        MAX_FEED = b.comment("Antimatter an antimatter engine annihilates at full throttle, ng per tick.")
                .defineInRange("aeronautics.engines.antimatter.maxFeed", a.maxFeed(), 1e-6, 100.0);

        THRUST_PER_NG = b.comment("Thrust of an antimatter engine per ng/tick, before the coils' efficiency.")
                .defineInRange("aeronautics.engines.antimatter.thrustPerNg", a.thrustPerNg(), 0.0, 1e12);

        COIL_FE = b.comment("Forge Energy each magnetic coil needs a tick to hold the field.")
                .defineInRange("aeronautics.engines.antimatter.coilFe", a.coilFe(), 0, 1_000_000);

        FE_PER_NG = b.comment("Forge Energy each nanogram fed needs on top of the coils'.")
                .defineInRange("aeronautics.engines.antimatter.fePerNg", a.fePerNg(), 0.0, 1e9);

        COIL_LIMIT = b.comment("Coil temperature, °C, above which an antimatter engine's coils wear;"
                        + " worn through, the field fails.")
                .defineInRange("aeronautics.engines.antimatter.coilLimit", a.coilLimit(), 100.0, 100_000.0);

        GAMMA = b.comment("Gamma dose behind an antimatter engine's nozzle, at one block, per ng/tick"
                        + " its coils miss.")
                .defineInRange("aeronautics.engines.antimatter.gammaPerNg", a.gammaPerNg(), 0.0, 1e9);

        // Activation, quench time and chamber size use literal defaults that match the static
        // field initializers above.
        ACTIVATION = b.comment("Contamination an antimatter jet leaves where it lands, per ng annihilated.")
                .defineInRange("aeronautics.engines.antimatter.activationPerNg", 0.04, 0.0, 100.0);

        QUENCH = b.comment("Ticks from an antimatter engine losing its field to the annihilation of"
                        + " what its chamber holds.")
                .defineInRange("aeronautics.engines.antimatter.quenchTicks", 60, 1, 1200);

        CHAMBER = b.comment("Antimatter an antimatter engine's chamber holds, ng.")
                .defineInRange("aeronautics.engines.antimatter.chamberCapacity", 16.0, 0.01, 1e6);
    }

    /**
     * Copies every handle's current value into the statics and the two Params records. The statics
     * are copies, so they reflect a config change only after bake runs again.
     */
    public static void bake() {
        ThermalRocketModel.Params t = ThermalRocketModel.Params.DEFAULT;
        AntimatterRocketModel.Params a = AntimatterRocketModel.Params.DEFAULT;

        thrustScale = THRUST_SCALE.get();
        // Narrowed to float, so a value such as 5.1 becomes the nearest float.
        thermalFailurePower = FAILURE_POWER.get().floatValue();
        activationPerNg = ACTIVATION.get();
        quenchTicks = QUENCH.get();
        chamberCapacity = CHAMBER.get();

        // Parameters the config does not expose stay at the model's defaults.
        thermal = new ThermalRocketModel.Params(FLOW.get(), THRUST_PER_MB.get(), t.primaryTemperature(),
                t.primaryPerMb(), t.chamberDrop(), t.nozzleRise(), NOZZLE_LIMIT.get(), t.nozzleResponse(),
                t.wearPerTick(), LEAK.get());
        // Arguments follow the record's constructor order, mixing config values with defaults:
        // maxFeed, thrustPerNg, coilFe, fePerNg, coilRise, coilLimit, coilResponse, wearPerTick,
        // gammaPerNg. A change to the record's components must be mirrored here.
        antimatter = new AntimatterRocketModel.Params(MAX_FEED.get(), THRUST_PER_NG.get(), COIL_FE.get(),
                FE_PER_NG.get(), a.coilRise(), COIL_LIMIT.get(), a.coilResponse(), a.wearPerTick(),
                GAMMA.get());
    }

    /**
     * Returns the record from the last bake, or DEFAULT if bake has not run; antimatter() works
     * the same way.
     */
    public static ThermalRocketModel.Params thermal() {
        return thermal;
    }

    public static AntimatterRocketModel.Params antimatter() {
        return antimatter;
    }
}
