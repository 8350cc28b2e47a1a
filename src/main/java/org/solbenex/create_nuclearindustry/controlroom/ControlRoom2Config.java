/*
 * Holds the control room settings in two layers: ModConfigSpec handles that define declares, and
 * plain static fields that the rest of the code reads, which bake fills from the handles. define
 * has to run before bake, because the handles stay null until define assigns them. The tuning
 * methods turn the baked fields into PidController.Tuning values, and tuningFor picks one of the
 * three by module function. A change to the config reaches the controllers only after bake has run
 * again and a tuning is fetched anew.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.PidController;

/**
 * Control room settings: the chart recorder, the annunciator panel and the automatic controller
 * modules. {@link #define} declares them, {@link #bake} copies the loaded values into the public fields.
 */
public final class ControlRoom2Config {
    private ControlRoom2Config() {}

    /**
     * Each field starts at the same default as its spec entry in define, so code that reads a
     * field before the first bake sees the configured default.
     */
    public static int chartSamplesPerPaper = 240;
    public static int annunciatorInterval = 10;
    public static int pidInterval = 20;
    public static double pidGain = 1.5;
    public static double pidIntegral = 0.05;
    public static double pidDerivative = 0.0;
    public static double pidDeadband = 0.01;
    public static double pidRateLimit = 0.05;
    public static double pressureGain = 3.0;
    public static double pressureIntegral = 0.3;
    public static double pressureDeadband = 0.004;
    public static double fusionGain = 2.0;
    public static double fusionIntegral = 0.3;
    public static double fusionDeadband = 0.005;
    public static double fusionRateLimit = 0.1;

    /**
     * These handles are null until define assigns them, so calling bake first throws a
     * NullPointerException on the first get.
     */
    private static ModConfigSpec.IntValue CHART_SAMPLES_PER_PAPER;
    private static ModConfigSpec.IntValue ANNUNCIATOR_INTERVAL;
    private static ModConfigSpec.IntValue PID_INTERVAL;
    private static ModConfigSpec.DoubleValue PID_GAIN;
    private static ModConfigSpec.DoubleValue PID_INTEGRAL;
    private static ModConfigSpec.DoubleValue PID_DERIVATIVE;
    private static ModConfigSpec.DoubleValue PID_DEADBAND;
    private static ModConfigSpec.DoubleValue PID_RATE_LIMIT;
    private static ModConfigSpec.DoubleValue PRESSURE_GAIN;
    private static ModConfigSpec.DoubleValue PRESSURE_INTEGRAL;
    private static ModConfigSpec.DoubleValue PRESSURE_DEADBAND;
    private static ModConfigSpec.DoubleValue FUSION_GAIN;
    private static ModConfigSpec.DoubleValue FUSION_INTEGRAL;
    private static ModConfigSpec.DoubleValue FUSION_DEADBAND;
    private static ModConfigSpec.DoubleValue FUSION_RATE_LIMIT;

    /**
     * Every entry is declared with defineInRange (key, default, minimum, maximum), and the bounds
     * are what the config system checks stored values against. The keys share the controlRoom
     * prefix, with the controller tunings under controlRoom.pid and the pressure and fusion sets
     * nested one level deeper.
     */
    public static void define(ModConfigSpec.Builder builder) {
        CHART_SAMPLES_PER_PAPER = builder
                .comment("Samples a Chart Recorder draws on one sheet of paper (240 fill the whole chart).")
                .defineInRange("controlRoom.chartSamplesPerPaper", 240, 1, 100_000);
        ANNUNCIATOR_INTERVAL = builder
                .comment("Ticks between two checks of an Annunciator Panel's windows.")
                .defineInRange("controlRoom.annunciatorInterval", 10, 1, 200);
        PID_INTERVAL = builder
                .comment("Ticks between two steps of an automatic rod controller module.")
                .defineInRange("controlRoom.pid.interval", 20, 1, 1200);
        // By this description, gain 1.5 and an error of 0.1 of full scale (400 °C of temperature)
        // ask for 0.15 of rod insertion from the proportional term.
        PID_GAIN = builder
                .comment("Proportional gain: rod insertion per unit of error, the error being a fraction of full scale", "(the reactor's rated power, 4000 °C of temperature).")
                .defineInRange("controlRoom.pid.gain", 1.5, 0.0, 100.0);
        PID_INTEGRAL = builder
                .comment("Integral gain: rod insertion per unit of error per second.")
                .defineInRange("controlRoom.pid.integral", 0.05, 0.0, 10.0);
        PID_DERIVATIVE = builder
                .comment("Derivative gain: rod insertion per unit of change of the measurement per second.")
                .defineInRange("controlRoom.pid.derivative", 0.0, 0.0, 100.0);
        // The default 0.01 of the 4000 °C scale is a 40 °C band, and the maximum 0.5 is 2000 °C.
        PID_DEADBAND = builder
                .comment("Error, as a fraction of full scale, inside which the controller leaves the rods alone.")
                .defineInRange("controlRoom.pid.deadband", 0.01, 0.0, 0.5);
        // With the default 0.05 per second, going from no insertion to full insertion takes at
        // least 20 seconds.
        PID_RATE_LIMIT = builder
                .comment("Largest change of the rod target per second, as a fraction of full insertion (0 for no limit).")
                .defineInRange("controlRoom.pid.rateLimit", 0.05, 0.0, 1.0);
        PRESSURE_GAIN = builder
                .comment("Automatic pressure controller, proportional gain: heater and spray demand per unit of error, the", "error being a fraction of 250 bar. The controller's output runs from full heaters to full spray.")
                .defineInRange("controlRoom.pid.pressure.gain", 3.0, 0.0, 100.0);
        PRESSURE_INTEGRAL = builder
                .comment("Automatic pressure controller, integral gain: demand per unit of error per second.")
                .defineInRange("controlRoom.pid.pressure.integral", 0.3, 0.0, 10.0);
        // The maximum 0.5 of 250 bar allows a band of up to 125 bar.
        PRESSURE_DEADBAND = builder
                .comment("Error, as a fraction of 250 bar, inside which the pressure controller holds its demand (0.004 is 1 bar).")
                .defineInRange("controlRoom.pid.pressure.deadband", 0.004, 0.0, 0.5);
        FUSION_GAIN = builder
                .comment("Automatic fusion power controller, proportional gain: demand per unit of error, the error being a", "fraction of 1000 MW. The lower half of the demand sets the tokamak's fuelling, the upper half its heating.")
                .defineInRange("controlRoom.pid.fusion.gain", 2.0, 0.0, 100.0);
        FUSION_INTEGRAL = builder
                .comment("Automatic fusion power controller, integral gain: demand per unit of error per second.")
                .defineInRange("controlRoom.pid.fusion.integral", 0.3, 0.0, 10.0);
        // The maximum 0.5 of 1000 MW allows a band of up to 500 MW.
        FUSION_DEADBAND = builder
                .comment("Error, as a fraction of 1000 MW, inside which the fusion power controller holds its demand (0.005 is 5 MW).")
                .defineInRange("controlRoom.pid.fusion.deadband", 0.005, 0.0, 0.5);
        FUSION_RATE_LIMIT = builder
                .comment("Largest change of the fusion power controller's demand per second (0 for no limit).")
                .defineInRange("controlRoom.pid.fusion.rateLimit", 0.1, 0.0, 1.0);
    }

    /**
     * Copies each spec value into its public field, unboxing the Integer and Double results. It
     * needs to run again whenever the config is reloaded, or the fields keep the old numbers.
     */
    public static void bake() {
        chartSamplesPerPaper = CHART_SAMPLES_PER_PAPER.get();
        annunciatorInterval = ANNUNCIATOR_INTERVAL.get();
        pidInterval = PID_INTERVAL.get();
        pidGain = PID_GAIN.get();
        pidIntegral = PID_INTEGRAL.get();
        pidDerivative = PID_DERIVATIVE.get();
        pidDeadband = PID_DEADBAND.get();
        pidRateLimit = PID_RATE_LIMIT.get();
        pressureGain = PRESSURE_GAIN.get();
        pressureIntegral = PRESSURE_INTEGRAL.get();
        pressureDeadband = PRESSURE_DEADBAND.get();
        fusionGain = FUSION_GAIN.get();
        fusionIntegral = FUSION_INTEGRAL.get();
        fusionDeadband = FUSION_DEADBAND.get();
        fusionRateLimit = FUSION_RATE_LIMIT.get();
    }

    /**
     * Builds a new Tuning from the current fields on every call, in the order gain, integral,
     * derivative, deadband, rate limit, so a caller that keeps the result does not see a later
     * bake.
     */
    public static PidController.Tuning pidTuning() {
        return new PidController.Tuning(pidGain, pidIntegral, pidDerivative, pidDeadband, pidRateLimit);
    }

    public static PidController.Tuning pressureTuning() {
        // Passes zero for the derivative and zero for the rate limit, which the settings'
        // descriptions define as no limit, so only the gain, integral and deadband come from the
        // config.
        return new PidController.Tuning(pressureGain, pressureIntegral, 0.0, pressureDeadband, 0.0);
    }

    public static PidController.Tuning fusionTuning() {
        // The derivative is fixed at zero, while the rate limit comes from the fusion setting.
        return new PidController.Tuning(fusionGain, fusionIntegral, 0.0, fusionDeadband, fusionRateLimit);
    }

    /**
     * Only AUTO_PRESSURE and AUTO_FUSION_POWER get their own tunings. Every other ModuleFunction,
     * including any constant added later, falls to the rod controller tuning.
     */
    public static PidController.Tuning tuningFor(ModuleFunction function) {
        return switch (function) {
            case AUTO_PRESSURE -> pressureTuning();
            case AUTO_FUSION_POWER -> fusionTuning();
            default -> pidTuning();
        };
    }
}
