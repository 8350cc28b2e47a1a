/*
 * Hooks the PWR client side into the mod through one shared instance. It registers the hydrogen
 * gas particle provider on the mod event bus and chains hydrogen haze spawning after the existing
 * reactor and containment-monitor client tick hooks. It also registers the containment door
 * renderer.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.client;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

import org.solbenex.create_nuclearindustry.AllNuclearParticles;
import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentClientHooks;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualHooks;

/** PWR client feature: containment-door visuals and hydrogen atmosphere. */
public final class PwrClient implements NuclearFeatureClient {
    public static final PwrClient INSTANCE = new PwrClient();

    private PwrClient() {}

    @Override
    public void init(IEventBus modEventBus) {
        modEventBus.addListener(PwrClient::registerParticles);

        // Compose the hydrogen atmosphere onto the existing visual/containment clients.
        ReactorVisualHooks.reactorClientTick =
                ReactorVisualHooks.reactorClientTick.andThen(HydrogenHaze::reactorTick);
        // andThen keeps the hook that was already set and runs the haze after it, so each extra
        // call to init would append another haze spawn per tick.
        ContainmentClientHooks.monitorClientTick =
                ContainmentClientHooks.monitorClientTick.andThen(HydrogenHaze::containmentTick);
    }

    @Override
    public void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw cast lets the registered type match the renderer's generic block entity type.
        event.registerBlockEntityRenderer((BlockEntityType) PwrRegistry.CONTAINMENT_DOOR_ENTITY.get(),
                ContainmentDoorRenderer::new);
    }

    private static void registerParticles(RegisterParticleProvidersEvent event) {
        // Provider's record constructor takes the sprite set, so it serves as the factory.
        event.registerSpriteSet((ParticleType) AllNuclearParticles.HYDROGEN_GAS.get(),
                HydrogenGasParticle.Provider::new);
    }
}
