package org.solbenex.create_nuclearindustry.controlroom;

import java.util.Locale;

/** Visual theme of a monitor; looked up by enum name. */
public enum MonitorTheme {
    STANDARD,
    PROCESS_COMPUTER,
    MIMIC_BOARD;

    public String translationKey() {
        // Root locale keeps the key stable under locales with different case rules, such as
        // Turkish.
        return "create_nuclearindustry.monitor.setup.theme." + name().toLowerCase(Locale.ROOT);
    }

    public static MonitorTheme byName(String name) {
        // An unknown or null name falls back to STANDARD, so renaming a constant resets saved
        // monitors to STANDARD.
        for (MonitorTheme theme : values()) if (theme.name().equals(name)) return theme;
        return STANDARD;
    }
}
