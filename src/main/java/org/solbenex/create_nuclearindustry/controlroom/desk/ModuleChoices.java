package org.solbenex.create_nuclearindustry.controlroom.desk;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;

/** What can drive a module, as rules only, so every place that offers a choice asks the same. */
public final class ModuleChoices {
    /** The machine kinds a running lamp can report on. */
    private static final List<TargetKind> RUNNING_KINDS =
            List.of(TargetKind.REACTOR, TargetKind.TURBINE, TargetKind.COOLING_TOWER, TargetKind.TOKAMAK);

    private ModuleChoices() {}

    /** How a function fits the machine it is bound to.
     *  {@code NO_PRESSURIZER}: the machine is right but the function needs a pressurizer it lacks. */
    public enum Fit { OK, WRONG_MACHINE, NO_PRESSURIZER }

    /** Whether {@code function} works on a machine of {@code kind}. An unbound or unreadable
     *  binding always fits. */
    public static Fit fit(ModuleFunction function, TargetKind kind, boolean reactorHasPressurizer) {
        // With no machine, or an unreadable one, nothing can be checked, so every function is
        // allowed.
        if (kind == TargetKind.NONE || kind == TargetKind.NO_SIGNAL) return Fit.OK;
        // A running lamp fits every machine that has a notion of "running".
        if (function == ModuleFunction.LAMP_RUNNING) {
            // LAMP_RUNNING declares no needed kind, yet fits only the kinds in RUNNING_KINDS.
            return RUNNING_KINDS.contains(kind) ? Fit.OK : Fit.WRONG_MACHINE;
        }
        // The machine kind is checked before the pressurizer, so a wrong machine never reports
        // NO_PRESSURIZER.
        if (!function.worksOn(kind)) return Fit.WRONG_MACHINE;
        return function.needsPressurizer() && !reactorHasPressurizer
                ? Fit.NO_PRESSURIZER : Fit.OK;
    }

    /** The machine kind the function needs, or {@code null} if it works on any. A running lamp
     *  needs none. */
    @Nullable
    public static TargetKind needs(ModuleFunction function) {
        // Returns null for the running lamp even though it fits only RUNNING_KINDS, because it
        // fits several kinds.
        return function == ModuleFunction.LAMP_RUNNING ? null : function.needs();
    }

    /** The functions a module of {@code type} may offer for the given machine. */
    public static List<ModuleFunction> usable(ModuleType type, TargetKind kind,
                                              boolean reactorHasPressurizer) {
        // Uses the same fit rule as fit, so only functions that fit OK are offered.
        return type.functions().stream()
                .filter(f -> fit(f, kind, reactorHasPressurizer) == Fit.OK)
                .toList();
    }

    /** Whether the function's setting is stepped coarsely; only the signal level is not. */
    public static boolean coarseSetting(ModuleFunction function) {
        return function != ModuleFunction.SIGNAL_LEVEL;
    }

    /** Whether a module of {@code type} running {@code function} has a setting at all. A reading
     *  has one only on a bar graph or a trend recorder. */
    public static boolean hasSetting(ModuleType type, ModuleFunction function) {
        if (function == ModuleFunction.READING) {
            // Other module types fall through to the function's own rule instead.
            return type == ModuleType.BAR_GRAPH || type == ModuleType.TREND_RECORDER;
        }
        return hasSetting(function);
    }

    /** A trend recorder's setting is never coarse. */
    public static boolean coarseSetting(ModuleType type, ModuleFunction function) {
        // Only a fine-stepped function or a trend recorder is not coarse.
        return type != ModuleType.TREND_RECORDER && coarseSetting(function);
    }

    /** See {@link #hasSetting(ModuleType, ModuleFunction)}: the type is needed there because a READING
     *  module's setting depends on the module type. */
    public static boolean hasSetting(ModuleFunction function) {
        return switch (function) {
            // READING returns false here; only the two-argument overload gives it a setting.
            case LAMP_ALARM, SIGNAL_LEVEL, AUTO_POWER, AUTO_TEMPERATURE, AUTO_PRESSURE, AUTO_FUSION_POWER -> true;
            default -> false;
        };
    }
}
