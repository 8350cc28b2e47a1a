package org.solbenex.create_nuclearindustry.missile.flight;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Server events for flight moments: each one is broadcast to nearby clients
 * and then passed to every registered listener.
 */
public final class FlightEvents {
    /**
     * Copy-on-write lets listeners add or remove themselves while fire() is iterating without
     * causing a ConcurrentModificationException.
     */
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private FlightEvents() {}

    public static void addListener(Listener listener) { LISTENERS.add(listener); }
    public static void removeListener(Listener listener) { LISTENERS.remove(listener); }

    static void fire(ServerLevel level, Flight flight, FlightFxEvent event, int stage) {
        fire(level, flight, event, stage, flight.position(), flight.velocity());
    }

    /**
     * Clients are told first, then listeners run in the order they were registered.
     */
    static void fire(ServerLevel level, Flight flight, FlightFxEvent event, int stage, Vec3 pos, Vec3 vel) {
        FlightFxBroadcaster.event(level, flight, event, stage, pos, vel);
        for (Listener listener : LISTENERS) {
            listener.onFlightEvent(level, flight, event, stage, pos, vel);
        }
    }

    /** Fires an event for debris of the given flight at an explicit position and velocity. */
    public static void fireDebris(ServerLevel level, Flight flight, FlightFxEvent event, int stage, Vec3 pos, Vec3 vel) {
        fire(level, flight, event, stage, pos, vel);
    }

    public interface Listener {
        void onFlightEvent(ServerLevel level, Flight flight,
                           FlightFxEvent event, int stage, Vec3 pos, Vec3 vel);
    }
}
