package org.solbenex.create_nuclearindustry.missile.flight.client;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEvent;

/**
 * Client-side consumer of flight events, registered through {@link ClientFlights#addListener}.
 */
public interface FlightFxListener {

    /**
     * A flight event arrived.
     *
     * @param flight the flight it concerns, or {@code null} when no state for it has been received
     * @param event  the event
     * @param stage  the stage involved
     * @param at     the packet's position
     * @param vel    the packet's velocity
     * @param flags  the packet's flag byte
     */
    void onEvent(@Nullable ClientFlight flight, FlightFxEvent event, int stage, Vec3 at, Vec3 vel, int flags);
}
