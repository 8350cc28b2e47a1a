package org.solbenex.create_nuclearindustry.controlroom;

import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.INamedIconOptions;
import com.simibubi.create.foundation.gui.AllIcons;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPreset;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorSeverity;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ShutdownState;

/**
 * The variable an alarm rule watches — one entry per kind of value the panel can trip on.
 */
public enum AlarmMetric implements INamedIconOptions {

    /** Core temperature, in degrees Celsius. */
    TEMPERATURE(AllIcons.I_PRIORITY_VERY_HIGH, TargetKind.REACTOR) {
        // Setting 25 gives 1000 °C.
        @Override public float scaled(int setting) { return setting * 40f; }
        // Locale.ROOT keeps the decimal separator the same regardless of the player's locale.
        @Override public String format(int setting) { return String.format(Locale.ROOT, "%.0f\u00b0C", scaled(setting)); }

        @Override float reading(MonitorReading reading) { return reading.value(0); }
    },

    /** Power as a percentage of the rated output. */
    POWER(AllIcons.I_PRIORITY_HIGH, TargetKind.REACTOR) {
        @Override public float scaled(int setting) { return setting * 1.5f; }
        @Override public String format(int setting) { return String.format(Locale.ROOT, "%.0f%%", scaled(setting)); }

        @Override float reading(MonitorReading reading) {
            float rated = reading.value(25);
            // Power is value 1 divided by value 25, as a percentage. When value 25 is zero or
            // negative the reading is 0 rather than a division by zero.
            return rated > 0 ? reading.value(1) / rated * 100f : 0f;
        }
    },

    /** Xenon poison buildup (0–100%). */
    XENON(AllIcons.I_PATTERN_CHANCE_50, TargetKind.REACTOR) {
        // The sample value is a fraction from 0 to 1 and is shown as a percentage, so 0.3 reads as
        // 30.
        @Override float reading(MonitorReading reading) { return reading.value(4) * 100f; }
    },

    /** Coolant mass fraction (0–100%) — alarms when it drops below the setting. */
    COOLANT_LOW(AllIcons.I_PRIORITY_LOW, TargetKind.REACTOR) {
        @Override boolean below() { return true; }

        @Override float reading(MonitorReading reading) { return reading.value(8) * 100f; }
    },

    /** Emergency shutdown engaged (0/1 flag). */
    SCRAM(AllIcons.I_STOP, TargetKind.REACTOR) {
        @Override float reading(MonitorReading reading) { return reading.flag(11) ? 1f : 0f; }
        // Flag metrics ignore the setting and trip on any positive reading.
        @Override boolean tripped(float reading, int setting) { return reading > 0f; }

        @Override public String format(int setting) { return "-"; }
    },

    /** Turbine mechanical load (0–100%). */
    TURBINE_LOAD(AllIcons.I_ROTATE_CCW, TargetKind.TURBINE) {
        @Override float reading(MonitorReading reading) { return reading.seriesA() * 100f; }
    },

    /** Cooling tower fan load (0–100%). */
    TOWER_LOAD(AllIcons.I_FX_FIELD_ON, TargetKind.COOLING_TOWER) {
        @Override float reading(MonitorReading reading) { return reading.seriesA() * 100f; }
    },

    /** Area radiation, in Rads/s. */
    AREA_RADIATION(AllIcons.I_TARGET, TargetKind.AREA) {
        // Setting 15 gives 1.5 rad/s.
        @Override public float scaled(int setting) { return setting * 0.1f; }
        @Override public String format(int setting) { return String.format(Locale.ROOT, "%.1f rad/s", scaled(setting)); }

        @Override float reading(MonitorReading reading) { return reading.value(1); }
    },

    /** Plasma temperature, in degrees. */
    PLASMA_TEMPERATURE(AllIcons.I_FX_SURFACE_ON, TargetKind.TOKAMAK) {
        // Setting 100 gives 6000° and setting 50 gives 3000°.
        @Override public float scaled(int setting) { return setting * 6000f / 100f; }
        @Override public String format(int setting) { return String.format(Locale.ROOT, "%.0f\u00b0", scaled(setting)); }

        @Override float reading(MonitorReading reading) { return reading.value(0); }
    },

    /** Plasma instability (0–100%). */
    PLASMA_INSTABILITY(AllIcons.I_DICE, TargetKind.TOKAMAK) {
        @Override float reading(MonitorReading reading) { return reading.value(3); }
    },

    /** Reactor pressure exceeds the setting × 2.5 bar. */
    PRESSURE_HIGH(AllIcons.I_PRIORITY_VERY_HIGH, TargetKind.REACTOR) {
        // Setting 100 gives 250 bar and setting 40 gives 100 bar.
        @Override public float scaled(int setting) { return setting * 250f / 100f; }
        @Override public String format(int setting) { return String.format(Locale.ROOT, "%.0f bar", scaled(setting)); }

        @Override float reading(MonitorReading reading) { return reading.value(14); }
        @Override boolean applies(MonitorReading sample) { return pressurized(sample); }
    },

    /** Reactor pressure falls below the setting × 2.5 bar. */
    PRESSURE_LOW(AllIcons.I_PRIORITY_VERY_LOW, TargetKind.REACTOR) {
        @Override boolean below() { return true; }

        // Shares PRESSURE_HIGH's scale and format so the low and high pressure settings read in
        // the same units.
        @Override public float scaled(int setting) { return PRESSURE_HIGH.scaled(setting); }
        @Override public String format(int setting) { return PRESSURE_HIGH.format(setting); }
        @Override float reading(MonitorReading reading) { return reading.value(14); }
        @Override boolean applies(MonitorReading sample) { return pressurized(sample); }
    },

    /** PWR primary coolant subcooling margin (°C) — alarms when it falls below the setting × 0.5 °C. */
    SUBCOOLING_LOW(AllIcons.I_FX_BLEND, TargetKind.REACTOR) {
        @Override boolean below() { return true; }

        @Override public float scaled(int setting) { return setting * 50f / 100f; }
        @Override public String format(int setting) { return String.format(Locale.ROOT, "%.1f\u00b0C", scaled(setting)); }
        @Override float reading(MonitorReading reading) { return reading.value(17); }
        @Override boolean applies(MonitorReading sample) { return pressurized(sample); }
    },

    /** PWR pressurizer level (0–100%) — alarms when it drops below the setting. */
    PZR_LEVEL(AllIcons.I_FILL, TargetKind.REACTOR) {
        @Override boolean below() { return true; }

        @Override float reading(MonitorReading reading) { return reading.value(18) * 100f; }
        @Override boolean applies(MonitorReading sample) { return pressurized(sample); }
    },

    /** PWR primary-loop coolant flow (mB/t) — alarms when it drops below the setting × 2.56 mB/t (loss of flow). */
    LOSS_OF_FLOW(AllIcons.I_PAUSE, TargetKind.REACTOR) {
        @Override boolean below() { return true; }

        // Setting 100 gives 256 mB/t and setting 25 gives 64 mB/t.
        @Override public float scaled(int setting) { return setting * 256f / 100f; }
        @Override public String format(int setting) { return String.format(Locale.ROOT, "%.0f mB/t", scaled(setting)); }
        @Override float reading(MonitorReading reading) { return reading.value(19); }
        @Override boolean applies(MonitorReading sample) { return pressurized(sample); }
    },

    /** Steam generator water level (0–100%) — alarms when it drops below the setting. */
    SG_LEVEL_LOW(AllIcons.I_FLATTEN, TargetKind.STEAM_GENERATOR) {
        @Override boolean below() { return true; }

        @Override float reading(MonitorReading reading) { return reading.value(0) * 100f; }

        @Override boolean applies(MonitorReading sample) {
            return sample.kind() == TargetKind.STEAM_GENERATOR && sample.flag(3);
        }
    },

    /** Containment internal pressure — alarms when it exceeds the setting × 10 / 100 bar. */
    CONTAINMENT_PRESSURE(AllIcons.I_FX_FIELD_OFF, TargetKind.CONTAINMENT) {
        @Override public float scaled(int setting) { return setting * 10f / 100f; }
        @Override public String format(int setting) { return String.format(Locale.ROOT, "%.1f bar", scaled(setting)); }

        /** The containment's own pressure, or a reactor's containment-side reading. */
        @Override float reading(MonitorReading reading) {
            // A reactor's containment-side pressure is in slot 21, while a containment's own
            // pressure is in slot 0. watches() below admits both kinds.
            return reading.kind() == TargetKind.REACTOR
                ? reading.value(21)
                : reading.value(0);
        }

        // Widens the default single-kind match so rules on this metric also accept reactor
        // samples. The default applies() depends on this override.
        @Override public boolean watches(TargetKind kind) {
            return kind == TargetKind.CONTAINMENT || kind == TargetKind.REACTOR;
        }
    },

    /** Hydrogen in the containment atmosphere (0–100%) — the setting × 0.1%. */
    HYDROGEN(AllIcons.I_PATTERN_CHANCE_25, TargetKind.CONTAINMENT) {
        @Override public float scaled(int setting) { return setting * 0.1f; }
        @Override public String format(int setting) { return String.format(Locale.ROOT, "%.1f%%", scaled(setting)); }

        /** The containment's own atmosphere, or the higher of a reactor's two hydrogen readings. */
        @Override float reading(MonitorReading reading) {
            // A reactor publishes two hydrogen fractions and the larger one is used. A containment
            // publishes a single fraction in slot 1.
            float fraction = reading.kind() == TargetKind.REACTOR
                ? Math.max(reading.value(22), reading.value(45))
                : reading.value(1);
            return fraction * 100f;
        }

        @Override public boolean watches(TargetKind kind) {
            return kind == TargetKind.CONTAINMENT || kind == TargetKind.REACTOR;
        }
    },

    /** Pressure relief open (0/1 flag). */
    RELIEF_OPEN(AllIcons.I_SEND_ONLY, TargetKind.REACTOR) {
        @Override float reading(MonitorReading reading) { return reading.flag(24) ? 1f : 0f; }
        @Override boolean tripped(float reading, int setting) { return reading > 0f; }
        @Override boolean applies(MonitorReading sample) { return pressurized(sample); }

        @Override public String format(int setting) { return "-"; }
    },

    /** Steam generator water level (0–100%) — alarms when it rises past the setting. */
    SG_LEVEL_HIGH(AllIcons.I_OVERLAY, TargetKind.STEAM_GENERATOR) {
        @Override float reading(MonitorReading reading) { return reading.value(0) * 100f; }
        @Override boolean applies(MonitorReading sample) { return steamGeneratorFormed(sample); }
    },

    /** Steam generator steam output (mB/t) — alarms when it drops below the setting × 2.56 mB/t. */
    SG_STEAM_LOW(AllIcons.I_PRIORITY_VERY_LOW, TargetKind.STEAM_GENERATOR) {
        @Override boolean below() { return true; }

        @Override public float scaled(int setting) { return setting * 256f / 100f; }
        @Override public String format(int setting) { return String.format(Locale.ROOT, "%.0f mB/t", scaled(setting)); }
        @Override float reading(MonitorReading reading) { return reading.value(1); }
        @Override boolean applies(MonitorReading sample) { return steamGeneratorFormed(sample); }
    },

    /** Steam generator primary temperature drop (°C) — alarms when it falls below the setting × 0.5 °C. */
    SG_PRIMARY_DT_LOW(AllIcons.I_FX_BLEND_OFF, TargetKind.STEAM_GENERATOR) {
        @Override boolean below() { return true; }

        @Override public float scaled(int setting) { return setting * 50f / 100f; }
        @Override public String format(int setting) { return String.format(Locale.ROOT, "%.1f\u00b0C", scaled(setting)); }
        @Override float reading(MonitorReading reading) { return reading.value(2); }
        @Override boolean applies(MonitorReading sample) { return steamGeneratorFormed(sample); }
    },

    /** The containment is not sealed (0/1 flag). */
    CONTAINMENT_OPEN(AllIcons.I_DISABLE, TargetKind.CONTAINMENT) {
        // The reading is inverted: flag 2 set gives 0, so the alarm trips only while the flag is
        // clear.
        @Override float reading(MonitorReading reading) { return reading.flag(2) ? 0f : 1f; }
        @Override boolean tripped(float reading, int setting) { return reading > 0f; }

        @Override public String format(int setting) { return "-"; }
    },

    /**
     * Containment activity — alarms when the stored radioactivity exceeds the setting, on
     * a logarithmic scale (setting 100 = 100, five decades per 100 steps).
     */
    CONTAINMENT_ACTIVITY(AllIcons.I_PATTERN_CHECKERED, TargetKind.CONTAINMENT) {
        // Logarithmic curve: setting 100 gives 100 × 10^0 = 100, setting 80 gives 100 × 10^-1 =
        // 10, and setting 0 gives 100 × 10^-5 = 0.001, so every 20 steps is one decade.
        @Override public float scaled(int setting) { return (float) (100.0 * Math.pow(10.0, (setting / 100.0 - 1.0) * 5.0)); }
        @Override public String format(int setting) { return String.format(Locale.ROOT, "%.3g", scaled(setting)); }

        @Override float reading(MonitorReading reading) { return reading.value(4); }
    },

    /** Plasma is breathing poor vacuum — base pressure above the setting's threshold. */
    VACUUM_POOR(AllIcons.I_PATTERN_CHANCE_75, TargetKind.TOKAMAK) {
        @Override public float scaled(int setting) { return TokamakScales.vacuumThreshold(setting); }
        @Override public String format(int setting) { return TokamakScales.formatPressure(scaled(setting)); }

        @Override float reading(MonitorReading reading) { return reading.value(15); }

        @Override boolean applies(MonitorReading sample) {
            TokamakPhase phase = tokamakPhase(sample);
            return phase != null && phase.hasPlasma();
        }
    },

    /** An operating tokamak's magnets overheating — temperature above the setting's threshold in kelvin. */
    MAGNET_TEMPERATURE(AllIcons.I_FX_SURFACE_OFF, TargetKind.TOKAMAK) {
        @Override public float scaled(int setting) { return TokamakScales.magnetThreshold(setting); }
        @Override public String format(int setting) { return String.format(Locale.ROOT, "%.1f K", scaled(setting)); }

        @Override float reading(MonitorReading reading) { return reading.value(14); }

        @Override boolean applies(MonitorReading sample) {
            TokamakPhase phase = tokamakPhase(sample);
            return phase != null && TokamakScales.magnetsInUse(phase, sample.value(13));
        }
    },

    /** Fusion gain below the setting's threshold. */
    FUSION_GAIN_LOW(AllIcons.I_MOVE_GAUGE, TargetKind.TOKAMAK) {
        @Override public float scaled(int setting) { return TokamakScales.gainThreshold(setting); }
        @Override public String format(int setting) { return TokamakScales.formatGain(scaled(setting)); }

        /** Only an assembled tokamak can trip; the phase decides what counts as low gain. */
        @Override public boolean tripped(MonitorReading sample, int setting) {
            TokamakPhase phase = tokamakPhase(sample);
            return phase != null && TokamakScales.gainLow(phase, reading(sample), scaled(setting));
        }

        @Override float reading(MonitorReading reading) { return reading.value(12); }
    },

    /** Plasma density (0–100%). */
    PLASMA_DENSITY(AllIcons.I_PATTERN_SOLID, TargetKind.TOKAMAK) {
        @Override float reading(MonitorReading reading) { return reading.value(10) * 100f; }

        @Override boolean applies(MonitorReading sample) {
            TokamakPhase phase = tokamakPhase(sample);
            return phase != null && phase.hasPlasma();
        }
    },

    /** Tritium inventory fraction (0–100%) — alarms when it drops below the setting. */
    TRITIUM_LOW(AllIcons.I_PRIORITY_VERY_LOW, TargetKind.TOKAMAK) {
        @Override boolean below() { return true; }

        @Override float reading(MonitorReading reading) { return reading.value(5) * 100f; }
        @Override boolean applies(MonitorReading sample) { return tokamakPhase(sample) != null; }
    },

    /** Emergency shutdown latched (0/1 flag). */
    TOKAMAK_TRIP(AllIcons.I_CONFIG_DISCARD, TargetKind.TOKAMAK) {
        @Override float reading(MonitorReading reading) { return reading.flag(22) ? 1f : 0f; }
        @Override boolean tripped(float reading, int setting) { return reading > 0f; }

        @Override public String format(int setting) { return "-"; }
    },

    /** Reactor core damage (0–100%). */
    CORE_DAMAGE(AllIcons.I_PRIORITY_VERY_HIGH, TargetKind.REACTOR) {
        @Override float reading(MonitorReading reading) { return reading.value(28) * 100f; }
    },

    /** Antimatter stored in the trap (0–100%). */
    ANTIMATTER_STORED(AllIcons.I_FILL, TargetKind.ANTIMATTER_TRAP) {
        @Override float reading(MonitorReading reading) { return reading.value(2) * 100f; }
    },

    /** Trap containment power (0–100%) — alarms when it drops below the setting. */
    TRAP_POWER(AllIcons.I_PRIORITY_LOW, TargetKind.ANTIMATTER_TRAP) {
        @Override boolean below() { return true; }
        @Override boolean applies(MonitorReading sample) {
            // super.applies() keeps the target-kind check. The extra condition requires value 0 to
            // be positive before the rule can trip.
            return super.applies(sample) && sample.value(0) > 0f;
        }

        @Override float reading(MonitorReading reading) { return reading.value(4) * 100f; }
    },

    /** Component wear headroom (0–100%) — alarms when it drops below the setting. */
    COMPONENT_WEAR(AllIcons.I_CONFIG_DISCARD, TargetKind.REACTOR) {
        @Override boolean below() { return true; }

        @Override float reading(MonitorReading reading) { return reading.value(35) * 100f; }
    },

    /** Turbine blade condition (0–100%) — alarms when it drops below the setting. */
    BLADE_WEAR(AllIcons.I_CONFIG_DISCARD, TargetKind.TURBINE) {
        @Override boolean below() { return true; }

        @Override float reading(MonitorReading reading) { return reading.value(7) * 100f; }
    },

    /** Refuelling outage in progress (0/1 flag). */
    REFUELLING_OUTAGE(AllIcons.I_PAUSE, TargetKind.REACTOR) {
        // Value 36 is used directly rather than through flag(), so any positive value counts as
        // tripped.
        @Override float reading(MonitorReading reading) { return reading.value(36); }
        @Override boolean tripped(float reading, int setting) { return reading > 0f; }

        @Override public String format(int setting) { return "-"; }
    },

    /** Shutdown margin, in pcm (setting × 50) — alarms when it drops below the setting. */
    SHUTDOWN_MARGIN_LOW(AllIcons.I_PRIORITY_LOW, TargetKind.REACTOR) {
        @Override boolean below() { return true; }
        @Override boolean applies(MonitorReading sample) { return reactorFormed(sample); }

        // Setting 10 gives 500 pcm and setting 100 gives 5000 pcm.
        @Override public float scaled(int setting) { return setting * 5000f / 100f; }
        @Override public String format(int setting) { return String.format(Locale.ROOT, "%.0f pcm", scaled(setting)); }

        @Override float reading(MonitorReading reading) { return reading.value(37); }
    },

    /** Cold shutdown engaged (0/1 flag). */
    COLD_SHUTDOWN(AllIcons.I_FX_FIELD_OFF, TargetKind.REACTOR) {
        @Override float reading(MonitorReading reading) {
            // Value 38 holds a ShutdownState ordinal stored as a float. Reordering ShutdownState
            // would silently change which state this matches.
            return reading.value(38) == ShutdownState.COLD_SHUTDOWN.ordinal() ? 1f : 0f;
        }

        @Override boolean tripped(float reading, int setting) { return reading > 0f; }

        @Override public String format(int setting) { return "-"; }
    },

    /** Core level (0–100%) — alarms when it drops below the setting. */
    CORE_LEVEL_LOW(AllIcons.I_FLATTEN, TargetKind.REACTOR) {
        @Override boolean below() { return true; }
        @Override boolean applies(MonitorReading sample) {
            // Needs a formed reactor and a positive value 10. Otherwise the core level is not
            // watched.
            return reactorFormed(sample) && sample.value(10) > 0f;
        }

        @Override float reading(MonitorReading reading) { return reading.value(40) * 100f; }
    },

    /** Share of the decay heat being removed while shut down (0–100%) — alarms when it drops below the setting. */
    DECAY_HEAT_UNREMOVED(AllIcons.I_FX_SURFACE_ON, TargetKind.REACTOR) {
        @Override boolean below() { return true; }
        @Override boolean applies(MonitorReading sample) {
            // Applies only to a formed reactor that is not OPERATING, and only while decay power
            // is at least DECAY_HEAT_WATCHED. Below that level the removed-heat ratio is not
            // watched at all.
            return reactorFormed(sample)
                && sample.value(38) != ShutdownState.OPERATING.ordinal()
                && sample.value(5) >= DECAY_HEAT_WATCHED;
        }

        @Override float reading(MonitorReading reading) {
            float decay = reading.value(5);
            // A decay value of exactly zero reads as 100% removed, so the metric never divides by
            // zero. In practice applies() already filters out decay below DECAY_HEAT_WATCHED.
            return decay > 0f ? reading.value(41) / decay * 100f : 100f;
        }
    },

    /** Radar has tracks (0/1 flag). */
    RADAR_TRACK(AllIcons.I_TARGET, TargetKind.RADAR) {
        @Override float reading(MonitorReading reading) { return reading.value(0); }
        @Override boolean tripped(float reading, int setting) { return reading > 0f; }

        @Override public String format(int setting) { return "-"; }
    },

    /** Radar reports a threat (0/1 flag). */
    RADAR_THREAT(AllIcons.I_PRIORITY_VERY_HIGH, TargetKind.RADAR) {
        // Any positive value trips the alarm, not only a value of 1.
        @Override float reading(MonitorReading reading) { return reading.value(1); }
        @Override boolean tripped(float reading, int setting) { return reading > 0f; }

        @Override public String format(int setting) { return "-"; }
    };

    /** The decay power below which {@link #DECAY_HEAT_UNREMOVED} does not apply. */
    public static final float DECAY_HEAT_WATCHED = 0.5f;

    private final AllIcons icon;
    private final TargetKind watches;

    AlarmMetric(AllIcons icon, TargetKind watches) {
        this.icon = icon;
        this.watches = watches;
    }

    /** The panel setting expressed in this metric's own unit. */
    public float scaled(int setting) { return setting; }

    /** The threshold as the alarm card displays it. */
    public String format(int setting) { return setting + "%"; }

    /**
     * The kind of device this metric reads.
     */
    public TargetKind watches() {
        return watches;
    }

    public boolean watches(TargetKind kind) {
        return kind == watches;
    }

    /** The metric's live value, read out of the watched device's published sample. */
    abstract float reading(MonitorReading reading);

    /**
     * Whether the watched device is in a state the metric is {@linkplain #reading defined in};
     * inapplicable rules never trip.
     */
    boolean applies(MonitorReading sample) {
        // The default accepts any sample of the watched kind. Overrides narrow this with
        // device-state flags.
        return watches(sample.kind());
    }

    private static boolean pressurized(MonitorReading sample) {
        return sample.kind() == TargetKind.REACTOR && sample.flag(23);
    }

    @Nullable
    private static TokamakPhase tokamakPhase(MonitorReading sample) {
        // The phase is null for any non-tokamak sample or while flag 6 is clear. Callers treat
        // null as "not applicable".
        return sample.kind() == TargetKind.TOKAMAK && sample.flag(6)
            ? TokamakScales.phase(sample.value(8)) : null;
    }

    private static boolean reactorFormed(MonitorReading sample) {
        return sample.kind() == TargetKind.REACTOR && sample.flag(12);
    }

    private static boolean steamGeneratorFormed(MonitorReading sample) {
        return sample.kind() == TargetKind.STEAM_GENERATOR && sample.flag(3);
    }

    /** Whether the alarm fires when the value <em>drops</em> below the threshold rather than rising past it. */
    boolean below() { return false; }

    /**
     * Both comparisons are inclusive, so a reading exactly at the threshold trips. A NaN reading
     * never trips in either direction.
     */
    boolean tripped(float reading, int setting) {
        float threshold = scaled(setting);
        return below() ? reading <= threshold : reading >= threshold;
    }

    /**
     * Whether the metric applies to the sample and its reading crosses the setting.
     */
    public boolean tripped(MonitorReading sample, int setting) {
        // applies() is checked first, so reading() is only evaluated for samples it accepts.
        return applies(sample) && tripped(reading(sample), setting);
    }

    /** The live machine value in the same base unit used for trip comparisons, or NaN when not applicable. */
    public float liveValue(MonitorReading sample) {
        // NaN marks "not applicable" so a display can tell it apart from a genuine zero.
        return applies(sample) ? reading(sample) : Float.NaN;
    }

    /** The severity a rule on this metric gets out of the box, before any edit. */
    public AnnunciatorSeverity defaultSeverity() {
        // Looks the severity up by the constant's name, so renaming a constant changes which
        // preset entry it uses.
        return AnnunciatorPreset.defaultSeverity(name());
    }

    /** Whether the metric is a set/cleared flag rather than a numeric measurement. */
    public boolean isFlag() {
        // Flag metrics are recognised by their format() returning "-". A new flag metric must
        // override format() the same way to be treated as one.
        return "-".equals(format(0));
    }

    /** Formats a live machine value in the same engineering unit as its alarm setting. */
    public String formatValue(float value) {
        // Cases without an entry fall through to a whole-number percentage. A metric with its own
        // unit needs a case here as well as in format().
        return switch (this) {
            case TEMPERATURE -> formatted("%.0f\u00b0C", value);
            case SUBCOOLING_LOW, SG_PRIMARY_DT_LOW -> formatted("%.1f\u00b0C", value);
            // Uses one decimal here, while the threshold format() shows whole bar.
            case PRESSURE_HIGH, PRESSURE_LOW -> formatted("%.1f bar", value);
            // Uses two decimals here, one more than the threshold format() shows.
            case CONTAINMENT_PRESSURE -> formatted("%.2f bar", value);
            case CONTAINMENT_ACTIVITY -> formatted("%.3g", value);
            case LOSS_OF_FLOW, SG_STEAM_LOW -> formatted("%.0f mB/t", value);
            case SHUTDOWN_MARGIN_LOW -> formatted("%.0f pcm", value);
            case RADAR_TRACK, RADAR_THREAT -> formatted("%.0f", value);
            case PLASMA_TEMPERATURE -> formatted("%.0f\u00b0", value);
            // Flag values are shown as 1 or 0 rather than formatted as numbers.
            case SCRAM, RELIEF_OPEN, CONTAINMENT_OPEN, TOKAMAK_TRIP, COLD_SHUTDOWN -> value > 0 ? "1" : "0";
            case AREA_RADIATION -> formatted("%.2f rad/s", value);
            case VACUUM_POOR -> TokamakScales.formatPressure(value);
            case MAGNET_TEMPERATURE -> formatted("%.1f K", value);
            case FUSION_GAIN_LOW -> TokamakScales.formatGain(value);
            case HYDROGEN -> formatted("%.2f%%", value);
            default -> formatted("%.0f%%", value);
        };
    }

    private static String formatted(String pattern, float value) {
        return String.format(Locale.ROOT, pattern, value);
    }

    @Override public AllIcons getIcon() { return icon; }

    @Override public String getTranslationKey() {
        // The translation key is built from the lowercased name, so renaming a constant changes
        // its language key.
        return "create_nuclearindustry.alarm.metric." + name().toLowerCase(Locale.ROOT);
    }
}
