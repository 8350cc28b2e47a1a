/*
 * Client-side setup for the cryo parts: on init it loads the partial models and installs the
 * cryoplant's client tick hook, and on renderer registration it binds the compressor and vacuum
 * pump to the shared rotor renderer and the helium well to its own renderer.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantClientHooks;

/** Client setup for the cryo parts: renderers and the cryoplant's client effects. */
public final class CryoClient implements NuclearFeatureClient {

    /**
     * Sole instance; the constructor is private.
     */
    public static final CryoClient INSTANCE = new CryoClient();

    private CryoClient() {}

    @Override
    public void init(IEventBus modEventBus) {
        // This method is empty, but calling it loads CryoPartials so its static partial models are
        // created during init.
        CryoPartials.init();
        // Stores the effects' tick in the hook field, so the plant code reaches the client effects
        // only after this line has run.
        CryoplantClientHooks.clientTick = CryoplantClientEffects::tick;
    }

    @Override
    public void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // One renderer class serves both rotating parts; each registration differs only in the
        // partial it passes.
        event.registerBlockEntityRenderer(CryoRegistry.CRYOPLANT_COMPRESSOR_ENTITY.get(),
                ctx -> new CryoRotorRenderer<>(ctx, CryoPartials.COMPRESSOR_IMPELLER));
        event.registerBlockEntityRenderer(CryoRegistry.FUSION_VACUUM_PUMP_ENTITY.get(),
                ctx -> new CryoRotorRenderer<>(ctx, CryoPartials.VACUUM_PUMP_ROTOR));
        event.registerBlockEntityRenderer(CryoRegistry.HELIUM_WELL_ENTITY.get(),
                HeliumWellRenderer::new);
    }
}
