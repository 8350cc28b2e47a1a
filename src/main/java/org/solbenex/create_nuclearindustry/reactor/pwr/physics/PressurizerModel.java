package org.solbenex.create_nuclearindustry.reactor.pwr.physics;

/**
 * The pressurizer: a vessel holding a saturated steam bubble whose
 * temperature sets the loop pressure through the saturation table.
 * Three levers act on it:
 *
 * <ul>
 *   <li>the <b>heaters</b> raise the bubble temperature;</li>
 *   <li>the <b>spray</b> cools the bubble toward the cold-leg temperature;</li>
 *   <li>the <b>relief</b> vents the bubble with hysteresis and always cools
 *       it. On closing it may stick open, and then stays open until the
 *       block valve isolates it.</li>
 * </ul>
 *
 * <p>The level follows the level demand; a demand above {@code 1} means the
 * plant has gone solid and adds a pressure proportional to the excess.
 */
public final class PressurizerModel {

    public static final double MAX_PRESSURE = 400.0;

    private double bubbleTemperature;
    private double level;
    /** Extra pressure from fill demand running past a full vessel. */
    private double solidPressure;

    /** Latch of the automatic heater bank. */
    private boolean autoHeatersOn;
    /** Heaters running this tick, rounded up from the delivered power. */
    private int heatersRunning;
    /** Heater power actually delivered this tick. */
    private double heaterPower;
    private boolean spraying;
    private boolean reliefOpen;
    /**
     * The relief valve failed to close and stays open. Cleared only while
     * the relief is isolated.
     */
    private boolean reliefStuck;

    /** Setpoint, bands, rates and limits of the pressurizer. */
    public record Params(double setpoint, double heaterBand, double sprayBand,
                         double heaterRate, double sprayRate, double heatLoss,
                         double surgeGain, double solidStiffness,
                         double reliefOpen, double reliefClose,
                         double reliefCooling, double minHeaterLevel) {}

    /**
     * Live plant facts for one tick.
     *
     * @param levelDemand    demanded liquid level; above {@code 1} the plant
     *                       has gone solid
     * @param autoHeaters    heaters switched by the automatic controller
     * @param manualHeaters  heaters that run regardless of the controller
     * @param sprayAvailable whether the spray can run
     * @param hotLeg         primary hot-leg temperature, the heat-loss sink
     * @param coldLeg        primary cold-leg temperature, the spray sink
     * @param reliefIsolated the relief block valve is shut
     * @param stickRoll      random roll compared against {@code stickChance}
     * @param stickChance    chance that the relief sticks open when closing
     * @param demand         operator demand; when {@link Demand#controlled()}
     *                       it overrides the automatic heaters and spray
     */
    public record Inputs(double levelDemand, int autoHeaters, int manualHeaters,
                         boolean sprayAvailable, double hotLeg, double coldLeg,
                         boolean reliefIsolated,
                         double stickRoll, double stickChance,
                         Demand demand) {

        /** Constructor with fully automatic controllers. */
        public Inputs(double levelDemand, int autoHeaters, int manualHeaters,
                      boolean sprayAvailable, double hotLeg, double coldLeg,
                      boolean reliefIsolated, double stickRoll, double stickChance) {
            this(levelDemand, autoHeaters, manualHeaters, sprayAvailable, hotLeg,
                    coldLeg, reliefIsolated, stickRoll, stickChance, Demand.NONE);
        }
    }

    /**
     * The operator's heater and spray demand.
     *
     * <p>When {@link #controlled} is set, {@code heaters} replaces the
     * automatic heater share and no automatic spray is added; when clear,
     * the automatic pressure controllers run, with {@code spray} still
     * applied. Both shares are clamped to [0, 1]. The relief valve stays
     * automatic in either mode.
     */
    public record Demand(boolean controlled, double heaters, double spray) {
        public static final Demand NONE = new Demand(false, 0.0, 0.0);

        public Demand {
            heaters = clamp(heaters, 0.0, 1.0);
            spray = clamp(spray, 0.0, 1.0);
        }
    }

    /** A vessel already sitting on its setpoint with the given level. */
    public static PressurizerModel atSetpoint(double setpoint, double levelDemand) {
        PressurizerModel model = new PressurizerModel();
        // Bubble starts at the saturation temperature of the setpoint, so pressure() equals the
        // setpoint.
        model.bubbleTemperature = SaturationTable.temperature(setpoint);
        model.level = clamp(levelDemand, 0.0, 1.0);
        return model;
    }

    /**
     * The level demand: inventory outside the core relative to the vessel
     * capacity, plus thermal expansion against the reference temperature,
     * plus the vapor volume relative to the capacity.
     *
     * @param vaporVolume vapor volume added to the level
     */
    public static double levelDemand(double inventory, double coreVolume,
            double coldTotal, double avgTempC, double cold, double alpha,
            double vaporVolume) {
        // At least 1 so an empty cold total never divides by zero.
        double coldVol = Math.max(1.0, coldTotal);
        return (inventory - coreVolume) / coldVol
                + alpha * (avgTempC - cold)
                + Math.max(0, vaporVolume) / coldVol;
    }

    /**
     * Advance one tick: level surge, heaters, heat loss, spray, then the
     * relief valve with hysteresis.
     *
     * @return true when the relief is open and not isolated this tick
     */
    public boolean tick(Inputs in, Params p) {
        // 1. Surge or drain moves the level; a demand over 1 goes solid.
        double newLevel = clamp(in.levelDemand(), 0.0, 1.0);
        // Moving the level also moves the bubble temperature: an insurge compresses and heats it,
        // an outsurge cools it.
        bubbleTemperature += p.surgeGain() * (newLevel - level);
        level = newLevel;
        // Only demand above 1 adds pressure; e.g. demand 1.1 with stiffness 50 gives 5 bar.
        solidPressure = Math.max(0.0, in.levelDemand() - 1.0) * p.solidStiffness();

        // 2. Controllers look at the pressure before their own action.
        double pressure = pressure();

        // 3. Effectors. A controlled demand owns the heater share outright
        //    and clears the automatic latch.
        Demand demand = in.demand() == null ? Demand.NONE : in.demand();
        // Share of the automatic heater bank to run, between 0 and 1.
        double autoShare;
        // Operator spray applies in both modes; the automatic branch can only raise it to 1.
        double sprayShare = demand.spray();
        if (demand.controlled()) {
            autoHeatersOn = false;
            autoShare = demand.heaters();
        } else {
            // Latch with hysteresis: on below setpoint minus band, off above setpoint, unchanged
            // in between.
            if (pressure < p.setpoint() - p.heaterBand()) autoHeatersOn = true;
            else if (pressure > p.setpoint()) autoHeatersOn = false;
            autoShare = autoHeatersOn ? 1.0 : 0.0;
            if (pressure > p.setpoint() + p.sprayBand()) sprayShare = 1.0;
        }
        double delivered = Math.max(0, in.manualHeaters())
                + autoShare * Math.max(0, in.autoHeaters());
        // Heaters deliver nothing below the minimum level.
        heaterPower = level >= p.minHeaterLevel() ? delivered : 0;
        // The small epsilon keeps floating error from rounding, say, 3.0000000001 up to 4 heaters.
        heatersRunning = (int) Math.ceil(heaterPower - 1e-9);
        bubbleTemperature += p.heaterRate() * heaterPower;
        // Heat loss pulls the bubble toward the hot leg, and can warm it when the hot leg is
        // hotter.
        bubbleTemperature -= p.heatLoss() * (bubbleTemperature - in.hotLeg());
        spraying = in.sprayAvailable() && sprayShare > 0;
        if (spraying) {
            // Spray only cools; the max keeps a cold leg hotter than the bubble from heating it.
            bubbleTemperature -= p.sprayRate() * sprayShare
                    * Math.max(0.0, bubbleTemperature - in.coldLeg());
        }

        // The relief acts on the pressure after this tick's heaters and spray, unlike the
        // controllers above.
        pressure = pressure();                         // re-read post-heater/spray

        // 4. Relief with hysteresis.
        boolean vented = false;
        // An isolated relief clears the stuck flag, the only way it is cleared.
        if (in.reliefIsolated()) {
            reliefStuck = false;
        } else if (!reliefOpen) {
            // Opens at or above reliefOpen and stays open until pressure falls to reliefClose,
            // giving hysteresis.
            if (pressure >= p.reliefOpen()) reliefOpen = true;
        } else if (pressure <= p.reliefClose() && !reliefStuck) {
            // On closing the valve may stick open instead.
            if (in.stickRoll() < in.stickChance()) reliefStuck = true;
            else reliefOpen = false;
        }
        // A stuck valve keeps venting every tick until isolated.
        if (reliefOpen && !in.reliefIsolated()) {
            bubbleTemperature -= p.reliefCooling();
            // Venting also halves any solid overpressure.
            solidPressure *= 0.5;
            vented = true;
        }
        // Closed after the venting check so an isolated valve neither vents nor carries open into
        // the next tick.
        if (in.reliefIsolated()) reliefOpen = false;
        // Keeps the bubble inside the table range so the saturation lookups are not clamped
        // silently elsewhere.
        bubbleTemperature = clamp(bubbleTemperature,
                SaturationTable.MIN_TEMPERATURE, SaturationTable.MAX_TEMPERATURE);
        return vented;
    }

    /** Loop pressure: saturation pressure of the bubble plus solid pressure, capped. */
    public double pressure() {
        return Math.min(MAX_PRESSURE,
                SaturationTable.pressure(bubbleTemperature) + solidPressure);
    }

    public double bubbleTemperature() { return bubbleTemperature; }

    public double level() { return level; }

    public boolean solid() { return solidPressure > 0; }

    /** Heaters running this tick: the delivered power rounded up. */
    public int heatersRunning() { return heatersRunning; }

    /** Heater power actually delivered this tick; zero below the minimum level. */
    public double heaterPower() { return heaterPower; }

    public boolean spraying() { return spraying; }

    public boolean reliefOpen() { return reliefOpen; }

    /** The relief valve stuck open when it should have closed. */
    public boolean reliefStuck() { return reliefStuck; }

    public boolean autoHeatersOn() { return autoHeatersOn; }

    // ---- persistence ----

    public void restore(double bubbleTemp, double level,
                        boolean heatersOn, boolean reliefOpen, boolean reliefStuck) {
        this.bubbleTemperature = clamp(bubbleTemp,
                SaturationTable.MIN_TEMPERATURE, SaturationTable.MAX_TEMPERATURE);
        this.level = clamp(level, 0.0, 1.0);
        this.autoHeatersOn = heatersOn;
        this.reliefOpen = reliefOpen;
        // A stuck flag without an open valve is dropped, since stuck only means stuck open.
        this.reliefStuck = reliefStuck && reliefOpen;
        // Solid pressure is rebuilt from the level demand on the next tick.
        this.solidPressure = 0.0;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
