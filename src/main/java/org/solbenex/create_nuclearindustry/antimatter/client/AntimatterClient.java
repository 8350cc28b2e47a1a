/*
 * Hooks the antimatter features into the client. init runs on the mod event bus: it loads the
 * partial models, chains client effects onto each block entity's clientTick hook, and queues
 * shader and item property registration. registerRenderers binds each block entity type to its
 * renderer.
 */
package org.solbenex.create_nuclearindustry.antimatter.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.injector.AntiprotonInjectorBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;

/**
 * Antimatter client wiring: partial models, client tick effects, the cloud
 * shader, vial item properties and the block entity renderers.
 */
public final class AntimatterClient implements NuclearFeatureClient {

    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final AntimatterClient INSTANCE = new AntimatterClient();

    private AntimatterClient() {}

    @Override
    public void init(IEventBus modEventBus) {
        // The method body is empty, but calling it loads the class, which creates every partial
        // model handle.
        AntimatterPartials.init();
        // andThen keeps the existing hook and runs the effect after it, so each call to init
        // appends the effect once more.
        PenningTrapBlockEntity.clientTick =
            PenningTrapBlockEntity.clientTick.andThen(TrapClientEffects::tick);
        AnnihilationGeneratorBlockEntity.clientTick = AnnihilationGeneratorBlockEntity.clientTick
            .andThen(GeneratorClientEffects::tick);
        AntiprotonInjectorBlockEntity.clientTick = AntiprotonInjectorBlockEntity.clientTick
            .andThen(InjectorClientEffects::tick);
        modEventBus.addListener(AntimatterRenderTypes::registerShaders);
        // enqueueWork defers the vial item property registration to the main thread once client
        // setup runs.
        modEventBus.addListener(FMLClientSetupEvent.class,
            e -> e.enqueueWork(VialItemProperties::register));
    }

    @Override
    public void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
            AntimatterRegistry.PENNING_TRAP_ENTITY.get(), PenningTrapRenderer::new);
        event.registerBlockEntityRenderer(
            AntimatterRegistry.CONDUIT_ENTITY.get(), AntimatterConduitRenderer::new);
        event.registerBlockEntityRenderer(
            AntimatterRegistry.GENERATOR_ENTITY.get(), AnnihilationGeneratorRenderer::new);
        event.registerBlockEntityRenderer(
            AntimatterRegistry.INJECTOR_ENTITY.get(), AntiprotonInjectorRenderer::new);
    }

}
