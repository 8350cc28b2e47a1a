package org.solbenex.create_nuclearindustry.reactor.pwr;

import net.minecraft.nbt.CompoundTag;

import org.solbenex.create_nuclearindustry.reactor.pwr.physics.CoolantFeedback;
import org.solbenex.create_nuclearindustry.reactor.pwr.physics.PressurizerModel;
import org.solbenex.create_nuclearindustry.reactor.pwr.physics.PrimaryCoolantModel;
import org.solbenex.create_nuclearindustry.reactor.pwr.physics.SaturationTable;

/**
 * The primary coolant loop and the pressurizer that sets its pressure.
 *
 * <p>This does not talk to blocks. Callers report flows through {@link #recordInflow},
 * {@link #recordOutflow} and {@link #recordMakeup}, then run {@link #tick} with the machine's state.
 * Flows are smoothed between ticks.
 */
public final class PrimaryLoop {

    // Volumes in mb.
    public static final int CORE_VOLUME = 12_000;
    public static final int PRESSURIZER_VOLUME_PER_SEGMENT = 2_000;

    private static final double LATENT_PER_MB = 0.6;
    private static final double VAPOR_EXPANSION = 7.0;

    private static final double VESSEL_HEAT_LOSS = 0.0005;
    private static final double EXPANSION_PER_DEGREE = 0.005;
    /** Heat removed with the steam when the relief valve vents. */
    private static final double RELIEF_STEAM_HEAT = 150;
    /** Extra liquid vented per tick when the pressurizer is solid (no steam bubble). */
    private static final int RELIEF_LIQUID_FLOW = 100;
    /** Smoothing factor for the per-tick flow readings. */
    private static final double FLOW_SMOOTHING = 0.25;

    /** Minimum smoothed inflow for the spray to be available. */
    private static final double SPRAY_MIN_FLOW = 1.0;

    /** How many ticks a desk order stays in effect after it is given. */
    public static final int DESK_HOLD_TICKS = 40;

    /** Temperature of makeup water mixed into the loop. */
    public static final double MAKEUP_TEMPERATURE = 20;

    private final PrimaryCoolantModel coolant = new PrimaryCoolantModel();

    /** Null until the first tick initialises it at the setpoint, or after loading without one. */
    private PressurizerModel pressurizer;

    /** Exponentially smoothed per-tick flows. */
    private double flowIn;
    private double flowOut;
    private int inThisTick;
    private int outThisTick;

    private PlantReadings readings = PlantReadings.NONE;
    private boolean heatersRunning;
    private boolean spraying;
    private boolean reliefStuck;

    /** Remaining ticks of each desk order. */
    private int backupHeatersHold;
    private int sprayHold;
    private int controllerHold;
    /** Controller heater and spray demand, clamped to 0..1. */
    private double controllerHeaters;
    private double controllerSpray;

    /** What one tick handed to the rest of the plant. */
    public record Result(double coreCooling, int moved, int vented, double feedback) {}

    /**
     * Everything one loop tick reads from the machine.
     *
     * @param coreHeat heat the core releases this tick.
     */
    public record Context(double coreHeat, int cold, int hot, int hotCapacity,
                          PressurizerStack stack,
                          int autoHeaters, int manualHeaters, boolean reliefIsolated, double stickRoll) {}

    /** Counts inflow; hot inflow also brings its enthalpy into the coolant. */
    public void recordInflow(int amount, boolean hot) {
        inThisTick += Math.max(0, amount);
        if (hot) {
            coolant.addHeat(Math.max(0, amount) * PwrConfig.enthalpyPerMb);
        }
    }

    public void recordOutflow(int amount) {
        outThisTick += Math.max(0, amount);
    }

    /** Mixes makeup water at {@link #MAKEUP_TEMPERATURE} into the coolant and counts it as inflow. */
    public void recordMakeup(int amount, double inventory) {
        if (amount <= 0) return;
        inThisTick += amount;
        coolant.mixCold(amount, MAKEUP_TEMPERATURE, inventory, coolantParams());
    }

    public double baseline() {
        return coolant.baseline(coolantParams());
    }

    public Result tick(Context c) {

        // Exponential smoothing moves a quarter of the way toward this tick's count. For example,
        // flowIn 0 and 100 mb counted gives 25, then about 43.75 on the next tick at the same
        // rate.
        flowIn += (inThisTick - flowIn) * FLOW_SMOOTHING;
        flowOut += (outThisTick - flowOut) * FLOW_SMOOTHING;
        // The per-tick counters are cleared here, so flows recorded after this tick count toward
        // the next one.
        inThisTick = 0;
        outThisTick = 0;

        PrimaryCoolantModel.Params coolantParams = coolantParams();

        // Total inventory: cold plus hot coolant.
        double inventory = Math.max(0, c.cold()) + Math.max(0, c.hot());
        double capacity = c.stack().segments() * (double) PRESSURIZER_VOLUME_PER_SEGMENT;

        // The pressurizer is null on the first tick and after loading a save without pressurizer
        // data. It is then rebuilt at the setpoint, with its level taken from the current
        // inventory.
        if (pressurizer == null) {
            // First tick: start the coolant and the pressurizer at the pressure setpoint.
            coolant.update(inventory, CORE_VOLUME, SaturationTable.temperature(PwrConfig.pressureSetpoint),
                    coolantParams);
            pressurizer = PressurizerModel.atSetpoint(PwrConfig.pressureSetpoint,
                    levelDemand(inventory, capacity));
        }

        // Saturation temperature at the pressurizer's current pressure.
        double saturation = SaturationTable.temperature(pressurizer.pressure());
        // This update runs before step so that the step uses the saturation temperature of the
        // pressure left by the previous tick.
        coolant.update(inventory, CORE_VOLUME, saturation, coolantParams);

        double coreCooling = Math.max(0, c.coreHeat());
        // The hot leg's free headroom limits how much can move this tick.
        int moved = coolant.step(new PrimaryCoolantModel.Conditions(coreCooling,
                c.cold(), Math.max(0, c.hotCapacity() - c.hot()), Math.max(flowIn, flowOut),
                inventory, CORE_VOLUME, saturation), coolantParams);

        // While backup heaters are held, every heater port runs manually instead of automatically.
        int autoHeaters = c.autoHeaters();
        int manualHeaters = c.manualHeaters();
        // A backup heater hold overrides the machine's own split between automatic and manual
        // heaters.
        if (backupHeatersHold > 0) {
            autoHeaters = 0;
            manualHeaters = c.stack().heaterPorts().size();
        }

        // Desk orders: the controller's demand while it holds, and full spray while spray is held.
        var demand = new PressurizerModel.Demand(controllerHold > 0,
                controllerHold > 0 ? controllerHeaters : 0,
                Math.max(sprayHold > 0 ? 1 : 0, controllerHold > 0 ? controllerSpray : 0));
        // The spray can act only while smoothed inflow is at least SPRAY_MIN_FLOW, within a
        // margin, since the smoothing closes in on a steady inflow from below without reaching
        // it. The stick chance is capped at 1, since reliefStuckScale can scale it past that.
        boolean venting = pressurizer.tick(new PressurizerModel.Inputs(levelDemand(
                inventory, capacity), autoHeaters, manualHeaters, flowIn >= SPRAY_MIN_FLOW - 1e-9,
                coolant.hotLeg(), coolant.coldLeg(), c.reliefIsolated(), c.stickRoll(),
                Math.min(1, PwrConfig.reliefStickChance * reliefStuckScale), demand),
                pressurizerParams());

        // Desk orders count down after the pressurizer tick, so an order of DESK_HOLD_TICKS
        // applies to exactly that many ticks.
        countDownDeskOrders();

        // Relief venting removes steam; with no steam bubble (a solid pressurizer) liquid is vented too.
        int vented = 0;
        if (venting) {
            vented = (int) Math.round(coolant.ventSteam(RELIEF_STEAM_HEAT, coolantParams));
            // A solid pressurizer adds a fixed RELIEF_LIQUID_FLOW of liquid on top of the vented
            // steam.
            if (pressurizer.solid()) vented += RELIEF_LIQUID_FLOW;
        }

        // Re-evaluate the coolant at the saturation temperature of the new pressure.
        double pressure = pressurizer.pressure();
        // The coolant is evaluated again here because the pressurizer tick may have changed the
        // pressure. The feedback and readings below use this result.
        coolant.update(inventory, CORE_VOLUME, SaturationTable.temperature(pressure), coolantParams);

        // Feedback compares the loop's state to the rated reference average temperature.
        double feedback = CoolantFeedback.multiplier(coolant.voidFraction(), coolant.coverage(),
                coolant.averageTemperature(), referenceAverage(), PwrConfig.voidWorth,
                PwrConfig.temperatureCoefficient);

        heatersRunning = pressurizer.heatersRunning() > 0;
        spraying = pressurizer.spraying();
        reliefStuck = pressurizer.reliefStuck();

        readings = new PlantReadings(true,
                (float) pressure,
                (float) coolant.hotLeg(),
                (float) coolant.coldLeg(),
                (float) (SaturationTable.temperature(pressure) - coolant.hotLeg()),
                (float) pressurizer.level(),
                (float) coolant.coreFlow(),
                (float) coolant.coverage(),
                0, 0);

        return new Result(coreCooling, moved, vented, feedback);
    }

    public double averageTemperature() { return coolant.averageTemperature(); }

    public double voidFraction() { return coolant.voidFraction(); }

    public double coverage() { return coolant.coverage(); }

    /** The pressurizer level the current inventory and coolant temperature call for. */
    private double levelDemand(double inventory, double capacity) {
        return PressurizerModel.levelDemand(inventory, CORE_VOLUME, capacity,
                coolant.averageTemperature(), referenceAverage(), EXPANSION_PER_DEGREE,
                coolant.vaporVolume());
    }

    /** The loop's rated average temperature, for feedback to measure against. */
    private static double referenceAverage() {
        // This is the midpoint between the cold leg and the hot leg at the rated rise. For
        // example, a cold leg of 290 with a rise of 30 gives 305.
        return PwrConfig.coldLegTemperature + PwrConfig.coreTemperatureRise / 2;
    }

    private static PrimaryCoolantModel.Params coolantParams() {
        return new PrimaryCoolantModel.Params(PwrConfig.coldLegTemperature, PwrConfig.enthalpyPerMb,
                PwrConfig.coreTemperatureRise, LATENT_PER_MB, VAPOR_EXPANSION,
                PwrConfig.naturalCirculation, VESSEL_HEAT_LOSS);
    }

    private static PressurizerModel.Params pressurizerParams() {
        return new PressurizerModel.Params(PwrConfig.pressureSetpoint, 2.0,
                5.0, PwrConfig.heaterRate, 0.05, 0.002,
                20.0, 60.0,
                PwrConfig.reliefOpenPressure, PwrConfig.reliefClosePressure, 0.3,
                0.1);
    }

    /** Run all heater ports as backup heaters for {@link #DESK_HOLD_TICKS}. */
    public void holdBackupHeaters() { backupHeatersHold = DESK_HOLD_TICKS; }

    /** Demand full spray for {@link #DESK_HOLD_TICKS}. */
    public void holdSpray() { sprayHold = DESK_HOLD_TICKS; }

    /** Set heater and spray demand (0..1) for {@link #DESK_HOLD_TICKS}. */
    public void holdPressureDemand(double heaters, double spray) {
        controllerHold = DESK_HOLD_TICKS;
        // Demands are clamped to 0..1 when they are stored, so the pressurizer never receives a
        // demand outside that range.
        controllerHeaters = Math.max(0, Math.min(1, heaters));
        controllerSpray = Math.max(0, Math.min(1, spray));
    }

    public boolean backupHeatersHeld() { return backupHeatersHold > 0; }

    public boolean sprayHeld() { return sprayHold > 0; }

    public boolean pressureControlled() { return controllerHold > 0; }

    private void countDownDeskOrders() {
        backupHeatersHold = Math.max(0, backupHeatersHold - 1);
        sprayHold = Math.max(0, sprayHold - 1);
        controllerHold = Math.max(0, controllerHold - 1);
    }

    /**
     * Clears readings, flows and the heater and spray flags. The pressurizer state, the
     * relief-stuck flag and any desk orders are left as they are.
     */
    public void idle() {
        readings = PlantReadings.NONE;
        inThisTick = 0;
        outThisTick = 0;
        flowIn = 0;
        flowOut = 0;
        heatersRunning = false;
        spraying = false;
    }

    public PlantReadings readings() {
        return readings;
    }

    // Scales the configured relief valve stick chance.
    private double reliefStuckScale = 1;

    /**
     * Negative scales are clamped to zero, which turns relief sticking off.
     */
    public void setReliefStickScale(double scale) { reliefStuckScale = Math.max(0, scale); }

    public boolean reliefOpen() { return pressurizer != null && pressurizer.reliefOpen(); }
    public boolean reliefStuck() { return reliefStuck; }

    public boolean heatersRunning() {
        return heatersRunning;
    }

    public boolean spraying() {
        return spraying;
    }

    public double flowIn() {
        return flowIn;
    }

    public double flowOut() {
        return flowOut;
    }

    public PrimaryCoolantModel coolant() {
        return coolant;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("StoredHeat", coolant.storedHeat());
        tag.putDouble("FlowRise", coolant.flowRise());
        // A non-finite baseline is not written. On load, its absence becomes positive infinity.
        if (Double.isFinite(coolant.savedBaseline())) tag.putDouble("Baseline", coolant.savedBaseline());
        tag.putDouble("FlowIn", flowIn);
        tag.putDouble("FlowOut", flowOut);
        // The pressurizer is saved only once it exists, so a loop that has never ticked reloads
        // with a null pressurizer and initialises at the setpoint again.
        if (pressurizer != null) {
            CompoundTag pzr = new CompoundTag();
            pzr.putDouble("Bubble", pressurizer.bubbleTemperature());
            pzr.putDouble("Level", pressurizer.level());
            pzr.putBoolean("AutoHeaters", pressurizer.autoHeatersOn());
            pzr.putBoolean("ReliefOpen", pressurizer.reliefOpen());
            pzr.putBoolean("ReliefStuck", pressurizer.reliefStuck());
            tag.put("Pressurizer", pzr);
        }

        CompoundTag r = new CompoundTag();
        r.putBoolean("Pwr", readings.pwr());
        r.putFloat("Pressure", readings.pressure());
        r.putFloat("HotLeg", readings.hotLeg());
        r.putFloat("ColdLeg", readings.coldLeg());
        r.putFloat("Subcooling", readings.subcooling());
        r.putFloat("PzrLevel", readings.pressurizerLevel());
        r.putFloat("Flow", readings.flow());
        r.putFloat("VesselLevel", readings.vesselLevel());
        r.putBoolean("Heaters", heatersRunning);
        r.putBoolean("Spray", spraying);
        r.putBoolean("Stuck", reliefStuck);
        tag.put("Readings", r);
        return tag;
    }

    public void load(CompoundTag tag) {
        coolant.restore(tag.getDouble("StoredHeat"), tag.getDouble("FlowRise"));
        coolant.restoreBaseline(tag.contains("Baseline") ? tag.getDouble("Baseline")
                : Double.POSITIVE_INFINITY);
        // Saved flows are clamped to zero so that a negative stored value cannot carry into the
        // smoothing.
        flowIn = Math.max(0, tag.getDouble("FlowIn"));
        flowOut = Math.max(0, tag.getDouble("FlowOut"));

        if (tag.contains("Pressurizer")) {
            CompoundTag pzr = tag.getCompound("Pressurizer");
            // An existing model is reused and restored in place.
            if (pressurizer == null) pressurizer = new PressurizerModel();
            pressurizer.restore(pzr.getDouble("Bubble"), pzr.getDouble("Level"),
                    pzr.getBoolean("AutoHeaters"), pzr.getBoolean("ReliefOpen"),
                    pzr.getBoolean("ReliefStuck"));
        } else {
            pressurizer = null;
        }

        CompoundTag r = tag.getCompound("Readings");
        // Readings are rebuilt only when the saved Pwr flag is set. A missing tag reads as false
        // and gives NONE.
        readings = r.getBoolean("Pwr")
                ? new PlantReadings(true, r.getFloat("Pressure"), r.getFloat("HotLeg"),
                r.getFloat("ColdLeg"), r.getFloat("Subcooling"), r.getFloat("PzrLevel"),
                r.getFloat("Flow"), r.getFloat("VesselLevel"), 0, 0)
                : PlantReadings.NONE;
        heatersRunning = r.getBoolean("Heaters");
        spraying = r.getBoolean("Spray");
        reliefStuck = r.getBoolean("Stuck");
    }
}
