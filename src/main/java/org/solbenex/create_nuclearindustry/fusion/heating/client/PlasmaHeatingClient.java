/*
 * Wires the plasma-heating client pieces into the mod at startup: init appends
 * TokamakClientEffects' tick to the shared Tokamak client-tick hook, and registerRenderers binds
 * the fusion controller's block entity type to the torus renderer and both heater types to the
 * shaft renderer.
 */
package org.solbenex.create_nuclearindustry.fusion.heating.client;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakClientHooks;
import org.solbenex.create_nuclearindustry.fusion.heating.PlasmaHeatingRegistry;

/**
 * The plasma-heating feature's client half: renderers (the Tokamak plasma torus and the fusion
 * heaters' Create-shaft renderers) plus the client tick for {@link TokamakClientEffects}.
 */
public final class PlasmaHeatingClient implements NuclearFeatureClient {

    public static final PlasmaHeatingClient INSTANCE = new PlasmaHeatingClient();

    private PlasmaHeatingClient() {}

    @Override
    public void init(IEventBus modEventBus) {
        // andThen appends rather than replaces, so handlers chained earlier still run first, and
        // each further init call would add one more tick.
        TokamakClientHooks.clientTick = TokamakClientHooks.clientTick.andThen(TokamakClientEffects::tick);
    }

    @Override
    public void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw cast drops the registry entry's generic type, so the compiler does not check it
        // against the renderer provider's type.
        event.registerBlockEntityRenderer((BlockEntityType) AllNuclearEntities.FUSION_CONTROLLER.get(),
                PlasmaTorusRenderer::new);
        // Both heater types share one renderer class, and each registration builds its own
        // instance through the constructor reference.
        event.registerBlockEntityRenderer((BlockEntityType) PlasmaHeatingRegistry.NEUTRAL_BEAM_INJECTOR_ENTITY.get(),
                PlasmaHeaterRenderer::new);
        event.registerBlockEntityRenderer((BlockEntityType) PlasmaHeatingRegistry.RF_ANTENNA_ENTITY.get(),
                PlasmaHeaterRenderer::new);
    }
}
