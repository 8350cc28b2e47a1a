/*
 * Keeps the satellite list from the latest server sync in one static field, which each payload
 * replaces wholesale and logout resets to empty, so client renderers always read the newest sync.
 */
package org.solbenex.create_nuclearindustry.missile.orbit.client;

import java.util.List;

import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.solbenex.create_nuclearindustry.missile.orbit.OrbitSyncPayload;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;

/**
 * The client's copy of the satellites last synced from the server,
 * cleared on logout.
 */
public final class ClientSatellites {

    private static List<Satellite> satellites = List.of();

    private ClientSatellites() {}

    /**
     * Call once during client setup; without it, a previous server's satellites stay listed after
     * logout until the next sync.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> clear());
    }

    public static void accept(OrbitSyncPayload payload) {
        satellites = payload.satellites();
    }

    public static List<Satellite> all() {
        return satellites;
    }

    public static void clear() {
        satellites = List.of();
    }
}
