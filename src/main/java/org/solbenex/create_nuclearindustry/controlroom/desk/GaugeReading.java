/*
 * Turns a monitor reading into a 0..1 gauge fraction, one constant for each quantity a module can
 * plot. Each constant pairs a target kind with a function that picks values out of a
 * MonitorReading by index and scales them. fraction() checks the kind first, then runs the
 * function and clamps what it returns. Modules pick their pens with defaultPens(), which falls
 * back on forKind() and its declaration order. They store a pen by its constant name and read it
 * back with parse() or byName(), and translationKey() gives each pen its label.
 */
package org.solbenex.create_nuclearindustry.controlroom.desk;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.ToDoubleFunction;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.TokamakScales;

/**
 * What a module can read, in normalized form: {@code 0..1} of its own range.
 *
 * <p>Each reading belongs to one kind of target: against a reading of any other
 * kind it reads 0.</p>
 */
public enum GaugeReading {
    /**
     * The raw value is divided by a fixed full scale, so a value of 2000 reads 0.5, and anything
     * above 4000 is clamped to 1 in fraction().
     */
    REACTOR_TEMPERATURE(TargetKind.REACTOR, r -> r.value(0) / 4000.0),
    /**
     * The divisor is floored at 1, so a value(25) of 0.4 or of 0 divides by 1 instead of inflating
     * the fraction or dividing by zero.
     */
    REACTOR_POWER(TargetKind.REACTOR, r -> r.value(1) / Math.max(1.0, r.value(25))),
    REACTOR_RODS(TargetKind.REACTOR, r -> r.value(6)),
    /**
     * Dividing by 0.5 doubles the value, so 0.25 reads 0.5 and 0.5 already fills the gauge.
     */
    REACTOR_XENON(TargetKind.REACTOR, r -> r.value(4) / 0.5),
    REACTOR_COOLANT(TargetKind.REACTOR, r -> r.value(8)),
    REACTOR_STEAM(TargetKind.REACTOR, r -> r.value(9)),
    REACTOR_FUEL(TargetKind.REACTOR, r -> r.value(10)),
    TURBINE_SPEED(TargetKind.TURBINE, r -> r.value(0) / 256.0),
    TURBINE_LOAD(TargetKind.TURBINE, MonitorReading::seriesA),
    TOWER_LOAD(TargetKind.COOLING_TOWER, MonitorReading::seriesA),
    TOWER_WATER(TargetKind.COOLING_TOWER, r -> r.value(2)),
    PLASMA_TEMPERATURE(TargetKind.TOKAMAK, MonitorReading::seriesA),
    FUSION_POWER(TargetKind.TOKAMAK, MonitorReading::seriesB),
    CONFINEMENT(TargetKind.TOKAMAK, r -> r.value(2)),
    INSTABILITY(TargetKind.TOKAMAK, r -> r.value(3) / 100.0),
    AREA_EXPOSURE(TargetKind.AREA, MonitorReading::seriesA),
    AREA_GROUND(TargetKind.AREA, MonitorReading::seriesB),
    REACTOR_PRESSURE(TargetKind.REACTOR, r -> r.value(14) / MonitorReading.PRESSURE_MAX),
    REACTOR_HOT_LEG(TargetKind.REACTOR, r -> r.value(15) / MonitorReading.LEG_TEMPERATURE_MAX),
    REACTOR_COLD_LEG(TargetKind.REACTOR, r -> r.value(16) / MonitorReading.LEG_TEMPERATURE_MAX),
    REACTOR_SUBCOOLING(TargetKind.REACTOR, r -> r.value(17) / MonitorReading.SUBCOOLING_MAX),
    PRESSURIZER_LEVEL(TargetKind.REACTOR, r -> r.value(18)),
    PRIMARY_FLOW(TargetKind.REACTOR, r -> r.value(19) / MonitorReading.FLOW_MAX),
    VESSEL_LEVEL(TargetKind.REACTOR, r -> r.value(20)),
    REACTOR_CONTAINMENT_PRESSURE(TargetKind.REACTOR, r -> r.value(21) / MonitorReading.CONTAINMENT_PRESSURE_MAX),
    SG_LEVEL(TargetKind.STEAM_GENERATOR, r -> r.value(0)),
    SG_STEAM(TargetKind.STEAM_GENERATOR, r -> r.value(1) / MonitorReading.SG_STEAM_MAX),
    SG_HEAT(TargetKind.STEAM_GENERATOR, r -> r.value(4) / MonitorReading.SG_HEAT_MAX),
    SG_PRIMARY_DT(TargetKind.STEAM_GENERATOR, r -> r.value(2) / MonitorReading.SG_DT_MAX),
    CONTAINMENT_PRESSURE(TargetKind.CONTAINMENT, r -> r.value(0) / MonitorReading.CONTAINMENT_PRESSURE_MAX),
    CONTAINMENT_HYDROGEN(TargetKind.CONTAINMENT, r -> r.value(1) / MonitorReading.HYDROGEN_MAX),
    CONTAINMENT_ACTIVITY(TargetKind.CONTAINMENT, r -> MonitorReading.activityFraction(r.value(4))),
    FUSION_GAIN(TargetKind.TOKAMAK, r -> r.value(12) / TokamakScales.GAIN_MAX),
    PLASMA_DENSITY(TargetKind.TOKAMAK, r -> r.value(10) / TokamakScales.DENSITY_MAX),
    HELIUM_ASH(TargetKind.TOKAMAK, r -> r.value(11) / TokamakScales.ASH_MAX),
    MAGNETIC_FIELD(TargetKind.TOKAMAK, r -> r.value(13)),
    MAGNET_TEMPERATURE(TargetKind.TOKAMAK, r -> r.value(14) / TokamakScales.MAGNET_TEMPERATURE_MAX),
    // Signed pressure: -5..5 maps onto 0..1.
    CHAMBER_PRESSURE(TargetKind.TOKAMAK, r -> (r.value(15) - TokamakScales.VACUUM_MIN) / (TokamakScales.VACUUM_MAX - TokamakScales.VACUUM_MIN)),
    HEATING_POWER(TargetKind.TOKAMAK, r -> r.value(16) / TokamakScales.HEATING_MAX),
    /**
     * This ratio is guarded so a divisor of zero or below reads 0 instead of dividing by it; the
     * same guard recurs in GENERATOR_ENERGY, THERMAL_NOZZLE and ANTIMATTER_COIL.
     */
    FUEL_RATE(TargetKind.TOKAMAK, r -> r.value(18) > 0 ? r.value(17) / r.value(18) : 0.0),
    LIQUID_HELIUM(TargetKind.TOKAMAK, r -> r.value(19)),
    TRITIUM(TargetKind.TOKAMAK, r -> r.value(5)),
    TRAP_ANTIMATTER(TargetKind.ANTIMATTER_TRAP, r -> r.value(2)),
    TRAP_FIELD(TargetKind.ANTIMATTER_TRAP, r -> r.value(3)),
    TRAP_BUFFER(TargetKind.ANTIMATTER_TRAP, r -> r.value(4)),
    GENERATOR_OUTPUT(TargetKind.ANNIHILATION_GENERATOR, r -> r.value(3)),
    GENERATOR_THROTTLE(TargetKind.ANNIHILATION_GENERATOR, r -> r.value(2)),
    GENERATOR_CHAMBER(TargetKind.ANNIHILATION_GENERATOR, r -> r.value(1)),
    GENERATOR_ENERGY(TargetKind.ANNIHILATION_GENERATOR, r ->
            r.value(11) > 0 ? r.value(5) / r.value(11) : 0.0),
    THERMAL_THROTTLE(TargetKind.THERMAL_ENGINE, r -> r.value(1)),
    THERMAL_NOZZLE(TargetKind.THERMAL_ENGINE, r ->
            r.value(3) > 0 ? r.value(2) / r.value(3) : 0.0),
    THERMAL_PROPELLANT(TargetKind.THERMAL_ENGINE, r -> r.value(5)),
    ANTIMATTER_THROTTLE(TargetKind.ANTIMATTER_ENGINE, r -> r.value(1)),
    ANTIMATTER_COIL(TargetKind.ANTIMATTER_ENGINE, r ->
            r.value(3) > 0 ? r.value(2) / r.value(3) : 0.0),
    ANTIMATTER_CHAMBER(TargetKind.ANTIMATTER_ENGINE, r -> r.value(5)),
    REACTOR_SHUTDOWN_MARGIN(TargetKind.REACTOR, r -> r.value(37) / MonitorReading.SHUTDOWN_MARGIN_MAX),
    REACTOR_BORON(TargetKind.REACTOR, r -> r.value(39) / MonitorReading.BORON_MAX),
    /**
     * A value of 2 reads 0.25, and 8 or more clamps to full.
     */
    RADAR_TRACKS(TargetKind.RADAR, r -> r.value(0) / 8.0),
    RADAR_THREATS(TargetKind.RADAR, r -> r.value(1) / 4.0);

    private final TargetKind kind;
    /**
     * The function returns an unclamped fraction; the 0..1 clamp is applied only in fraction(), so
     * a function may go out of range freely.
     */
    private final ToDoubleFunction<MonitorReading> fraction;

    GaugeReading(TargetKind kind, ToDoubleFunction<MonitorReading> fraction) {
        this.kind = kind;
        this.fraction = fraction;
    }

    public TargetKind kind() {
        return kind;
    }

    /** {@code 0} for a reading of another kind, otherwise this reading's fraction, clamped to 0..1. */
    public float fraction(MonitorReading reading) {
        // A mismatched kind returns 0 before the function runs, so none of these index lookups is
        // ever made on a reading of another kind.
        if (reading.kind() != kind) return 0F;
        // A value past the full scale reads 1, and a negative one reads 0; for example,
        // CHAMBER_PRESSURE at VACUUM_MIN reads 0.
        return (float) Math.max(0, Math.min(1, fraction.applyAsDouble(reading)));
    }

    /** The pens a module shows by default for a kind of target. */
    public static List<GaugeReading> defaultPens(TargetKind kind, boolean pressurized) {
        // The pressurized flag changes only the REACTOR pens and is ignored for every other kind.
        return switch (kind) {
            case REACTOR -> pressurized
                    ? List.of(REACTOR_PRESSURE, REACTOR_HOT_LEG, PRESSURIZER_LEVEL)
                    : List.of(REACTOR_TEMPERATURE, REACTOR_POWER);
            case STEAM_GENERATOR -> List.of(SG_LEVEL, SG_STEAM, SG_PRIMARY_DT);
            case CONTAINMENT -> List.of(CONTAINMENT_PRESSURE, CONTAINMENT_HYDROGEN, CONTAINMENT_ACTIVITY);
            case TOKAMAK -> List.of(FUSION_POWER, PLASMA_TEMPERATURE, PLASMA_DENSITY);
            case ANTIMATTER_TRAP -> List.of(TRAP_ANTIMATTER, TRAP_FIELD, TRAP_BUFFER);
            case ANNIHILATION_GENERATOR -> List.of(GENERATOR_OUTPUT, GENERATOR_THROTTLE, GENERATOR_CHAMBER);
            case THERMAL_ENGINE -> List.of(THERMAL_THROTTLE, THERMAL_NOZZLE, THERMAL_PROPELLANT);
            case ANTIMATTER_ENGINE -> List.of(ANTIMATTER_THROTTLE, ANTIMATTER_COIL, ANTIMATTER_CHAMBER);
            // Any other kind shows its first two readings.
            default -> forKind(kind).stream().limit(2).toList();
        };
    }

    /**
     * The result keeps declaration order, which decides the default pens of the kinds without a
     * pen list of their own.
     */
    public static List<GaugeReading> forKind(TargetKind kind) {
        return Arrays.stream(values())
                .filter(r -> r.kind == kind)
                .toList();
    }

    public String translationKey() {
        // Locale.ROOT keeps the lowercasing the same on every system locale; REACTOR_HOT_LEG
        // becomes the key ending in reading.reactor_hot_leg.
        return "create_nuclearindustry.control_module.reading." + name().toLowerCase(Locale.ROOT);
    }

    /** The reading of that name, or {@code null} if there is none. */
    @Nullable
    public static GaugeReading parse(String name) {
        // The match is exact and case-sensitive, and a null name matches no constant, so it yields
        // null.
        for (GaugeReading reading : values()) {
            if (reading.name().equals(name)) return reading;
        }
        return null;
    }

    /** The reading of that name, falling back to {@link #REACTOR_TEMPERATURE}. */
    public static GaugeReading byName(String name) {
        try {
            // valueOf throws IllegalArgumentException for an unknown name, which is caught here so
            // a stored name that no longer matches falls back instead of failing.
            return valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return REACTOR_TEMPERATURE;
        }
    }
}
