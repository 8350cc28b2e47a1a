package org.solbenex.create_nuclearindustry.missile.orbit.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.solbenex.create_nuclearindustry.missile.fx.client.SatelliteSkyRender;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;

/**
 * Client-side setup for the orbit system: partial models, the satellite sky
 * render and the ground station's block entity renderer.
 */
public final class OrbitClient {

    private OrbitClient() {
    }

    /**
     * The event bus is not used here; OrbitPartials.init calls the class so its models are created
     * at startup.
     */
    public static void init(IEventBus modEventBus) {
        OrbitPartials.init();
        SatelliteSkyRender.init();
    }

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The ground station block entity is drawn by GroundStationRenderer.
        event.registerBlockEntityRenderer(OrbitRegistry.STATION_ENTITY.get(),
                GroundStationRenderer::new);
    }
}
