/*
 * Maps each gauge reading to how its number is taken from a monitor sample, the unit label and the
 * decimal count to print. A static block fills an EnumMap once at class load by running the switch
 * for every enum constant, so later lookups find a Spec. Callers pass a reading and a sample to
 * value, which returns NaN for a sample of another kind, and ask unit and decimals separately when
 * formatting. Two helpers build most specs: one returns a slot as stored, the other scales a 0..1
 * slot to a percentage.
 */
package org.solbenex.create_nuclearindustry.controlroom.desk;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TokamakScales;

/**
 * The plain-number read-out of a {@link GaugeReading}: which sample value it shows, under which
 * unit and to how many decimals. Total over {@link GaugeReading}: the switch has no default, so a
 * metric added without a scale/unit does not compile.
 */
public final class ReadingValue {

    /** How a metric is turned into a number. */
    private record Spec(ToDoubleFunction<MonitorReading> value, String unit, int decimals) {}

    /**
     * Filled in the static block for every constant and never written afterwards, so the get calls
     * in value, unit and decimals find a Spec for any non-null reading.
     */
    private static final Map<GaugeReading, Spec> SPECS = new EnumMap<>(GaugeReading.class);

    static {
        for (GaugeReading reading : GaugeReading.values()) {
            SPECS.put(reading, spec(reading));
        }
    }

    /**
     * No instances; everything goes through the static methods.
     */
    private ReadingValue() {}

    private static Spec spec(GaugeReading reading) {
        // Slot numbers are per sample kind: slot 0 is the temperature of a reactor sample but the
        // speed of a turbine sample, so a slot has meaning only after the kind check in value.
        return switch (reading) {
            case REACTOR_TEMPERATURE -> of(0, "°C", 0);
            case REACTOR_POWER -> of(1, "MW", 0);
            case REACTOR_RODS -> percent(6, 0);
            case REACTOR_XENON -> percent(4, 0);
            case REACTOR_COOLANT -> percent(8, 0);
            case REACTOR_STEAM -> percent(9, 0);
            case REACTOR_FUEL -> percent(10, 0);
            case TURBINE_SPEED -> of(0, "RPM", 0);
            // Both loads read the sample's seriesA instead of a numbered slot, scaled so that 0.8
            // becomes 80 under the unit %.
            case TURBINE_LOAD, TOWER_LOAD -> new Spec(r -> r.seriesA() * 100.0, "%", 0);
            case TOWER_WATER          -> percent(2, 0);
            case PLASMA_TEMPERATURE -> of(0, "°", 0);
            case FUSION_POWER  -> of(1, "MW", 0);
            case CONFINEMENT   -> percent(2, 0);
            case INSTABILITY   -> of(3, "%", 0);
            case AREA_EXPOSURE -> of(1, "rad/s", 2);
            case AREA_GROUND   -> of(0, "rad/s", 2);
            case REACTOR_PRESSURE -> of(14, "bar", 1);
            case REACTOR_HOT_LEG -> of(15, "°C", 0);
            case REACTOR_COLD_LEG -> of(16, "°C", 0);
            case REACTOR_SUBCOOLING -> of(17, "°C", 1);
            case PRESSURIZER_LEVEL -> percent(18, 0);
            case PRIMARY_FLOW -> of(19, "mB/t", 0);
            case VESSEL_LEVEL -> percent(20, 0);
            case REACTOR_CONTAINMENT_PRESSURE -> of(21, "bar", 2);
            case SG_LEVEL -> percent(0, 0);
            case SG_STEAM -> of(1, "mB/t", 0);
            case SG_HEAT -> of(4, "MW", 0);
            case SG_PRIMARY_DT -> of(2, "°C", 0);
            case CONTAINMENT_PRESSURE -> of(0, "bar", 2);
            case CONTAINMENT_HYDROGEN -> percent(1, 1);
            case CONTAINMENT_ACTIVITY -> of(4, "", 2);
            // The stored gain of an ignited plasma is a marker, not a number: it reads as infinite.
            case FUSION_GAIN -> new Spec(r -> TokamakScales.ignited(r.value(12)) ? Double.POSITIVE_INFINITY : r.value(12), "Q", 1);
            case PLASMA_DENSITY -> percent(10, 0);
            case HELIUM_ASH -> percent(11, 1);
            case MAGNETIC_FIELD -> percent(13, 0);
            case MAGNET_TEMPERATURE -> of(14, "K", 1);
            case CHAMBER_PRESSURE -> of(15, "log Pa", 1);
            case HEATING_POWER -> of(16, "MW", 1);
            case FUEL_RATE -> of(17, "mB/t", 2);
            case LIQUID_HELIUM -> percent(19, 0);
            case TRITIUM -> percent(5, 0);
            case TRAP_ANTIMATTER -> of(0, "ng", 2);
            case TRAP_FIELD -> percent(3, 0);
            case TRAP_BUFFER -> percent(4, 0);
            case GENERATOR_OUTPUT -> percent(3, 0);
            case GENERATOR_THROTTLE -> percent(2, 0);
            case GENERATOR_CHAMBER -> of(0, "ng", 2);
            case GENERATOR_ENERGY -> of(5, "FE/t", 0);
            case THERMAL_THROTTLE, ANTIMATTER_THROTTLE -> percent(1, 0);
            case THERMAL_NOZZLE, ANTIMATTER_COIL -> of(2, "°C", 0);
            case THERMAL_PROPELLANT -> percent(5, 0);
            case ANTIMATTER_CHAMBER -> of(8, "ng", 2);
            case REACTOR_SHUTDOWN_MARGIN -> of(37, "pcm", 0);
            case REACTOR_BORON -> of(39, "ppm", 0);
        case RADAR_TRACKS -> of(0, "trk", 0);
        case RADAR_THREATS -> of(1, "trk", 0);
        };
    }

    /** A raw slot under any unit. */
    private static Spec of(int slot, String unit, int decimals) {
        // The lambda captures slot, so each Spec always reads the same index; decimals is only
        // carried for formatting, and the value itself is not rounded here.
        return new Spec(r -> r.value(slot), unit, decimals);
    }

    /** A 0..1 fraction slot printed as a percentage. */
    private static Spec percent(int slot, int decimals) {
        // For example, 0.375 stored in the slot yields 37.5 under the unit %; rounding to the
        // spec's decimals is left to whoever formats it.
        return new Spec(r -> r.value(slot) * 100.0, "%", decimals);
    }

    /** The reading's value, or {@code NaN} when the sample is of another kind. */
    public static double value(GaugeReading reading, MonitorReading sample) {
        // Returns NaN instead of reading the slot, because the same index in another kind's sample
        // holds an unrelated metric; callers can detect this with Double.isNaN.
        if (sample.kind() != reading.kind()) return Double.NaN;
        return SPECS.get(reading).value().applyAsDouble(sample);
    }

    /**
     * Needs no sample, so the label can be shown even while value returns NaN.
     */
    public static String unit(GaugeReading reading) {
        return SPECS.get(reading).unit();
    }

    /**
     * The number of places the read-out shows, for example 2 for AREA_EXPOSURE and 0 for most
     * percentages.
     */
    public static int decimals(GaugeReading reading) {
        return SPECS.get(reading).decimals();
    }
}
