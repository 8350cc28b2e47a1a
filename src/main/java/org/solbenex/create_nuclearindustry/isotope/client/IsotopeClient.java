package org.solbenex.create_nuclearindustry.isotope.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.isotope.Isotopes;

/**
 * Client half of the isotope feature: partial models, the gamma irradiator renderer and the client clock.
 */
public final class IsotopeClient implements NuclearFeatureClient {

    public static final IsotopeClient INSTANCE = new IsotopeClient();

    private IsotopeClient() {
    }

    @Override
    public void init(IEventBus modEventBus) {
        // Touching the class here makes its static partials register during client setup, before
        // models are baked.
        IsotopePartials.init();
        /* Client clock for isotope decay: the client level's game time, or -1 when no level is loaded. */
        Isotopes.clientClock = () -> {
            ClientLevel level = Minecraft.getInstance().level;
            // Callers must treat −1 as "no time available" rather than as a real game tick.
            return level == null ? -1L : level.getGameTime();
        };
    }

    @Override
    public void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(IsotopeRegistry.GAMMA_IRRADIATOR_ENTITY.get(), GammaIrradiatorRenderer::new);
    }
}
