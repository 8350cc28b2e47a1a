package org.solbenex.create_nuclearindustry.controlroom.desk;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.StringUtil;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.AlarmMetric;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.TokamakScales;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakControl;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ShutdownState;
import org.solbenex.create_nuclearindustry.reactor.pwr.PrimaryLoop;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;

/** One Control Room module: a target reading turned into a signal level and, for a few
 *  functions, an order to the linked machine. */
public final class ControlModule {
    public static final int LABEL_MAX = 16;
    public static final int PULSE_TICKS = 10;
    public static final int COVER_TICKS = 100;
    public static final float ROD_STEP = 0.05F;
    /**
     * The scram threshold moves in steps of 100, between MIN_THRESHOLD and MAX_THRESHOLD.
     */
    public static final int THRESHOLD_STEP = 100;
    public static final int MIN_THRESHOLD = 500;
    public static final int MAX_THRESHOLD = 3900;
    public static final int SETPOINT_STEP = 5;
    /** The temperature controller's setpoint scale: 100 % is 4000 °C. */
    public static final float TEMPERATURE_SCALE = 4000.0F;
    /** The pressure controller's setpoint scale: 100 % is 250 bar. */
    public static final float PRESSURE_SCALE = 250.0F;
    /** The fusion power controller's setpoint scale, in MW. */
    public static final float FUSION_POWER_SCALE = 1000.0F;
    /** The setting the fusion-power controller starts at. */
    public static final int FUSION_POWER_DEFAULT_SETTING = 25;

    private static final int TEMPERATURE_DEFAULT_SETTING = 22;
    private static final String KEY = "create_nuclearindustry.control_module.";

    private final ModuleType type;
    private ModuleFunction function;
    private String label = "";
    private int setting;
    private boolean engaged = true;
    private AlarmMetric metric = AlarmMetric.TEMPERATURE;
    private GaugeReading reading = GaugeReading.REACTOR_TEMPERATURE;
    private OutputMode output = OutputMode.NONE;

    private ItemStack frequencyFirst = ItemStack.EMPTY;
    /** The module's link code, sanitized. */
    private String linkCode = "";
    private ItemStack frequencyLast = ItemStack.EMPTY;

    /** A toggle's switch, a button's outstanding pulse. */
    private boolean on;
    private int pulse;
    private final PidController pid = new PidController();
    private float demand = -1.0F;
    /** Heating level the fusion-power loop balances fuel against; {@code -1} until it has one.
     *  See {@link #controlFusionPower}. */
    private double heatingFloor = -1.0;
    @Nullable
    private Component feedback;

    private boolean active;
    private float shown;
    private int signal;
    private float value = Float.NaN;
    /** Ticks a guarded button's cover stays open. */
    private int coverTicks;
    /** The trend recorder's history; null on every other module. */
    @Nullable
    private final TrendRing trend;
    /** Game time of the next trend sample. */
    private long nextTrendSample;
    /** What the module's screen shows. */
    private byte[] display = NO_DISPLAY;

    private static final byte[] NO_DISPLAY = new byte[0];

    public ControlModule(ModuleType type) {
        this.type = type;
        this.function = type.defaultFunction();
        // Controllers start at 50 % and bar graphs at 90. Other types start at 0.
        if (type == ModuleType.CONTROLLER) {
            this.setting = 50;
        } else if (type == ModuleType.BAR_GRAPH) {
            this.setting = 90;
        }
        // Only a trend recorder owns a ring. Every other type keeps trend null, which the display
        // and save paths test.
        this.trend = type == ModuleType.TREND_RECORDER ? new TrendRing() : null;
    }

    // ---- configuration ----

    public ModuleType type() {
        return type;
    }

    public ModuleFunction function() {
        return function;
    }

    public String label() {
        return label;
    }

    public int setting() {
        return setting;
    }

    public AlarmMetric metric() {
        return metric;
    }

    public GaugeReading reading() {
        return reading;
    }

    public OutputMode output() {
        return output;
    }

    public boolean engaged() {
        return engaged;
    }

    public float demand() {
        return demand;
    }

    /** Whether the function is one of the PID loops (power, temperature, pressure, fusion power). */
    public boolean isController() {
        // Only these four functions run control() or save PID memory.
        return function == ModuleFunction.AUTO_POWER
                || function == ModuleFunction.AUTO_TEMPERATURE
                || function == ModuleFunction.AUTO_PRESSURE
                || function == ModuleFunction.AUTO_FUSION_POWER;
    }

    /** The loop's target in its own unit: the setting is the percent of each scale's ceiling. */
    public float setpoint() {
        float fraction = setting / 100.0F;
        float scale = switch (function) {
            case AUTO_POWER -> 100.0F;
            case AUTO_PRESSURE -> PRESSURE_SCALE;
            case AUTO_FUSION_POWER -> FUSION_POWER_SCALE;
            default -> TEMPERATURE_SCALE;
        };
        return fraction * scale;
    }

    /** The setpoint as the number the panel shows, integral when the float rounds within a
     *  twentieth of it: 75 % of the temperature scale is 3000, not 2999.99 or 3000.1. */
    public String formatSetpointValue() {
        float value = setpoint();
        // Example: 62 % of 250 bar is 155.0 as a float and prints "155". A setpoint of 12.3 prints
        // "12.3".
        return String.format(Locale.ROOT, Math.abs(value - Math.round(value)) < 0.05F ? "%.0f" : "%.1f", value);
    }

    /** The setpoint in the loop's own unit: percent, degrees, bar or MW. */
    public String formatSetpoint() {
        String suffix = switch (function) {
            case AUTO_POWER -> "%";
            case AUTO_PRESSURE -> " bar";
            case AUTO_FUSION_POWER -> " MW";
            default -> " °C";
        };
        return formatSetpointValue() + suffix;
    }

    /** What the loop is doing to the plant right now, in the words the loop does it in. */
    public Component describeDemand() {
        if (!engaged || demand < 0.0F) {
            return Component.translatable(KEY + "standby");
        }
        if (function == ModuleFunction.AUTO_PRESSURE) {
            PressureDemand split = PressureDemand.of(demand);
            // Whichever side carries a positive spray share is reported as spray; otherwise the
            // heater share is reported.
            return split.spray() > 0.0
                    ? Component.translatable(KEY + "pressure_spray", Math.round(split.spray() * 100.0))
                    : Component.translatable(KEY + "pressure_heaters", Math.round(split.heaters() * 100.0));
        }
        if (function == ModuleFunction.AUTO_FUSION_POWER) {
            // A heating floor of -1, meaning none yet, is treated as 0 here.
            FusionPowerDemand split = FusionPowerDemand.of(demand, Math.max(0.0, heatingFloor));
            return Component.translatable(KEY + "fusion_demand",
                    Math.round(split.fuel() * 100.0), Math.round(split.heating() * 100.0));
        }
        return Component.translatable(KEY + "controller_demand", Math.round(demand * 100.0F));
    }

    public ItemStack frequencyFirst() {
        return frequencyFirst;
    }

    public ItemStack frequencyLast() {
        return frequencyLast;
    }

    public boolean hasFrequency() {
        return !frequencyFirst.isEmpty() || !frequencyLast.isEmpty();
    }

    public String linkCode() {
        return linkCode;
    }

    public ControlModule withFunction(ModuleFunction function) {
        // Refuse anything the type can't run.
        if (type.allows(function)) {
            // Loop state, a lever's latch and the per-function default setting are reset only on a
            // real change of function. Choosing the current function again keeps the operator's setting.
            if (this.function != function) {
                on = false;
                pid.reset();
                demand = -1.0F;
                heatingFloor = -1.0;
                if (function == ModuleFunction.AUTO_PRESSURE) {
                    // The pressure loop starts at the configured pressure setpoint expressed as a
                    // percent of the scale. For example, 155 bar / 250 * 100 rounds to 62.
                    setting = Math.round((float) (PwrConfig.pressureSetpoint / PRESSURE_SCALE * 100.0));
                } else if (function == ModuleFunction.AUTO_FUSION_POWER) {
                    setting = FUSION_POWER_DEFAULT_SETTING;
                } else if (function == ModuleFunction.AUTO_TEMPERATURE) {
                    setting = TEMPERATURE_DEFAULT_SETTING;
                } else if (function == ModuleFunction.AUTO_POWER) {
                    setting = 50;
                }
            }
            this.function = function;
            // The clamp comes after the function is stored because maxSetting depends on the
            // function. For example, switching to SIGNAL_LEVEL cuts a setting of 50 to 15.
            setting = Mth.clamp(setting, 0, maxSetting());
        }
        return this;
    }

    /** Forgets the loop's memory, as a change of function does, and a trend's line of the old machine. */
    void resetLoop() {
        pid.reset();
        demand = -1.0F;
        heatingFloor = -1.0;
        if (trend != null) trend.clear();
    }

    public ControlModule withLabel(String label) {
        this.label = sanitizeLabel(label);
        return this;
    }

    public ControlModule withSetting(int setting) {
        // A trend's history is drawn at its speed, so another speed starts a new line, at once.
        if (trend != null && this.setting != Mth.clamp(setting, 0, maxSetting())) {
            trend.clear();
            nextTrendSample = 0;
        }
        this.setting = Mth.clamp(setting, 0, maxSetting());
        return this;
    }

    public ControlModule withMetric(AlarmMetric metric) {
        this.metric = metric;
        return this;
    }

    public ControlModule withReading(GaugeReading reading) {
        // A trend's history is of the reading it drew, so another reading starts a new line.
        if (trend != null && this.reading != reading) {
            trend.clear();
        }
        this.reading = reading;
        return this;
    }

    public ControlModule withEngaged(boolean engaged) {
        // The PID and the heating floor reset only when engagement actually flips. Setting the
        // same value again keeps the loop's memory.
        if (this.engaged != engaged) {
            this.engaged = engaged;
            pid.reset();
            heatingFloor = -1.0;
        }
        return this;
    }

    public ControlModule withOutput(OutputMode output) {
        this.output = output;
        return this;
    }

    public ControlModule withLinkCode(String code) {
        this.linkCode = LinkCode.sanitize(code);
        return this;
    }

    public ControlModule withFrequencies(ItemStack first, ItemStack last) {
        // Only a single item of each stack is kept, whatever count was passed in.
        this.frequencyFirst = first.isEmpty() ? ItemStack.EMPTY : first.copyWithCount(1);
        this.frequencyLast = last.isEmpty() ? ItemStack.EMPTY : last.copyWithCount(1);
        return this;
    }

    /** The highest setting the current function accepts. */
    public int maxSetting() {
        return switch (function) {
            case AUTO_POWER, AUTO_PRESSURE, AUTO_FUSION_POWER, LAMP_ALARM -> 100;
            case AUTO_TEMPERATURE -> 100;
            case SIGNAL_LEVEL -> 15;
            case READING -> type == ModuleType.BAR_GRAPH ? 100
                    : type == ModuleType.TREND_RECORDER ? TrendRing.SECONDS.length - 1 : 0;
            default -> 0;
        };
    }

    public static String sanitizeLabel(String label) {
        if (label == null) {
            return "";
        }
        // Section signs are removed so a label cannot carry formatting codes. Stripping happens
        // before the length cut, so surrounding spaces do not use up the 16 characters.
        String clean = StringUtil.filterText(label).replace("§", "").strip();
        // Labels longer than LABEL_MAX are cut to their first 16 characters.
        return clean.length() > LABEL_MAX ? clean.substring(0, LABEL_MAX) : clean;
    }

    // ---- what the panel renders ----

    public boolean active() {
        return active;
    }

    public float shown() {
        return shown;
    }

    public float value() {
        return value;
    }

    public int signal() {
        return signal;
    }

    public boolean pulsing() {
        return pulse > 0;
    }

    public boolean coverOpen() {
        return coverTicks > 0;
    }

    /** What the screen shows. */
    public byte[] display() {
        return display;
    }

    /** Returns the last press's reply, if any, and clears it. */
    @Nullable
    public Component takeFeedback() {
        Component said = feedback;
        feedback = null;
        return said;
    }

    /** Counts the pulse down; true when it has just ended. */
    boolean tickPulse() {
        // This returns true exactly once per pulse, on the tick the count reaches zero.
        return pulse > 0 && --pulse == 0;
    }

    /** Counts the cover down; true when it has just closed. */
    boolean tickCover() {
        // This returns true exactly once, on the tick the cover closes.
        return coverTicks > 0 && --coverTicks == 0;
    }

    // ---- runtime ----

    /** Samples the linked machine. Returns whether anything an indicator shows has changed. */
    public boolean evaluate(LinkedTarget.Resolved target, MonitorReading sample) {
        return evaluate(target, sample, Long.MIN_VALUE, true);
    }

    /** {@code picture} false leaves the screen image empty instead of computing it. */
    public boolean evaluate(LinkedTarget.Resolved target, MonitorReading sample, long gameTime,
                            boolean picture) {
        var kind = target.kind();
        boolean nowActive = isActiveFor(kind, target);
        float nowShown = nowActive ? computeShown(target, sample) : 0.0F;
        int nowSignal = nowActive ? computeSignal(nowShown) : 0;
        float nowValue = nowActive && function == ModuleFunction.READING
                ? (float) ReadingValue.value(reading, sample) : Float.NaN;
        // The history samples on its own clock, every secondsFor(setting) seconds, and only
        // when a game time is given; an inactive link records a gap.
        if (trend != null && gameTime != Long.MIN_VALUE && gameTime >= nextTrendSample) {
            // NaN is pushed while the link is inactive, so the history shows a gap there instead
            // of a zero reading.
            trend.push(nowActive ? nowShown : Float.NaN);
            // The recorder samples on its own clock. A Minecraft second is 20 game ticks, so if
            // secondsFor(setting) returned 5, the next sample would fall 100 ticks later.
            nextTrendSample = gameTime + TrendRing.secondsFor(setting) * 20L;
        }
        // With picture false the image is NO_DISPLAY. If the stored image was not empty, that
        // counts as a change below.
        byte[] nowDisplay = picture ? computeDisplay(target, sample, nowActive) : NO_DISPLAY;
        // The change test covers every field the panel renders, and all fields are stored together
        // only on a change. This keeps the comparison base in step with what was last reported, so
        // a slow drift is sent once it adds up.
        boolean changed = nowActive != active
                || Math.abs(nowShown - shown) > 0.001F
                || nowSignal != signal
                || valueChanged(value, nowValue)
                || !Arrays.equals(display, nowDisplay);
        if (!changed) return false;
        active = nowActive;
        shown = nowShown;
        signal = nowSignal;
        value = nowValue;
        display = nowDisplay;
        return true;
    }

    /** The screen image right now: the trend's history, or the core or plasma view. */
    private byte[] computeDisplay(LinkedTarget.Resolved target, MonitorReading sample, boolean nowActive) {
        if (trend != null) {
            return trend.ordered();
        }
        if (!nowActive) {
            return NO_DISPLAY;
        }
        return switch (function) {
            case CORE_VIEW -> target instanceof LinkedTarget.Reactor r ? ModuleDisplays.coreMap(r.reactor()) : NO_DISPLAY;
            case PLASMA_VIEW -> ModuleDisplays.plasma(sample);
            default -> NO_DISPLAY;
        };
    }

    /** Whether the value moved beyond a small relative tolerance, or into or out of NaN. */
    private static boolean valueChanged(float before, float after) {
        if (Float.isNaN(before) || Float.isNaN(after)) {
            // Going into or out of NaN always counts as a change. Two NaNs never do.
            return Float.isNaN(before) != Float.isNaN(after);
        }
        // The tolerance is relative, with a fixed floor. At 3000 a move must exceed 0.3 to count;
        // near zero it must exceed 0.0001.
        return Math.abs(after - before) > Math.max(0.0001F, 0.0001F * Math.abs(after));
    }

    /** Whether this module has something to say about the target's kind. */
    private boolean isActiveFor(TargetKind kind, LinkedTarget.Resolved target) {
        boolean watches = switch (function) {
            case LAMP_ALARM -> metric.watches(kind);
            case READING -> reading.kind() == kind;
            case LAMP_RUNNING -> kind == TargetKind.REACTOR || kind == TargetKind.TURBINE
                    || kind == TargetKind.COOLING_TOWER || kind == TargetKind.TOKAMAK;
            default -> function.worksOn(kind) && (!function.needsPressurizer() || pressurizerOf(target) != null);
        };
        return watches;
    }

    /** The reactor's primary loop, if the target is a reactor with a pressurizer. */
    @Nullable
    private static PrimaryLoop pressurizerOf(LinkedTarget.Resolved target) {
        return target instanceof LinkedTarget.Reactor r && r.reactor().hasPressurizer()
                ? r.reactor().getPrimaryLoop() : null;
    }

    private float computeShown(LinkedTarget.Resolved target, MonitorReading sample) {
        var reactor = target instanceof LinkedTarget.Reactor r ? r.reactor() : null;
        var tokamak = target instanceof LinkedTarget.Tokamak t ? t.tokamak() : null;
        return switch (function) {
            // Controllers show their setpoint.
            case AUTO_POWER, AUTO_PRESSURE, AUTO_FUSION_POWER, AUTO_TEMPERATURE -> setting / 100.0F;
            // SIGNAL_LEVEL maps its 0..15 setting onto 0..1. For example, 15 gives 1.0 and 5 gives
            // about 0.33.
            case SIGNAL_LEVEL -> setting / 15.0F;
            case LAMP_ALARM -> metric.tripped(sample, setting) ? 1.0F : 0.0F;
            case READING -> reading.fraction(sample);
            case CORE_VIEW -> reactor != null && reactor.isFormed() ? 1.0F : 0.0F;
            case PLASMA_VIEW -> sample.kind() == TargetKind.TOKAMAK && sample.flag(6) ? 1.0F : 0.0F;
            case LAMP_RUNNING -> running(sample) ? 1.0F : 0.0F;
            case SCRAM, LAMP_SCRAM -> reactor != null && reactor.isScramRequested() ? 1.0F : 0.0F;
            case PULSE -> pulse > 0 ? 1.0F : 0.0F;
            case AUTO_SCRAM -> reactor != null && reactor.getAutoScram().isEnabled() ? 1.0F : 0.0F;
            case TOKAMAK_FUEL -> tokamak != null && tokamak.isFuelEnabled() ? 1.0F : 0.0F;
            // A toggle's switch IS its state; a button's state is the pulse still running.
            case TOKAMAK_START, TOKAMAK_SHUTDOWN -> (type.isButton() ? pulse > 0 : on) ? 1.0F : 0.0F;
            case TOKAMAK_HEATING -> tokamak != null && tokamak.readings().heatingEnabled() ? 1.0F : 0.0F;
            case TOGGLE, PZR_HEATERS, PZR_SPRAY -> on ? 1.0F : 0.0F;
            // The held rod order, or the actual insertion while none is held.
            case ROD_TARGET -> {
                if (reactor == null) {
                    yield 0.0F;
                }
                yield reactor.getRodTarget() >= 0.0F
                        ? reactor.getRodTarget() : reactor.getControlRodInsertionRatio();
            }
            case SCRAM_THRESHOLD -> reactor == null ? 0.0F
                    : (reactor.getAutoScram().getThreshold() - MIN_THRESHOLD) / (float) (MAX_THRESHOLD - MIN_THRESHOLD);
            case LAMP_NO_SIGNAL -> sample.kind() == TargetKind.NONE
                    || sample.kind() == TargetKind.NO_SIGNAL ? 1.0F : 0.0F;
            case LAMP_RELIEF_OPEN -> reactor != null && reactor.getPrimaryLoop().reliefOpen() ? 1.0F : 0.0F;
            case LAMP_COLD_SHUTDOWN -> reactor != null
                    && reactor.getShutdownState() == ShutdownState.COLD_SHUTDOWN ? 1.0F : 0.0F;
        };
    }

    /** Whether the sample's machine is running, judged by each machine kind's own reading. */
    private static boolean running(MonitorReading sample) {
        return switch (sample.kind()) {
            case REACTOR -> sample.value(1) > 0.5F;
            case TURBINE -> sample.value(1) > 0.0F;
            case COOLING_TOWER -> sample.value(0) > 0.0F;
            case TOKAMAK -> sample.status().endsWith(".burning");
            default -> false;
        };
    }

    private int computeSignal(float value) {
        return switch (function) {
            // Controllers put their demand out as a 0..15 level, nothing while on standby.
            case AUTO_POWER, AUTO_PRESSURE, AUTO_FUSION_POWER, AUTO_TEMPERATURE -> engaged && demand >= 0.0F
                    ? Mth.clamp(Math.round(demand * 15.0F), 0, 15) : 0;
            case SIGNAL_LEVEL, READING, ROD_TARGET, SCRAM_THRESHOLD ->
                    Mth.clamp(Math.round(value * 15.0F), 0, 15);
            // Every other function is on/off: any positive shown value is a full 15.
            default -> value > 0.0F ? 15 : 0;
        };
    }

    // ---- the manual inputs ----

    public boolean press(LinkedTarget.Resolved target, boolean back) {
        // A target this module does not work on is refused before the cover or the function is
        // touched.
        if (!isActiveFor(target.kind(), target)) {
            return false; // the target is not one this module works on
        }
        if (type == ModuleType.GUARDED_BUTTON) {
            // On a guarded button, the first press only opens the cover, and a back press only
            // closes it. Neither reaches the function.
            if (back || coverTicks == 0) {
                coverTicks = back ? 0 : COVER_TICKS;
                feedback = Component.translatable(KEY + (back ? "cover.closed" : "cover.open"));
                return true;
            }
            // A press while the cover is open restarts its full COVER_TICKS and then acts.
            coverTicks = COVER_TICKS; // already open: keep it open and go on to the press
        }
        var reactor = target instanceof LinkedTarget.Reactor r ? r.reactor() : null;
        var tokamak = target instanceof LinkedTarget.Tokamak t ? t.tokamak() : null;
        switch (function) {
            case AUTO_POWER, AUTO_PRESSURE, AUTO_FUSION_POWER, AUTO_TEMPERATURE ->
                setting = Mth.clamp(setting + (back ? -SETPOINT_STEP : SETPOINT_STEP), 0, 100);
            case SIGNAL_LEVEL ->
                setting = Mth.clamp(setting + (back ? -1 : 1), 0, 15);
            case SCRAM -> {
                boolean manual = reactor.isScramRequested();
                if (manual) {
                    reactor.resetScram();
                } else {
                    reactor.setManualScram(true);
                }
            }
            case PULSE -> pulse = PULSE_TICKS;
            case AUTO_SCRAM -> reactor.toggleAutoScram();
            case TOKAMAK_FUEL -> tokamak.setFuelEnabled(!tokamak.isFuelEnabled());
            case TOKAMAK_START, TOKAMAK_SHUTDOWN -> pressStartStop(tokamak);
            case TOKAMAK_HEATING -> {
                // Flip heating, keeping its level.
                var readings = tokamak.readings();
                tokamak.setHeating(!readings.heatingEnabled(), readings.heatingLevel());
            }
            // Toggles and pressurizer orders latch.
            case TOGGLE, PZR_HEATERS, PZR_SPRAY -> on = !on;
            case ROD_TARGET ->
                reactor.adjustRodTarget(back ? -ROD_STEP : ROD_STEP);
            case SCRAM_THRESHOLD ->
                reactor.adjustAutoScramThreshold(back ? -THRESHOLD_STEP : THRESHOLD_STEP);
            default -> { return false; }
        }
        return true;
    }

    /** START and SHUTDOWN: a button pulses and acts; a toggle acts only when switched on. */
    private void pressStartStop(TokamakControl tokamak) {
        if (type.isButton()) {
            pulse = PULSE_TICKS;
        } else {
            // A toggle acts only on the switch-on flip. Switching it off sends nothing to the
            // tokamak.
            on = !on;
            if (!on) {
                return;
            }
        }
        if (function == ModuleFunction.TOKAMAK_SHUTDOWN) {
            boolean wasRunning = tokamak.phase() != TokamakPhase.OFFLINE;
            tokamak.requestShutdown();
            feedback = Component.translatable(KEY + (wasRunning ? "tokamak.shutdown" : "tokamak.already_offline"));
            return;
        }
        TripCause refused = tokamak.requestStart();
        if (refused == TripCause.NONE) {
            feedback = Component.translatable(KEY + "tokamak.start");
        } else {
            feedback = Component.translatable(KEY + "tokamak.refused", Component.translatable(refused.langKey()));
            // The toggle is dropped back to off, so its lamp stops showing a start that did not
            // happen.
            on = false; // a refused start is one the operator must press again
        }
    }

    // ---- the loop ----

    /** One control tick; true when the demand moved. */
    public boolean control(LinkedTarget.Resolved target, MonitorReading sample, double dt,
                           PidController.Tuning tuning) {
        if (!isController()) {
            return false;
        }
        if (function == ModuleFunction.AUTO_PRESSURE) {
            return controlPressure(target, sample, dt, tuning);
        }
        if (function == ModuleFunction.AUTO_FUSION_POWER) {
            return controlFusionPower(target, sample, dt, tuning);
        }
        var reactor = target instanceof LinkedTarget.Reactor r ? r.reactor() : null;
        // On standby, the PID resets and demand returns to -1. The result is true only if the loop
        // had been putting out a demand.
        if (!engaged || reactor == null || !reactor.isFormed() || reactor.isScramRequested()
                || sample.kind() != TargetKind.REACTOR) {
            pid.reset();
            boolean changed = demand >= 0.0F;
            demand = -1.0F;
            return changed;
        }
        double measurement = function == ModuleFunction.AUTO_POWER
                ? sample.value(1) / Math.max(1.0F, sample.value(25))
                : sample.value(0) / TEMPERATURE_SCALE;
        // The PID continues from the held rod order, or from the actual insertion if no order is
        // held.
        float current = reactor.getRodTarget() >= 0.0F
                ? reactor.getRodTarget() : reactor.getControlRodInsertionRatio();
        // A missing structure gives 0 steps.
        int steps = reactor.getStructure().map(s -> s.innerHeight()).orElse(0);
        // Scale the gains down by the core's maximum rod absorption.
        var rodTuning = tuning.scaled(1.0 / Math.max(1.0, reactor.getPhysicsSimulator().getMaxAbsorption()));
        float next = (float) pid.step(setting / 100.0, measurement, dt, current, steps, rodTuning);
        reactor.setRodTarget(next);
        boolean changed = Math.abs(next - demand) > 0.0001F;
        demand = next;
        return changed;
    }

    private boolean controlPressure(LinkedTarget.Resolved target, MonitorReading sample, double dt,
                                    PidController.Tuning tuning) {
        var pressurizer = pressurizerOf(target);
        if (!engaged || pressurizer == null || sample.kind() != TargetKind.REACTOR
                || !sample.flag(23)) {
            pid.reset();
            boolean changed = demand >= 0.0F;
            demand = -1.0F;
            return changed;
        }
        double measurement = sample.value(14) / PRESSURE_SCALE;
        // The pressure loop always steps from 0.5 with 0 steps, unlike the rod loop, which passes
        // current insertion and core height.
        float next = (float) pid.step(setting / 100.0, measurement, dt, 0.5, 0, tuning);
        boolean changed = Math.abs(next - demand) > 0.0001F;
        demand = next;
        // Orders are reasserted right after the new demand is stored, so the pressurizer gets this
        // tick's split.
        holdOrders(target);
        return changed;
    }

    /** Drives the tokamak's fuel rate and heating toward the power setpoint while the plasma
     *  burns; on standby the loop resets and forgets its heating floor. */
    private boolean controlFusionPower(LinkedTarget.Resolved target, MonitorReading sample, double dt,
                                       PidController.Tuning tuning) {
        var tokamak = target instanceof LinkedTarget.Tokamak t ? t.control() : null;
        if (!engaged || tokamak == null || sample.kind() != TargetKind.TOKAMAK
                || !sample.flag(6)
                || TokamakScales.phase(sample.value(8)) != TokamakPhase.BURN) {
            pid.reset();
            heatingFloor = -1.0;
            boolean changed = demand >= 0.0F;
            demand = -1.0F;
            return changed;
        }
        double maxFuel = tokamak.maxFuelRate();
        // A tokamak reporting no maximum fuel rate is treated as having zero fuel, which avoids
        // dividing by zero.
        double fuel = maxFuel > 0.0 ? sample.value(17) / maxFuel : 0.0;
        double heating = sample.flag(20) ? sample.value(21) : 0.0;
        // The floor is taken from the heating level on the first step after a reset or load
        // without one. Later steps balance against that fixed level.
        if (!pid.initialized() || heatingFloor < 0.0) {
            heatingFloor = heating;
        }
        double current = FusionPowerDemand.outputFor(fuel, heating, heatingFloor);
        FusionPowerDemand next = FusionPowerDemand.step(pid, setting / 100.0,
                sample.value(1) / FUSION_POWER_SCALE, dt, current, heatingFloor, tuning);
        tokamak.setFuelRate(next.fuel() * maxFuel);
        // Heating is sent only when the level moves by more than 0.0001, so a steady loop does not
        // reissue it every tick.
        if (Math.abs(next.heating() - heating) > 0.0001) {
            tokamak.setHeating(next.heating() > 0.0, next.heating());
        }
        // The reported demand is the PID's raw output, not the fuel or heating split.
        float output = (float) pid.output();
        boolean changed = Math.abs(output - demand) > 0.0001F;
        demand = output;
        return changed;
    }

    /** Re-asserts the pressurizer orders this module currently holds. Cheap when nothing is
     *  held: the function is checked before the pressurizer is fetched. */
    public void holdOrders(LinkedTarget.Resolved target) {
        // Functions that need no pressurizer return here without looking one up.
        var pressurizer = function.needsPressurizer() ? pressurizerOf(target) : null;
        if (pressurizer == null) {
            return;
        }
        switch (function) {
            case AUTO_PRESSURE -> {
                // On standby (demand -1) the automatic pressure loop holds nothing.
                if (engaged && demand >= 0.0F) {
                    PressureDemand split = PressureDemand.of(demand);
                    pressurizer.holdPressureDemand(split.heaters(), split.spray());
                }
            }
            case PZR_HEATERS -> {
                if (on) {
                    pressurizer.holdBackupHeaters();
                }
            }
            case PZR_SPRAY -> {
                if (on) {
                    pressurizer.holdSpray();
                }
            }
            default -> { }
        }
    }

    // ---- persistence ----

    /** The module's configuration. */
    public CompoundTag writeConfig(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", type.name());
        tag.putString("Function", function.name());
        tag.putString("Label", label);
        tag.putInt("Setting", setting);
        tag.putString("Metric", metric.name());
        tag.putString("Reading", reading.name());
        tag.putString("Output", output.name());
        tag.putBoolean("Engaged", engaged);
        tag.putString("LinkCode", linkCode);
        tag.put("FrequencyFirst", frequencyFirst.saveOptional(registries));
        tag.put("FrequencyLast", frequencyLast.saveOptional(registries));
        return tag;
    }

    /** The module's whole save: configuration, runtime, and the controllers' PID memory. */
    public CompoundTag write(HolderLookup.Provider registries) {
        CompoundTag tag = writeConfig(registries);
        tag.putBoolean("On", on);
        tag.putInt("Pulse", pulse);
        tag.putBoolean("Active", active);
        tag.putFloat("Shown", shown);
        tag.putInt("Signal", signal);
        // Value is saved only for READING. Loading without it restores NaN.
        if (function == ModuleFunction.READING) {
            tag.putFloat("Value", value);
        }
        if (coverTicks > 0) {
            tag.putInt("Cover", coverTicks);
        }
        if (trend != null) {
            tag.putByteArray("Trend", trend.ordered());
            tag.putLong("TrendNext", nextTrendSample);
        }
        // A trend rebuilds its image from the ring on load.
        if (display.length > 0 && trend == null) {
            tag.putByteArray("Display", display);
        }
        if (isController()) {
            CompoundTag loop = new CompoundTag();
            loop.putBoolean("Initialized", pid.initialized());
            loop.putDouble("Integral", pid.integral());
            loop.putDouble("Output", pid.output());
            loop.putDouble("Previous", pid.previousMeasurement());
            loop.putDouble("HeatingFloor", heatingFloor);
            tag.put("Pid", loop);
            tag.putFloat("Demand", demand);
        }
        return tag;
    }

    @Nullable
    public static ControlModule read(CompoundTag tag, HolderLookup.Provider registries) {
        // An unknown type name yields null, and the caller gets no module.
        ModuleType type = ModuleType.byName(tag.getString("Type"));
        if (type == null) {
            return null;
        }
        ControlModule module = new ControlModule(type);
        module.applyConfig(tag, registries);
        module.on = tag.getBoolean("On");
        // Loaded runtime counters are clamped to their legal ranges, so a damaged save cannot
        // start an overlong pulse or cover.
        module.pulse = Mth.clamp(tag.getInt("Pulse"), 0, PULSE_TICKS);
        module.active = tag.getBoolean("Active");
        module.shown = Mth.clamp(tag.getFloat("Shown"), 0.0F, 1.0F);
        module.signal = Mth.clamp(tag.getInt("Signal"), 0, 15);
        module.value = tag.contains("Value") ? tag.getFloat("Value") : Float.NaN;
        module.coverTicks = Mth.clamp(tag.getInt("Cover"), 0, COVER_TICKS);
        if (module.trend != null) {
            module.trend.load(tag.getByteArray("Trend"));
            module.nextTrendSample = tag.getLong("TrendNext");
            module.display = module.trend.ordered();
        } else {
            module.display = tag.getByteArray("Display");
        }
        if (tag.contains("Pid")) {
            CompoundTag loop = tag.getCompound("Pid");
            module.pid.load(loop.getBoolean("Initialized"), loop.getDouble("Integral"),
                    loop.getDouble("Output"), loop.getDouble("Previous"));
            // Demand is kept within -1..1, where -1 is standby. The loaded floor is capped at 1.
            module.demand = Mth.clamp(tag.getFloat("Demand"), -1.0F, 1.0F);
            // Without a saved floor, the next sample sets it.
            module.heatingFloor = loop.contains("HeatingFloor")
                    ? Math.min(1.0, loop.getDouble("HeatingFloor")) : -1.0;
        }
        return module;
    }

    /** Restores the configuration; unknown names fall back to defaults. */
    public void applyConfig(CompoundTag tag, HolderLookup.Provider registries) {
        // The function is applied before the setting because withFunction overwrites the setting
        // with its default and sets the clamp range. withSetting then restores the saved value
        // within that range.
        withFunction(ModuleFunction.byName(tag.getString("Function"), type.defaultFunction()));
        withLabel(tag.getString("Label"));
        withSetting(tag.getInt("Setting"));
        try {
            withMetric(AlarmMetric.valueOf(tag.getString("Metric")));
        } catch (IllegalArgumentException ignored) {
            withMetric(AlarmMetric.TEMPERATURE);
        }
        withReading(GaugeReading.byName(tag.getString("Reading")));
        withOutput(OutputMode.byName(tag.getString("Output")));
        withLinkCode(tag.getString("LinkCode"));
        // Absent means engaged.
        withEngaged(!tag.contains("Engaged") || tag.getBoolean("Engaged"));
        withFrequencies(ItemStack.parseOptional(registries, tag.getCompound("FrequencyFirst")),
                ItemStack.parseOptional(registries, tag.getCompound("FrequencyLast")));
    }
}
