package org.solbenex.create_nuclearindustry.controlroom;

/** Keyword-based status coloring. */
public final class MonitorStatus {
    private MonitorStatus() {
    }

    public static MonitorRow.Tone tone(String status) {
        // Plain-text statuses are matched exactly, apart from SCRAM, which can appear anywhere in
        // the string. The match is case-sensitive.
        if (status.contains("SCRAM") || status.equals("MELTING") || status.equals("Critical")
                // Translation-key statuses: area radiation and a tripped machine.
                || status.endsWith(".radiation") || status.endsWith(".tripped")) {
            return MonitorRow.Tone.BAD;
        }
        if (status.equals("Running") || status.endsWith(".running")
                // Clear areas and burning plasma read as good.
                || status.endsWith(".clear") || status.endsWith(".burning")) {
            return MonitorRow.Tone.GOOD;
        }
        // Everything else (suspended, idle, cold, unformed, ...) warns.
        return MonitorRow.Tone.WARN;
    }
}
