package org.solbenex.create_nuclearindustry.controlroom;

import java.util.Locale;

/** How the sections of a monitor panel are arranged. */
public enum MonitorLayout {
    AUTO,
    LIST,
    CHART,
    BOTH;

    public String translationKey() {
        // The key uses Locale.ROOT so lowering the name gives the same key under every system
        // locale.
        return "create_nuclearindustry.monitor.setup.layout." + name().toLowerCase(Locale.ROOT);
    }

    /** Falls back to {@link #AUTO} for an unknown name. */
    public static MonitorLayout byName(String name) {
        for (MonitorLayout layout : values()) {
            // The match is exact and case-sensitive, so a lower-case name falls back to AUTO.
            if (layout.name().equals(name)) return layout;
        }
        return AUTO;
    }
}
