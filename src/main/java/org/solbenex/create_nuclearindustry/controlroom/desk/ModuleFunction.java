package org.solbenex.create_nuclearindustry.controlroom.desk;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;

/** What a control module does, and which machine it needs to be bound to. */
public enum ModuleFunction {
    SCRAM(TargetKind.REACTOR),
    PULSE(null),
    AUTO_SCRAM(TargetKind.REACTOR),
    TOKAMAK_FUEL(TargetKind.TOKAMAK),
    TOGGLE(null),
    ROD_TARGET(TargetKind.REACTOR),
    SCRAM_THRESHOLD(TargetKind.REACTOR),
    SIGNAL_LEVEL(null),
    LAMP_SCRAM(TargetKind.REACTOR),
    LAMP_RUNNING(null),
    LAMP_NO_SIGNAL(null),
    LAMP_ALARM(null),
    READING(null),
    AUTO_POWER(TargetKind.REACTOR),
    AUTO_TEMPERATURE(TargetKind.REACTOR),
    PZR_HEATERS(TargetKind.REACTOR, true),
    PZR_SPRAY(TargetKind.REACTOR, true),
    AUTO_PRESSURE(TargetKind.REACTOR, true),
    /** Is a pressurizer relief valve open: only exists where there is one. */
    LAMP_RELIEF_OPEN(TargetKind.REACTOR, true),
    TOKAMAK_START(TargetKind.TOKAMAK),
    TOKAMAK_SHUTDOWN(TargetKind.TOKAMAK),
    TOKAMAK_HEATING(TargetKind.TOKAMAK),
    AUTO_FUSION_POWER(TargetKind.TOKAMAK),
    CORE_VIEW(TargetKind.REACTOR),
    PLASMA_VIEW(TargetKind.TOKAMAK),
    LAMP_COLD_SHUTDOWN(TargetKind.REACTOR);

    /** The machine kind the function can act on; {@code null} when it works on any. */
    @Nullable
    private final TargetKind needs;
    /** Whether the function also needs the bound reactor to have a pressurizer. */
    private final boolean needsPressurizer;

    /**
     * Functions declared with one argument never need a pressurizer.
     */
    ModuleFunction(@Nullable TargetKind needs) { this(needs, false); }

    ModuleFunction(@Nullable TargetKind needs, boolean needsPressurizer) {
        this.needs = needs;
        this.needsPressurizer = needsPressurizer;
    }

    public boolean needsPressurizer() { return needsPressurizer; }

    /** see {@link #needs}: {@code null} when the function does not care what type of machine it is bound to */
    @Nullable
    public TargetKind needs() { return needs; }

    /** True when the function needs no particular machine or {@code kind} is the one it needs. */
    public boolean worksOn(TargetKind kind) {
        // This ignores the pressurizer; ModuleChoices.fit checks that separately.
        return needs == null || needs == kind;
    }

    public String translationKey() {
        // Locale.ROOT keeps the key stable whatever the default locale is.
        return "create_nuclearindustry.control_module.function." + name().toLowerCase(Locale.ROOT);
    }

    /** Tolerant reader: an unknown name gives {@code fallback}. */
    public static ModuleFunction byName(String name, ModuleFunction fallback) {
        // valueOf is case-sensitive and matches exact constant names only.
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

}
