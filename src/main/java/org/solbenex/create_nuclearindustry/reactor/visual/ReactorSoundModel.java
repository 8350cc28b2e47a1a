package org.solbenex.create_nuclearindustry.reactor.visual;

/**
 * The reactor's sound design as pure functions: which ambient loop plays,
 * how loud, how high — derived from the reactor's state (power fraction,
 * temperature, flow, speed).
 *
 * <p>Everything here is a function of plain numbers so it stays under unit
 * tests.
 */
public final class ReactorSoundModel {
    /** Power fraction counted as full output. */
    public static final double FULL_POWER_FRACTION = 0.95;
    /** Hysteresis floor: once at full power, the fraction must fall below
     * this to leave it. */
    public static final double FULL_POWER_RESET_FRACTION = 0.80;

    /** Cold-shutdown threshold — after a scram the klaxon keeps sounding
     * until the reactor has cooled below it. */
    public static final double COLD_SHUTDOWN_TEMPERATURE = 100.0;

    /** Per-port steam flow at which the steam-port hiss reaches full volume. */
    public static final double FULL_STEAM_FLOW = 80.0;

    /** RPM magnitude at which mechanical rigs (centrifuge / electrolyzer)
     * loops reach full volume and pitch. */
    public static final double FULL_RPM = 256.0;

    /** Fixed relief valve volume / pitch. */
    public static final float RELIEF_VOLUME = 1.0F;
    public static final float RELIEF_PITCH = 1.05F;

    private ReactorSoundModel() {
    }

    /** The power fraction of the rated capacity; 0 when there is no
     * positive rating. */
    public static double powerFraction(double powerMw, double ratedMw) {
        // Dividing by a zero or negative rating is never attempted; a NaN or infinite ratio from
        // huge inputs is clamped to 0 by clamp01, e.g. 50 MW of 100 MW rated gives 0.5.
        return ratedMw > 0 ? clamp01(powerMw / ratedMw) : 0.0;
    }

    // --- Steady hum --------------------------------------------------------

    public static boolean humWanted(boolean formed, double powerFraction) {
        // The 0.001 floor keeps the hum silent when power only rounds above zero, so an idle
        // formed reactor makes no sound.
        return formed && powerFraction >= 0.001;
    }

    /** Hum volume follows power: 0.3 at idle rising to 1.0 at rated power. */
    public static float humVolume(double powerFraction) {
        return (float) (0.3 + 0.7 * clamp01(powerFraction));
    }

    /** Hum pitch follows power: 0.7 at idle rising to 1.2 at rated power. */
    public static float humPitch(double powerFraction) {
        return (float) (0.7 + 0.5 * clamp01(powerFraction));
    }

    // --- Alarms ------------------------------------------------------------

    /** The klaxon runs after a scram, held until the reactor has cooled
     * below {@link #COLD_SHUTDOWN_TEMPERATURE}. */
    public static boolean klaxonWanted(boolean scrammed, double temperature) {
        // The klaxon ends at exactly 100.0, since the comparison is inclusive: 99.9 stops it,
        // 100.0 keeps it going.
        return scrammed && temperature >= COLD_SHUTDOWN_TEMPERATURE;
    }

    /** The temperature alarm runs while formed and above the warning value. */
    public static boolean alarmWanted(boolean formed, double temperature, double warning) {
        // Strictly above the warning value, so sitting exactly at the warning temperature raises
        // no alarm.
        return formed && temperature > warning;
    }

    /**
     * Alarm danger progress: 0 at the warning temperature, 1 at the
     * meltdown temperature. Drives how urgent the tone is —
     * louder and slightly higher pitched toward meltdown.
     */
    public static double danger(double temperature, double warning, double meltdown) {
        // The divisor is held at least 1 so a meltdown value at or below the warning never divides
        // by zero or flips sign; warning 500, meltdown 1000, temperature 750 gives 0.5.
        return clamp01((temperature - warning) / Math.max(1.0, meltdown - warning));
    }

    /** Alarm volume: 0.6 at warning, 1.0 at meltdown. */
    public static float alarmVolume(double temperature, double warning, double meltdown) {
        // At danger 0.5 the volume is 0.6 + 0.2 = 0.8.
        return (float) (0.6 + 0.4 * danger(temperature, warning, meltdown));
    }

    /** Alarm pitch: 1.0 at warning, 1.15 at meltdown. */
    public static float alarmPitch(double temperature, double warning, double meltdown) {
        return (float) (1.0 + 0.15 * danger(temperature, warning, meltdown));
    }

    // --- Steam ports -------------------------------------------------------

    /** Per-port steam flow fraction of {@link #FULL_STEAM_FLOW}. */
    public static double flowFraction(double flowPerPort) {
        // The fraction is clamped, so flows above 80 sound the same as 80, and negative flow reads
        // as 0.
        return clamp01(flowPerPort / FULL_STEAM_FLOW);
    }

    public static boolean flowWanted(double flowPerPort) {
        // Flows of 0.5 or less count as no flow, so a trickle does not start the hiss loop.
        return flowPerPort > 0.5;
    }

    /** Hiss volume follows exhaust flow: 0.2 idle .. 0.7 at full flow. */
    public static float hissVolume(double flowPerPort) {
        // A flow of 40 is half of full flow, giving 0.2 + 0.25 = 0.45.
        return (float) (0.2 + 0.5 * flowFraction(flowPerPort));
    }

    /** Hiss pitch follows exhaust flow: 0.85 .. 1.15. */
    public static float hissPitch(double flowPerPort) {
        return (float) (0.85 + 0.3 * flowFraction(flowPerPort));
    }

    /** Water-loop bubbling tracks the same flow as the steam hiss. */
    public static float bubblingVolume(double flowPerPort) {
        return (float) (0.25 + 0.45 * flowFraction(flowPerPort));
    }

    public static float bubblingPitch(double flowPerPort) {
        return (float) (0.9 + 0.2 * flowFraction(flowPerPort));
    }

    // --- Mechanical rigs (centrifuge / electrolyzer) ----------------------

    public static double rpmFraction(double rpm) {
        // The absolute value lets reverse rotation sound like forward rotation; 128 RPM either way
        // gives 0.5.
        return clamp01(Math.abs(rpm) / FULL_RPM);
    }

    /** Centrifuge spin tone: pitch climbs with RPM (0.6 idle .. 1.8). */
    public static float centrifugePitch(double rpm) {
        // At 128 RPM the pitch is 0.6 + 0.6 = 1.2.
        return (float) (0.6 + 1.2 * rpmFraction(rpm));
    }

    /** Centrifuge spin volume: 0.35 idle .. 0.75 at full speed. */
    public static float centrifugeVolume(double rpm) {
        return (float) (0.35 + 0.4 * rpmFraction(rpm));
    }

    /** Electrolyzer volume: 0.3 .. 0.8. */
    public static float electrolyzerVolume(double rpm) {
        return (float) (0.3 + 0.5 * rpmFraction(rpm));
    }

    public static float electrolyzerPitch(double rpm) {
        return (float) (0.9 + 0.2 * rpmFraction(rpm));
    }

    // --- Melter ------------------------------------------------------------

    /** Melter volume, louder when superheated. */
    public static float melterVolume(boolean superheated) {
        return superheated ? 0.9F : 0.65F;
    }

    public static float melterPitch(boolean superheated) {
        return superheated ? 1.15F : 0.95F;
    }

    // --- RTG ---------------------------------------------------------------

    /** RTG hum volume by charge fraction: 0.1 empty .. 0.35 full. */
    public static float rtgVolume(double charge) {
        // The charge is clamped to 0..1, so a NaN charge sounds as empty.
        return (float) (0.1 + 0.25 * clamp01(charge));
    }

    /** RTG pitch by charge: 0.9 .. 1.0. */
    public static float rtgPitch(double charge) {
        return (float) (0.9 + 0.1 * clamp01(charge));
    }

    private static double clamp01(double value) {
        // Non-finite input maps to 0 rather than 1, so NaN or infinity always reads as idle, never
        // as full.
        return Double.isFinite(value) ? Math.max(0.0, Math.min(1.0, value)) : 0.0;
    }
}
