package org.solbenex.create_nuclearindustry.missile.flight.client;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEvent;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEventPayload;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxState;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxStatePayload;

/**
 * The client's view of every rocket in flight, and the hook for whatever wants to react to their events
 * via {@link #addListener}.
 *
 * <p>Flight-ending events (impact, abort, intercept, interceptor miss, orbit insertion) remove the flight
 * immediately; the stale timeout catches a rocket whose updates simply stop. Changing level or logging out
 * drops every flight.
 */
public final class ClientFlights {

    private static final Map<UUID, ClientFlight> FLIGHTS = new LinkedHashMap<>();
    private static final List<FlightFxListener> LISTENERS = new CopyOnWriteArrayList<>();

    /** Client tick counter — every rocket's reference clock. */
    private static long localTick;
    @Nullable
    private static ClientLevel level;
    private static boolean initialised;

    private ClientFlights() {}

    public static void init() {
        if (initialised) return;
        initialised = true;
        // The initialised guard stops a second init from registering the listeners twice, which
        // would advance localTick twice per tick.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> tick());
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> clear());
    }

    /** Live flights, in the order they were first heard from. */
    public static Collection<ClientFlight> all() {
        return Collections.unmodifiableCollection(FLIGHTS.values());
    }

    @Nullable
    public static ClientFlight get(UUID id) {
        return FLIGHTS.get(id);
    }

    public static void addListener(FlightFxListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(FlightFxListener listener) {
        LISTENERS.remove(listener);
    }

    // ---- packets -----------------------------------------------------------------------------------

    public static void handleState(FlightFxStatePayload payload) {
        // The level is checked before applying, so a packet arriving after a level change never
        // mixes into flights from the old level.
        checkLevel();
        for (FlightFxState state : payload.states()) {
            ClientFlight flight = FLIGHTS.get(state.id());
            if (flight == null) {
                // New flights are stamped with the current localTick, so they are not counted
                // stale right away.
                FLIGHTS.put(state.id(),
                        new ClientFlight(state.id(), state, payload.gameTime(), localTick, payload.gravity()));
            } else {
                flight.accept(state, payload.gameTime(), localTick, payload.gravity());
            }
        }
    }

    public static void handleEvent(FlightFxEventPayload payload) {
        checkLevel();
        FlightFxEvent event = payload.fxEvent();
        if (event == null) return;
        ClientFlight flight = FLIGHTS.get(payload.id());
        Vec3 pos = new Vec3(payload.x(), payload.y(), payload.z());
        Vec3 vel = new Vec3(payload.vx(), payload.vy(), payload.vz());
        // Listeners run before removal, so an ending event still hands over the flight state; the
        // copy-on-write list lets a listener unregister during the loop.
        for (FlightFxListener listener : LISTENERS) {
            listener.onEvent(flight, event, payload.stage(), pos, vel, payload.flags() & 0xFF);
        }
        if (event == FlightFxEvent.IMPACT || event == FlightFxEvent.ABORT
                || event == FlightFxEvent.INTERCEPT || event == FlightFxEvent.INTERCEPTOR_MISS
                || event == FlightFxEvent.ORBIT_INSERTION) {
            FLIGHTS.remove(payload.id());
        }
    }

    // ---- per-client-tick advance -------------------------------------------------------------------

    private static void tick() {
        checkLevel();
        // With no level or no flights, localTick stays put, and while the game is paused both
        // prediction and staleness freeze.
        if (level == null || FLIGHTS.isEmpty()) return;
        if (Minecraft.getInstance().isPaused()) return;
        localTick++;
        // A rocket whose updates stopped arriving is dropped without ever getting an end event.
        FLIGHTS.values().removeIf(f -> f.stale(localTick));
        FLIGHTS.values().forEach(f -> f.tick(localTick));
    }

    /** Switching level drops every flight. */
    private static void checkLevel() {
        ClientLevel current = Minecraft.getInstance().level;
        // The level is compared by reference, so a new level object, even for the same dimension,
        // clears all flights.
        if (current != level) {
            FLIGHTS.clear();
            level = current;
        }
    }

    private static void clear() {
        FLIGHTS.clear();
        level = null;
    }
}
