package org.solbenex.create_nuclearindustry.integration.sable.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Client-side severity levels of ships, as pushed by the server. An entry that
 * is not refreshed ages out after {@link #STALE} ticks.
 */
public final class ShipSeverities {

    /** Ticks after which an entry without a fresh update is dropped. */
    private static final long STALE = 300;

    /** {@code time} is the level's game time. */
    private record Entry(int severity, long time) {}

    /**
     * A plain HashMap with no locking; writes arrive through enqueueWork on the client thread and
     * reads are expected on the same thread.
     */
    private static final Map<UUID, Entry> SEVERITIES = new HashMap<>();

    private ShipSeverities() {
    }

    public static void set(UUID ship, int severity) {
        // Zero or negative means no alert, so the entry is dropped; negative values also include
        // bytes that wrapped past 127.
        if (severity <= 0) {
            SEVERITIES.remove(ship);
        } else {
            SEVERITIES.put(ship, new Entry(severity, now()));
        }
    }

    public static int severity(UUID ship) {
        Entry entry = SEVERITIES.get(ship);
        if (entry == null)
            return 0;
        // Entries age out lazily, only when read; with no level loaded now() is 0, so the
        // difference goes negative and an entry never looks stale.
        if (now() - entry.time > STALE) {
            SEVERITIES.remove(ship);
            return 0;
        }
        return entry.severity;
    }

    private static long now() {
        Minecraft mc = Minecraft.getInstance();
        // Returns 0 when the client has no level, for example during world change.
        return mc.level == null ? 0 : mc.level.getGameTime();
    }
}
