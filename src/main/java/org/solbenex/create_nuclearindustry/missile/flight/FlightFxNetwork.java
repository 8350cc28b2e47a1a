/*
 * Adds a payload-registration listener to the mod event bus. It registers both FX payloads as
 * server-to-client under protocol version "1", each with its codec and a handler that passes the
 * decoded payload to ClientFlights.
 */
package org.solbenex.create_nuclearindustry.missile.flight;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.solbenex.create_nuclearindustry.missile.flight.client.ClientFlights;

/** Registers the flight FX payloads (on every side: the codecs must agree). */
public final class FlightFxNetwork {

    private FlightFxNetwork() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, event -> {
            var registrar = event.registrar("1");
            // enqueueWork defers each ClientFlights call to the client's main thread, so it does
            // not run where the packet was decoded.
            registrar.playToClient(
                    FlightFxStatePayload.TYPE,
                    FlightFxStatePayload.STREAM_CODEC,
                    (payload, ctx) -> ctx.enqueueWork(() -> ClientFlights.handleState(payload)));
            registrar.playToClient(
                    FlightFxEventPayload.TYPE,
                    FlightFxEventPayload.STREAM_CODEC,
                    (payload, ctx) -> ctx.enqueueWork(() -> ClientFlights.handleEvent(payload)));
        });
    }
}
