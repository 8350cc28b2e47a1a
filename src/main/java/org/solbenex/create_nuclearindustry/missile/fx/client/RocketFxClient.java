package org.solbenex.create_nuclearindustry.missile.fx.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;
import org.solbenex.create_nuclearindustry.missile.flight.client.ClientFlights;

/**
 * Client entry point of the rocket FX feature: connects flight updates to the FX manager, hooks the
 * client tick, logout, camera and level render events, and registers shaders and particle providers
 * on the mod bus.
 */
public final class RocketFxClient implements NuclearFeatureClient {

    /**
     * The single instance that the feature loader registers.
     */
    public static final RocketFxClient INSTANCE = new RocketFxClient();

    private RocketFxClient() {}

    @Override
    public void init(IEventBus modEventBus) {
        // Flight events feed the FX manager.
        ClientFlights.init();
        // init is called once. The listener must be added after ClientFlights.init, so that the
        // manager gets every flight event.
        ClientFlights.addListener(RocketFxManager.INSTANCE);

        // Post-phase ticks step the effects after the world has updated for that tick.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, RocketFxManager.INSTANCE::tick);
        // Logout.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class,
            RocketFxManager.INSTANCE::onLoggingOut);
        // Camera angles.
        NeoForge.EVENT_BUS.addListener(ViewportEvent.ComputeCameraAngles.class,
            RocketFxManager.INSTANCE::onCameraAngles);

        // Level rendering.
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, RocketFxRender::onRenderLevel);

        // Mod bus: shaders and particle providers.
        modEventBus.addListener(RocketRenderTypes::registerShaders);
        // These must go on the mod bus: shader and particle provider registration is only fired
        // there, not on the game bus.
        modEventBus.addListener(RegisterParticleProvidersEvent.class, RocketParticles::registerProviders);
    }
}
