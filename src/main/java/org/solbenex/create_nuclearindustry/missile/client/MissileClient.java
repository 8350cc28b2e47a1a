/*
 * Client-side wiring for the missile, rocket, radar, defense, orbit, silo and holo features,
 * exposed as one shared instance through NuclearFeatureClient. init runs each feature's client
 * setup first. It then stores client receiver methods in static fields on common classes, so
 * satellite data and launch diagrams handed to those fields reach the client caches.
 * registerRenderers and registerScreens run when NeoForge fires the matching events. Some
 * renderers and screens are bound here straight to registry holders, and the rest are delegated to
 * each feature's own client helper. Registry holders are read with get() only inside those event
 * handlers.
 */
package org.solbenex.create_nuclearindustry.missile.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.client.DefenseClient;
import org.solbenex.create_nuclearindustry.missile.gui.LaunchPadScreen;
import org.solbenex.create_nuclearindustry.missile.holo.HoloRegistry;
import org.solbenex.create_nuclearindustry.missile.holo.client.ClientHolo;
import org.solbenex.create_nuclearindustry.missile.holo.client.HoloTableRenderer;
import org.solbenex.create_nuclearindustry.missile.holo.client.HoloTableScreen;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.orbit.client.ClientSatellites;
import org.solbenex.create_nuclearindustry.missile.orbit.client.GroundStationScreen;
import org.solbenex.create_nuclearindustry.missile.radar.RadarClient;
import org.solbenex.create_nuclearindustry.missile.rocket.client.RocketClient;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloScreen;
import org.solbenex.create_nuclearindustry.missile.terrain.client.ClientTerrain;

/** Cliente: registra los renderers y pantallas de las features de misil y cohete. */
public final class MissileClient implements NuclearFeatureClient {

    /**
     * Shared singleton handed to the feature loader; the private constructor below keeps it the
     * only instance.
     */
    public static final MissileClient INSTANCE = new MissileClient();

    private MissileClient() {
    }

    @Override
    public void init(IEventBus modEventBus) {
        // inicialización cliente de cada feature
        RocketClient.init(modEventBus);
        // RocketClient, DefenseClient and OrbitClient receive the mod event bus, while these other
        // feature clients are initialised without it.
        ClientTerrain.init();
        RadarClient.init();
        ClientHolo.init();
        DefenseClient.init(modEventBus);
        ClientSatellites.init();
        org.solbenex.create_nuclearindustry.missile.orbit.client.OrbitClient.init(modEventBus);
        org.solbenex.create_nuclearindustry.missile.silo.client.SiloPartials.init();
        // puentes hacia los receptores del cliente
        org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry.clientSync = ClientSatellites::accept;
        // Same bridge for the silo launch diagram payload, routing received diagrams to
        // ClientLaunchDiagrams.
        org.solbenex.create_nuclearindustry.missile.silo.SiloDiagramPayload.client =
                org.solbenex.create_nuclearindustry.missile.silo.client.ClientLaunchDiagrams::accept;
    }

    @Override
    public void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        RocketClient.registerRenderers(event);
        // The holo table block entity is bound here directly, while rocket, radar, defense and
        // orbit renderers come from their own helpers.
        event.registerBlockEntityRenderer(HoloRegistry.ENTITY.get(), HoloTableRenderer::new);
        RadarClient.registerRenderers(event);
        DefenseClient.registerRenderers(event);
        org.solbenex.create_nuclearindustry.missile.orbit.client.OrbitClient.registerRenderers(event);
        // The silo controller block entity gets its renderer here rather than through a silo
        // client helper.
        event.registerBlockEntityRenderer(
                org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry.CONTROLLER_ENTITY.get(),
                org.solbenex.create_nuclearindustry.missile.silo.client.SiloControllerRenderer::new);
        // proyectil de misil + plataforma de lanzamiento
        event.registerEntityRenderer(MissileRegistry.MISSILE.get(), MissileRenderer::new);
        // The launch pad block entity renderer pairs with the missile entity renderer above, since
        // both belong to the missile feature itself.
        event.registerBlockEntityRenderer(
                org.solbenex.create_nuclearindustry.missile.MissileRegistry.LAUNCH_PAD_ENTITY.get(),
                LaunchPadRenderer::new);
    }

    @Override
    public void registerScreens(RegisterMenuScreensEvent event) {
        // Each screen factory takes the menu, player inventory and title supplied by the event and
        // passes them straight to the screen constructor.
        event.register(OrbitRegistry.MENU.get(),
                (menu, inventory, title) -> new GroundStationScreen(menu, inventory, title));
        event.register(SiloRegistry.MENU.get(),
                (menu, inventory, title) -> new SiloScreen(menu, inventory, title));
        RadarClient.registerScreens(event);
        DefenseClient.registerScreens(event);
        event.register(HoloRegistry.MENU.get(),
                (menu, inventory, title) -> new HoloTableScreen(menu, inventory, title));
        event.register(MissileRegistry.LAUNCH_PAD_MENU.get(),
                (menu, inventory, title) -> new LaunchPadScreen(menu, inventory, title));
    }
}
