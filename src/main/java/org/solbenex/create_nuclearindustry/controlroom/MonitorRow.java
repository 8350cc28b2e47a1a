/*
 * Builds the text lines of a monitor screen from a MonitorReading. Each constant pairs a
 * TargetKind with a label key and a function that turns the reading's numbered values and flags
 * into a Line of formatted text, meter fraction and Tone, or into null when there is nothing to
 * show. line(reading) runs that function only for readings of the row's own kind, and stamps the
 * row into the result. order merges a MonitorConfig's row list with the enum's declaration order.
 * visible walks that order, skips hidden rows and null lines, and returns what a terminal draws.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.fusion.FusionConfig;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;

/**
 * Every readout a Monitor Terminal (and the Control Room) can show, one entry
 * per line, each able to draw <em>itself</em> from a {@link MonitorReading}.
 */
public enum MonitorRow {
    // ─── reactor ──────────────────────────────────────────────────────────
    REACTOR_TEMPERATURE(TargetKind.REACTOR, "temperature", r -> {
        // The meter is the temperature over 4000, so 2000 °C fills half. Danger is checked before
        // warning, so a reading past both thresholds is BAD, not WARN.
        float degrees = r.value(0);
        return line(fmt("%.0f °C", degrees), degrees / 4000f,
            degrees >= FissionConfig.dangerTemperature() ? Tone.BAD
                : degrees >= FissionConfig.warningTemperature() ? Tone.WARN : Tone.TEXT);
    }),
    REACTOR_POWER(TargetKind.REACTOR, "power", r -> {
        // Rated power is clamped to at least 1, so the meter never divides by zero. Output more
        // than 5% above rated warns: with a rating of 100, anything over 105 MW is WARN.
        float rated = Math.max(1f, r.value(25));
        return line(fmt("%.0f MW", r.value(1)), r.value(1) / rated,
            r.value(1) > rated * 1.05f ? Tone.WARN : Tone.TEXT);
    }),
    /**
     * Damage only appears once there is some; an undamaged core has no line, and a damaged one
     * reads at least 1%, as on the reactor's panel.
     */
    REACTOR_DAMAGE(TargetKind.REACTOR, "damage", r -> r.value(28) > 0
        ? line(fmt("%d%%", Math.max(1, Math.round(r.value(28) * 100f))), r.value(28), Tone.BAD) : null),
    /**
     * pwr drops this row unless flag 23 of the reading is set. Pressure at or above the configured
     * relief-open pressure is BAD, and under 100 bar is WARN.
     */
    REACTOR_PRESSURE(TargetKind.REACTOR, "pressure", r -> pwr(r, () -> {
        float bar = r.value(14);
        return line(fmt("%.0f bar", bar), bar / MonitorReading.PRESSURE_MAX, bar >= PwrConfig.reliefOpenPressure ? Tone.BAD : bar < 100f ? Tone.WARN : Tone.TEXT);
    })),
    /**
     * Margins below 10 °C are BAD, 10 up to 20 are WARN, and 20 or more are GOOD. The text keeps
     * one decimal, so 12.34 prints as 12.3 °C and warns.
     */
    REACTOR_SUBCOOLING(TargetKind.REACTOR, "subcooling", r -> pwr(r, () -> {
        float margin = r.value(17);
        return line(fmt("%.1f °C", margin), margin / MonitorReading.SUBCOOLING_MAX,
            margin < 10f ? Tone.BAD : margin < 20f ? Tone.WARN : Tone.GOOD);
    })),
    /**
     * Level is a 0..1 fraction shown as a percent, and both ends warn. 0.15 and 0.95 are WARN,
     * while exactly 0.20 and 0.90 are not.
     */
    REACTOR_PZR_LEVEL(TargetKind.REACTOR, "pzr_level", r -> pwr(r, () -> {
        float level = r.value(18);
        return line(fmt("%.0f%%", level * 100f), level, level < 0.20f || level > 0.90f ? Tone.WARN : Tone.TEXT);
    })),
    REACTOR_FLOW(TargetKind.REACTOR, "flow", r -> pwr(r, () -> {
        float flow = r.value(19);
        // Zero or negative flow is BAD. Any positive flow is plain TEXT whatever its size.
        return line(fmt("%.0f mB/t", flow), flow / MonitorReading.FLOW_MAX, flow <= 0 ? Tone.BAD : Tone.TEXT);
    })),
    REACTOR_RODS(TargetKind.REACTOR, "rods", r -> {
        // A negative target means there is none to show. Otherwise it is appended: a position of
        // 0.4 and a target of 0.75 read "40% > 75%".
        float target = r.value(7);
        String text = fmt("%.0f%%", r.value(6) * 100f)
            + (target >= 0 ? fmt(" > %.0f%%", target * 100f) : "");
        return line(text, r.value(6), Tone.TEXT);
    }),
    REACTOR_LEGS(TargetKind.REACTOR, "legs", r -> pwr(r,
        () -> line(fmt("%.0f/%.0f °C", r.value(15), r.value(16)), r.value(15) / MonitorReading.LEG_TEMPERATURE_MAX, Tone.TEXT))),
    REACTOR_RELIEF(TargetKind.REACTOR, "relief", r -> pwr(r,
        () -> translated(r.flag(24) ? "open" : "closed", r.flag(24) ? Tone.BAD : Tone.TEXT))),
    REACTOR_CONTAINMENT(TargetKind.REACTOR, "containment", r -> pwr(r, () -> {
        float bar = r.value(21);
        // These are the same thresholds as CONTAINMENT_PRESSURE: from 2 bar WARN, from 5 bar BAD.
        return line(fmt("%.2f bar", bar), bar / MonitorReading.CONTAINMENT_PRESSURE_MAX, bar >= 5f ? Tone.BAD : bar >= 2f ? Tone.WARN : Tone.TEXT);
    })),
    /**
     * This shares the hydrogen helper with CONTAINMENT_HYDROGEN, so both screens shade hydrogen
     * alike.
     */
    REACTOR_HYDROGEN(TargetKind.REACTOR, "hydrogen", r -> pwr(r, () -> hydrogen(r.value(22)))),
    REACTOR_VESSEL(TargetKind.REACTOR, "vessel", r -> pwr(r, () -> {
        float remaining = r.value(20);
        // Losing more than a tenth is BAD: 0.89 remaining reads 89% and is BAD, while 0.90 is not.
        return line(fmt("%.0f%%", remaining * 100f), remaining, remaining < 0.90f ? Tone.BAD : Tone.TEXT);
    })),
    /**
     * The value is printed as a negative percent. The meter is full at 0.50, so the warning point
     * of 0.15 fills 30% of it.
     */
    REACTOR_XENON(TargetKind.REACTOR, "xenon",
        r -> line(fmt("-%.0f%%", r.value(4) * 100f), r.value(4) / 0.50f,
            r.value(4) >= 0.15f ? Tone.WARN : Tone.TEXT)),
    REACTOR_COOLANT(TargetKind.REACTOR, "coolant",
        r -> line(fmt("%.0f%%", r.value(8) * 100f), r.value(8), r.value(8) < 0.20f ? Tone.BAD : Tone.TEXT)),
    // No meter to scale against: shown as the core measures it.
    REACTOR_REACTIVITY(TargetKind.REACTOR, "reactivity",
        r -> line(fmt("%+d pcm", Math.round(r.value(26))), -1f, Tone.TEXT)),
    // Shaded against the configured required margin; below it the reading is bad,
    // below twice it a warning.
    REACTOR_SHUTDOWN_MARGIN(TargetKind.REACTOR, "shutdown_margin", r -> {
        float margin = r.value(37);
        double floor = FissionConfig.requiredShutdownMargin;
        // If the configured floor were 1000 pcm, a margin of 1500 would be WARN and 2500 GOOD. The
        // %+ format always prints a sign, as in "+2500 pcm".
        return line(fmt("%+.0f pcm", margin), margin / MonitorReading.SHUTDOWN_MARGIN_MAX,
            margin < floor ? Tone.BAD : margin < 2 * floor ? Tone.WARN : Tone.GOOD);
    }),
    // The boron concentration; shown only once there is at least half a ppm.
    REACTOR_BORON(TargetKind.REACTOR, "boron",
        r -> r.value(39) >= 0.5f
            ? line(fmt("%.0f ppm", r.value(39)), r.value(39) / MonitorReading.BORON_MAX, Tone.TEXT) : null),
    /**
     * This uses the same 4000 scale as REACTOR_TEMPERATURE but is never shaded.
     */
    REACTOR_COOLANT_TEMPERATURE(TargetKind.REACTOR, "coolant_temperature",
        r -> line(fmt("%.0f °C", r.value(27)), r.value(27) / 4000f, Tone.TEXT)),
    // The residual decay heat, in MW; it carries no meter.
    REACTOR_DECAY_HEAT(TargetKind.REACTOR, "decay_heat",
        r -> line(fmt("%.0f MW", r.value(5)), -1f, Tone.TEXT)),
    REACTOR_STEAM(TargetKind.REACTOR, "steam",
        r -> line(fmt("%.0f%%", r.value(9) * 100f), r.value(9), Tone.TEXT)),
    REACTOR_FUEL(TargetKind.REACTOR, "fuel",
        r -> line(fmt("%.0f%%", r.value(10) * 100f), r.value(10), Tone.TEXT)),
    /**
     * The meter fills at a count of 1000, and the quotient is not clamped here.
     */
    REACTOR_NEUTRONS(TargetKind.REACTOR, "neutrons",
        r -> line(fmt("%.0f", r.value(2)), r.value(2) / 1000f, Tone.TEXT)),
    REACTOR_STRESS(TargetKind.REACTOR, "stress", r -> {
        float stress = r.value(13);
        // Stress arrives already in percent (0..100), unlike the 0..1 fractions of most rows. It
        // is therefore divided by 100 for the meter, and it turns BAD from 65.
        return line(fmt("%.0f%%", stress), stress / 100f, stress >= 65f ? Tone.BAD : Tone.TEXT);
    }),

    // ─── turbine ──────────────────────────────────────────────────────────
    TURBINE_SPEED(TargetKind.TURBINE, "speed",
        r -> line(fmt("%.0f RPM", r.value(0)), r.value(0) / 256f, Tone.TEXT)),
    /**
     * The meter comes from the reading's first series, not from the two printed values.
     */
    TURBINE_STEAM_USE(TargetKind.TURBINE, "steam_use",
        r -> line(fmt("%.0f/%.0f mB/t", r.value(1), r.value(2)), r.seriesA(), Tone.TEXT)),
    TURBINE_CAPACITY(TargetKind.TURBINE, "capacity",
        r -> line(fmt("%.0f su", r.value(6)), -1f, Tone.TEXT)),
    TURBINE_STEAM_TANK(TargetKind.TURBINE, "steam_tank",
        r -> line(fmt("%.0f%%", r.value(3) * 100f), r.value(3), Tone.TEXT)),
    /**
     * The answer is a translated yes or no key, so there is no meter.
     */
    TURBINE_EXHAUST(TargetKind.TURBINE, "exhaust",
        r -> translated(r.flag(4) ? "yes" : "no", Tone.TEXT)),

    // ─── cooling tower ────────────────────────────────────────────────────
    TOWER_CONDENSING(TargetKind.COOLING_TOWER, "condensing",
        r -> line(fmt("%.0f/%.0f mB/t", r.value(0), r.value(1)), r.seriesA(), Tone.TEXT)),
    TOWER_WATER(TargetKind.COOLING_TOWER, "water",
        r -> line(fmt("%.0f%%", r.value(2) * 100f), r.value(2), Tone.TEXT)),
    /**
     * The tank warns only when it is over 90% full.
     */
    TOWER_STEAM_TANK(TargetKind.COOLING_TOWER, "steam_tank",
        r -> line(fmt("%.0f%%", r.value(3) * 100f), r.value(3), r.value(3) > 0.90f ? Tone.WARN : Tone.TEXT)),
    TOWER_FANS(TargetKind.COOLING_TOWER, "fans",
        r -> line(fmt("%.0f", r.value(4)), -1f, Tone.TEXT)),

    // ─── tokamak ──────────────────────────────────────────────────────────
    // The trip leads: a quiet machine has no line here at all.
    TOKAMAK_TRIP(TargetKind.TOKAMAK, "trip",
        r -> r.flag(22) ? new Line(null, TokamakScales.trip(r.value(9)).langKey(), true, -1f, Tone.BAD) : null),
    TOKAMAK_PLASMA(TargetKind.TOKAMAK, "plasma", r -> {
        float kev = r.value(0);
        // Danger is checked before ignition, so a plasma hot enough for both is BAD, not GOOD. The
        // meter follows seriesA rather than the printed temperature.
        return line(fmt("%.0f °", kev), r.seriesA(), kev >= TokamakScales.DANGER_TEMPERATURE ? Tone.BAD : kev >= TokamakScales.IGNITION_TEMPERATURE ? Tone.GOOD : Tone.TEXT);
    }),
    TOKAMAK_POWER(TargetKind.TOKAMAK, "power",
        r -> line(fmt("%.0f MW", r.value(1)), r.seriesB(), Tone.TEXT)),
    TOKAMAK_GAIN(TargetKind.TOKAMAK, "gain", r -> {
        float q = r.value(12);
        TokamakPhase phase = TokamakScales.phase(r.value(8));
        // Gain is shaded only in the BURN phase. There, ignited is GOOD, below net gain is WARN,
        // and anything between is TEXT. Outside BURN it is always TEXT.
        Tone tone = phase != TokamakPhase.BURN ? Tone.TEXT
            : TokamakScales.ignited(q) ? Tone.GOOD : q < TokamakScales.NET_GAIN ? Tone.WARN : Tone.TEXT;
        return line(TokamakScales.formatGain(q), q / TokamakScales.GAIN_MAX, tone);
    }),
    TOKAMAK_DENSITY(TargetKind.TOKAMAK, "density", r -> {
        float density = r.value(10);
        // Density warns from 0.9 and is BAD from 1.0. The meter is scaled separately by
        // DENSITY_MAX.
        return line(fmt("%.0f%%", density * 100f), density / TokamakScales.DENSITY_MAX,
            density >= 1f ? Tone.BAD : density >= 0.9f ? Tone.WARN : Tone.TEXT);
    }),
    TOKAMAK_INSTABILITY(TargetKind.TOKAMAK, "instability", r -> {
        float unstable = r.value(3);
        // The meter fills as instability nears the disruption level. The line jumps straight to
        // BAD at the warning level, and no WARN tone is used.
        return line(fmt("%.0f%%", unstable), unstable / TokamakScales.DISRUPTION_INSTABILITY,
            unstable >= TokamakScales.INSTABILITY_WARNING ? Tone.BAD : Tone.TEXT);
    }),
    TOKAMAK_FIELD(TargetKind.TOKAMAK, "field",
        r -> line(fmt("%.0f%%", r.value(13) * 100f), r.value(13), Tone.TEXT)),
    TOKAMAK_MAGNETS(TargetKind.TOKAMAK, "magnets", r -> {
        float celsius = r.value(14);
        boolean superconducting = celsius <= TokamakScales.SUPERCONDUCTING_LIMIT;
        // The unit printed is K. Under 100 the value keeps one decimal (4.25 reads 4.3 K), and
        // from 100 it keeps none. Above the superconducting limit the line is BAD only while value
        // 13, the field row's value, exceeds 0.01; otherwise it is TEXT.
        return line(fmt(celsius < 100f ? "%.1f K" : "%.0f K", celsius), celsius / TokamakScales.MAGNET_TEMPERATURE_MAX,
            superconducting ? Tone.GOOD : r.value(13) > 0.01f ? Tone.BAD : Tone.TEXT);
    }),
    TOKAMAK_VACUUM(TargetKind.TOKAMAK, "vacuum", r -> {
        float norm = r.value(15);
        // The meter maps the value from -5..5 onto 0..1: -5 is empty, 0 is half and 5 is full. At
        // or below the vacuum limit the line is GOOD. Above it, the line is BAD only in a phase
        // that has plasma.
        return line(TokamakScales.formatPressure(norm), (norm + 5f) / 10f,
            norm <= FusionConfig.vacuumLimit ? Tone.GOOD
                : TokamakScales.phase(r.value(8)).hasPlasma() ? Tone.BAD : Tone.TEXT);
    }),
    /**
     * With flag 20 clear, the row shows a translated "off" in DIM instead of a power figure.
     */
    TOKAMAK_HEATING(TargetKind.TOKAMAK, "heating", r -> r.flag(20)
        ? line(fmt("%.1f MW", r.value(16)), r.value(16) / TokamakScales.HEATING_MAX, Tone.TEXT)
        : translated("off", Tone.DIM)),
    TOKAMAK_FUEL_RATE(TargetKind.TOKAMAK, "fuel_rate", r -> {
        float max = r.value(18);
        // A maximum of zero or less gives an empty meter, so the quotient never divides by zero.
        return line(fmt("%.2f mB/t", r.value(17)), max > 0 ? r.value(17) / max : 0f, Tone.TEXT);
    }),
    TOKAMAK_HELIUM(TargetKind.TOKAMAK, "helium", r -> {
        float helium = r.value(19);
        // Helium under 10% warns, shading low supply rather than high.
        return line(fmt("%.0f%%", helium * 100f), helium, helium < 0.1f ? Tone.WARN : Tone.TEXT);
    }),
    TOKAMAK_CONFINEMENT(TargetKind.TOKAMAK, "confinement",
        r -> line(fmt("%.0f%%", r.value(2) * 100f), r.value(2), r.value(2) < TokamakScales.MIN_BURN_CONFINEMENT ? Tone.WARN : Tone.TEXT)),
    /**
     * Ash is printed with one decimal and warns from 10%. The meter is scaled by ASH_MAX rather
     * than the plain fraction.
     */
    TOKAMAK_ASH(TargetKind.TOKAMAK, "ash", r -> {
        float ash = r.value(11);
        return line(fmt("%.1f%%", ash * 100f), ash / TokamakScales.ASH_MAX, ash >= 0.10f ? Tone.WARN : Tone.TEXT);
    }),
    TOKAMAK_DEUTERIUM(TargetKind.TOKAMAK, "deuterium",
        r -> line(fmt("%.0f%%", r.value(4) * 100f), r.value(4), Tone.TEXT)),
    TOKAMAK_TRITIUM(TargetKind.TOKAMAK, "tritium",
        r -> line(fmt("%.0f%%", r.value(5) * 100f), r.value(5), Tone.TEXT)),

    // ─── area monitor ─────────────────────────────────────────────────────
    AREA_EXPOSURE(TargetKind.AREA, "exposure", r -> {
        float rad = r.value(1);
        // Exposure is BAD from 1 rad/s and WARN from the configured background rate. Anything
        // below background is GOOD.
        return line(fmt("%.2f rad/s", rad), r.seriesA(),
            rad >= 1f ? Tone.BAD
                : rad >= Config.radiationBackgroundRate ? Tone.WARN : Tone.GOOD);
    }),
    /**
     * The ground reading warns from 0.05 rad/s and draws its meter from seriesB.
     */
    AREA_GROUND(TargetKind.AREA, "ground", r -> line(fmt("%.2f rad/s", r.value(0)), r.seriesB(),
        r.value(0) >= 0.05f ? Tone.WARN : Tone.GOOD)),

    // ─── steam generator ──────────────────────────────────────────────────
    SG_LEVEL(TargetKind.STEAM_GENERATOR, "level", r -> {
        float level = r.value(0);
        // A level below 20% is BAD, and 20% up to 35% is WARN.
        return line(fmt("%.0f%%", level * 100f), level, level < 0.20f ? Tone.BAD : level < 0.35f ? Tone.WARN : Tone.TEXT);
    }),
    SG_STEAM_MADE(TargetKind.STEAM_GENERATOR, "steam_made",
        r -> line(fmt("%.0f mB/t", r.value(1)), r.value(1) / MonitorReading.SG_STEAM_MAX, Tone.TEXT)),
    SG_HEAT(TargetKind.STEAM_GENERATOR, "heat",
        r -> line(fmt("%.0f MW", r.value(4)), r.value(4) / MonitorReading.SG_HEAT_MAX, Tone.TEXT)),
    SG_PRIMARY_DT(TargetKind.STEAM_GENERATOR, "primary_dt",
        r -> line(fmt("%.0f °C", r.value(2)), r.value(2) / MonitorReading.SG_DT_MAX, Tone.TEXT)),
    /**
     * An unformed generator is BAD, so a broken structure stands out on the screen.
     */
    SG_FORMED(TargetKind.STEAM_GENERATOR, "formed",
        r -> translated(r.flag(3) ? "yes" : "no", r.flag(3) ? Tone.GOOD : Tone.BAD)),

    // ─── containment ──────────────────────────────────────────────────────
    CONTAINMENT_PRESSURE(TargetKind.CONTAINMENT, "pressure", r -> {
        float bar = r.value(0);
        return line(fmt("%.2f bar", bar), bar / MonitorReading.CONTAINMENT_PRESSURE_MAX, bar >= 5f ? Tone.BAD : bar >= 2f ? Tone.WARN : Tone.TEXT);
    }),
    CONTAINMENT_HYDROGEN(TargetKind.CONTAINMENT, "hydrogen", r -> hydrogen(r.value(1))),
    CONTAINMENT_SEALED(TargetKind.CONTAINMENT, "sealed",
        r -> translated(r.flag(2) ? "yes" : "no", r.flag(2) ? Tone.GOOD : Tone.BAD)),
    CONTAINMENT_VENT(TargetKind.CONTAINMENT, "vent",
        r -> translated(r.flag(3) ? "open" : "closed", r.flag(3) ? Tone.WARN : Tone.TEXT)),
    /**
     * The meter fraction comes from MonitorReading.activityFraction, and any positive activity
     * warns.
     */
    CONTAINMENT_ACTIVITY(TargetKind.CONTAINMENT, "activity", r ->
        line(fmt("%.2f", r.value(4)), MonitorReading.activityFraction(r.value(4)), r.value(4) > 0 ? Tone.WARN : Tone.TEXT)),
    CONTAINMENT_VOLUME(TargetKind.CONTAINMENT, "volume",
        r -> line(fmt("%.0f m³", r.value(5)), -1f, Tone.TEXT)),

    // ─── antimatter trap ──────────────────────────────────────────────────
    TRAP_STORED(TargetKind.ANTIMATTER_TRAP, "antimatter",
        r -> line(fmt("%.2f ng", r.value(0)), r.value(2), r.value(2) >= 0.95f ? Tone.WARN : Tone.TEXT)),
    /**
     * The state arrives as a float code and is rounded. Codes 1 to 3 name a state; any other
     * value, zero or negative included, reads offline in DIM.
     */
    TRAP_STATE(TargetKind.ANTIMATTER_TRAP, "trap_state", r -> switch (Math.round(r.value(5))) {
        case 1 -> translated("trap_stable", Tone.GOOD);
        case 2 -> translated("trap_low_power", Tone.WARN);
        case 3 -> translated("trap_quenching", Tone.BAD);
        default -> translated("trap_offline", Tone.DIM);
    }),
    /**
     * The field is BAD only when it is below 99.9% while value 0, the stored amount, is positive.
     * A weak field around an empty trap stays TEXT.
     */
    TRAP_FIELD(TargetKind.ANTIMATTER_TRAP, "field", r ->
        line(fmt("%.0f%%", r.value(3) * 100f), r.value(3),
            r.value(3) < 0.999f && r.value(0) > 0 ? Tone.BAD : Tone.TEXT)),
    /**
     * A buffer under a quarter full warns.
     */
    TRAP_BUFFER(TargetKind.ANTIMATTER_TRAP, "trap_buffer",
        r -> line(fmt("%.0f%%", r.value(4) * 100f), r.value(4), r.value(4) < 0.25f ? Tone.WARN : Tone.TEXT)),
    TRAP_DEMAND(TargetKind.ANTIMATTER_TRAP, "trap_demand",
        r -> line(fmt("%.0f FE/t", r.value(6)), -1f, Tone.TEXT)),

    // ─── annihilation generator ───────────────────────────────────────────
    GENERATOR_OUTPUT(TargetKind.ANNIHILATION_GENERATOR, "gen_output", r -> {
        float output = r.value(3);
        // Output that trails value 2, the throttle row's value, by more than 0.01 warns: output
        // 0.5 at throttle 0.6 is WARN. Otherwise any output is GOOD, and zero is DIM.
        return line(fmt("%.0f%%", output * 100f), output,
            output + 0.01f < r.value(2) ? Tone.WARN : output > 0 ? Tone.GOOD : Tone.DIM);
    }),
    GENERATOR_STATUS(TargetKind.ANNIHILATION_GENERATOR, "gen_status", r -> {
        // Code 3 in value 10 is checked first, so a quench shows even while flag 8 is set.
        if (Math.round(r.value(10)) == 3) {
            return translated("gen_quenching", Tone.BAD);
        }
        boolean lit = r.flag(8);
        // Unlit with antimatter still in value 0 is BAD; unlit and empty is merely cold.
        if (!lit && r.value(0) > 0) return translated("gen_no_field", Tone.BAD);
        if (!lit) return translated("gen_cold", Tone.DIM);
        // Lit with zero output is standby, shown as WARN.
        return r.value(3) > 0 ? translated("gen_running", Tone.GOOD) : translated("gen_standby", Tone.WARN);
    }),
    /**
     * Mode codes 1 and 2 are named, and any other rounded value falls back to rotation.
     */
    GENERATOR_MODE(TargetKind.ANNIHILATION_GENERATOR, "gen_mode", r -> switch (Math.round(r.value(4))) {
        case 1 -> translated("gen_mode_electric", Tone.TEXT);
        case 2 -> translated("gen_mode_split", Tone.TEXT);
        default -> translated("gen_mode_rotation", Tone.TEXT);
    }),
    GENERATOR_THROTTLE(TargetKind.ANNIHILATION_GENERATOR, "gen_throttle",
        r -> line(fmt("%.0f%%", r.value(2) * 100f), r.value(2), Tone.TEXT)),
    GENERATOR_CHAMBER(TargetKind.ANNIHILATION_GENERATOR, "antimatter",
        r -> line(fmt("%.3f ng", r.value(0)), r.value(1), r.value(0) <= 0 ? Tone.WARN : Tone.TEXT)),
    GENERATOR_ENERGY(TargetKind.ANNIHILATION_GENERATOR, "gen_energy", r -> {
        float peak = r.value(11);
        // Without a positive peak there is nothing to scale against, so the meter is switched off
        // (-1) instead of dividing by zero.
        return line(fmt("%.0f FE/t", r.value(5)), peak > 0 ? r.value(5) / peak : -1f, Tone.TEXT);
    }),
    GENERATOR_STRESS(TargetKind.ANNIHILATION_GENERATOR, "gen_stress",
        r -> line(fmt("%.0f SU", r.value(6)), -1f, Tone.TEXT)),
    // The consumption rate of the antimatter charge.
    GENERATOR_BURN(TargetKind.ANNIHILATION_GENERATOR, "gen_burn",
        r -> line(fmt("%.2f ng/min", r.value(7)), -1f, Tone.TEXT)),

    // ─── engines ──────────────────────────────────────────────────────────
    // All engine screens share these: thrust, throttle, heat, wear.
    THERMAL_THRUST(TargetKind.THERMAL_ENGINE, "eng_thrust", MonitorRow::engineThrust),
    /**
     * Both engine kinds reuse the same helpers, so they read thrust, throttle, temperature and
     * wear from values 0 to 4 and failure from flag 7.
     */
    THERMAL_THROTTLE(TargetKind.THERMAL_ENGINE, "eng_throttle", MonitorRow::engineThrottle),
    THERMAL_NOZZLE(TargetKind.THERMAL_ENGINE, "eng_nozzle", MonitorRow::engineTemperature),
    THERMAL_WEAR(TargetKind.THERMAL_ENGINE, "eng_wear", MonitorRow::engineWear),
    THERMAL_PROPELLANT(TargetKind.THERMAL_ENGINE, "eng_propellant",
        r -> line(fmt("%.0f%%", r.value(5) * 100f), r.value(5), r.value(5) < 0.1f ? Tone.WARN : Tone.TEXT)),
    THERMAL_FLOW(TargetKind.THERMAL_ENGINE, "eng_flow",
        r -> line(fmt("%.0f mB/t", r.value(6)), -1f, Tone.TEXT)),
    ANTIMATTER_THRUST(TargetKind.ANTIMATTER_ENGINE, "eng_thrust", MonitorRow::engineThrust),
    ANTIMATTER_THROTTLE(TargetKind.ANTIMATTER_ENGINE, "eng_throttle", MonitorRow::engineThrottle),
    ANTIMATTER_COIL(TargetKind.ANTIMATTER_ENGINE, "eng_coil", MonitorRow::engineTemperature),
    ANTIMATTER_WEAR(TargetKind.ANTIMATTER_ENGINE, "eng_wear", MonitorRow::engineWear),
    /**
     * The printed mass is value 8, but the meter follows value 5, the index THERMAL_PROPELLANT
     * uses for its fraction.
     */
    ANTIMATTER_CHAMBER(TargetKind.ANTIMATTER_ENGINE, "antimatter", r -> line(
        // Bulk mass in nanograms, like the generator's chamber above.
        fmt("%.3f ng", r.value(8)), r.value(5), r.value(8) <= 0 ? Tone.WARN : Tone.TEXT)),
    ANTIMATTER_BURN(TargetKind.ANTIMATTER_ENGINE, "eng_burn",
        r -> line(fmt("%.2f ng/min", r.value(6)), -1f, Tone.TEXT)),
    ANTIMATTER_FIELD(TargetKind.ANTIMATTER_ENGINE, "eng_field", r -> {
        float field = r.value(9);
        // The field is BAD below 10% and WARN below 30%.
        return line(fmt("%.0f%%", field * 100f), field,
            field < 0.10f ? Tone.BAD : field < 0.30f ? Tone.WARN : Tone.TEXT);
    }),

    // ─── radar ────────────────────────────────────────────────────────────
    RADAR_TRACKS(TargetKind.RADAR, "radar_tracks", r -> !r.flag(3)
        ? translated("radar_offline", Tone.DIM)
        : line(fmt("%.0f", r.value(0)), Math.min(1f, r.value(0) / 8f), r.value(0) > 0 ? Tone.WARN : Tone.GOOD)),
    /**
     * Any threat turns the count BAD, and a count of zero is GOOD.
     */
    RADAR_THREATS(TargetKind.RADAR, "radar_threats",
        r -> line(fmt("%.0f", r.value(1)), -1f, r.value(1) > 0 ? Tone.BAD : Tone.GOOD)),
    /**
     * With no tracks (value 0 at zero or less) the line is dropped. The ETA turns BAD when value
     * 1, the threat count, is positive.
     */
    RADAR_ETA(TargetKind.RADAR, "radar_eta", r -> r.value(0) <= 0 ? null
        : line(fmt("%.0f s", r.value(2)), -1f, r.value(1) > 0 ? Tone.BAD : Tone.TEXT)),
    /**
     * On a working radar a range of zero or less means everything is covered; a radar that is
     * not at work reaches nothing.
     */
    RADAR_RANGE(TargetKind.RADAR, "radar_range", r -> r.value(5) <= 0 && r.flag(3)
        ? translated("radar_all", Tone.TEXT)
        : line(fmt("%.0f m", r.value(5)), -1f, Tone.TEXT));

    /**
     * values() returns a new array on each call, so one copy is cached here and scanned by forKind
     * and parse.
     */
    private static final MonitorRow[] VALUES = values();

    private final TargetKind kind;
    private final String label;
    /**
     * The function returns null for rows with nothing to show. The Lines it builds have a null
     * row, which line(reading) fills in.
     */
    private final Function<MonitorReading, @Nullable Line> line;

    MonitorRow(TargetKind kind, String label, Function<MonitorReading, @Nullable Line> line) {
        this.kind = kind;
        this.label = label;
        this.line = line;
    }

    public TargetKind kind() {
        return kind;
    }

    /**
     * Every label shares the KEY prefix, so REACTOR_POWER gives
     * create_nuclearindustry.monitor.power. Rows of different kinds can share a label, as
     * "pressure" and "antimatter" do, and therefore a key.
     */
    public String labelKey() {
        return KEY + label;
    }

    /** This readout's line, or {@code null} when it has nothing worth a line. */
    public @Nullable Line line(MonitorReading reading) {
        // Checking the kind first keeps a row from reading value indices that belong to another
        // device's reading.
        if (reading.kind() != kind) return null;
        Line made = line.apply(reading);
        // of copies the Line with this row set, so that labelKey works on the result.
        return made == null ? null : made.of(this);
    }

    // ─── listing ──────────────────────────────────────────────────────────────

    public static List<MonitorRow> forKind(TargetKind kind) {
        List<MonitorRow> rows = new ArrayList<>();
        // Rows come back in declaration order, which order also uses as its fallback.
        for (MonitorRow row : VALUES) if (row.kind == kind) rows.add(row);
        return rows;
    }

    /**
     * The order a terminal shows them in: the configured rows first, in the
     * configured order, then everything the config has not heard of, in the
     * enum's own. That last half keeps a stale config file from hiding rows
     * it does not list.
     */
    public static List<MonitorRow> order(TargetKind kind, MonitorConfig config) {
        List<MonitorRow> order = new ArrayList<>();
        // Config entries of another kind and repeated entries are skipped, so each row appears at
        // most once.
        for (MonitorRow row : config.rows()) {
            if (row.kind == kind && !order.contains(row)) order.add(row);
        }
        // Rows the config does not list are appended afterwards, each once, in declaration order.
        for (MonitorRow row : forKind(kind)) {
            if (!order.contains(row)) order.add(row);
        }
        return order;
    }

    /** Everything this terminal would show for {@code reading}, in its order. */
    public static List<Line> visible(MonitorReading reading, MonitorConfig config) {
        List<Line> lines = new ArrayList<>();
        // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, hence the
        // branch for an empty hidden list.
        Set<MonitorRow> hidden = config.hidden().isEmpty() ? Set.<MonitorRow>of()
            : EnumSet.copyOf(config.hidden());
        // Hidden rows are skipped before their function runs, and rows that return null are
        // dropped. The list can therefore be shorter than order.
        for (MonitorRow row : order(reading.kind(), config)) {
            if (hidden.contains(row)) continue;
            Line line = row.line(reading);
            if (line != null) lines.add(line);
        }
        return lines;
    }

    public static @Nullable MonitorRow parse(String name) {
        // Matching is on the exact constant name and is case-sensitive. An unknown name returns
        // null instead of throwing as valueOf would.
        for (MonitorRow row : VALUES) if (row.name().equals(name)) return row;
        return null;
    }

    // ─── one line ─────────────────────────────────────────────────────────────

    public static final String KEY = "create_nuclearindustry.monitor.";

    /**
     * One readout, drawn: its words, its shading, and how to paint it.
     *
     * @param row         which row it is (set by {@link #line}, not by the rows)
     * @param value       the formatted value, or a language key if {@code translated}
     * @param translated  whether {@link #value} is a key still to be translated
     * @param gauge       fill fraction for a bar, or negative for "no bar"
     * @param tone        how loudly to draw it
     */
    public record Line(MonitorRow row, String value, boolean translated, float gauge, Tone tone) {

        /** The row's label key. */
        public String labelKey() {
            // This needs row to be set. Lines from the private helpers receive one only after
            // line(reading) passes them through of.
            return row.labelKey();
        }

        /**
         * Being private, only this enum sets the owner. A record cannot be changed, so a new Line
         * is built.
         */
        private Line of(MonitorRow owner) {
            return new Line(owner, value, translated, gauge, tone);
        }
    }

    /** How loudly a line draws. */
    public enum Tone {
        TEXT, DIM, GOOD, WARN, BAD
    }

    // ─── helpers ──────────────────────────────────────────────────────────────

    private static @Nullable Line pwr(MonitorReading r, Supplier<@Nullable Line> line) {
        // The Supplier defers the row's work, so nothing is read or formatted when flag 23 is
        // clear.
        return r.flag(23) ? line.get() : null;
    }

    private static Line line(String value, float gauge, Tone tone) {
        // The row is left null for line(reading) to fill. The value is literal text, not a
        // language key.
        return new Line(null, value, false, gauge, tone);
    }

    private static Line translated(String key, Tone tone) {
        // KEY is prefixed here so callers pass only the short suffix. Translated lines never carry
        // a meter.
        return new Line(null, KEY + key, true, -1f, tone);
    }

    private static Line engineThrust(MonitorReading r) {
        // A failed engine says so: the operator must never mistake a dead engine
        // for a throttled one.
        if (r.flag(7)) return translated("eng_failed", Tone.BAD);
        // Positive thrust draws GOOD and zero draws DIM; neither has a meter.
        return line(fmt("%.0f", r.value(0)), -1f, r.value(0) > 0 ? Tone.GOOD : Tone.DIM);
    }

    private static Line engineThrottle(MonitorReading r) {
        return line(fmt("%.0f%%", r.value(1) * 100f), r.value(1), Tone.TEXT);
    }

    private static Line engineTemperature(MonitorReading r) {
        // Temperature against its limit.
        float limit = Math.max(1f, r.value(3));
        float heat = r.value(2) / limit;
        return line(fmt("%.0f °C", r.value(2)), Math.min(1f, heat),
            heat > 1f ? Tone.BAD : heat > 0.85f ? Tone.WARN : Tone.TEXT);
    }

    private static Line engineWear(MonitorReading r) {
        // Any wear at all warns, and more than half is BAD. Only exactly zero is GOOD.
        return line(fmt("%.0f%%", r.value(4) * 100f), r.value(4),
            r.value(4) > 0.5f ? Tone.BAD : r.value(4) > 0f ? Tone.WARN : Tone.GOOD);
    }

    private static Line hydrogen(float fraction) {
        // From 0.04 the fraction is BAD, and from 0.02 it is WARN. One decimal is kept, so 0.025
        // reads 2.5% and warns.
        return line(fmt("%.1f%%", fraction * 100f), fraction / MonitorReading.HYDROGEN_MAX,
            fraction >= 0.04f ? Tone.BAD : fraction >= 0.02f ? Tone.WARN : Tone.TEXT);
    }

    /** Locale-pinned formatting. */
    private static String fmt(String format, Object... args) {
        // Locale.ROOT keeps the decimal point a dot under any locale, so 12.5 never prints as
        // 12,5.
        return String.format(Locale.ROOT, format, args);
    }
}
