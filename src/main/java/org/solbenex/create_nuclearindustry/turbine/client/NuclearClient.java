package org.solbenex.create_nuclearindustry.turbine.client;

import net.neoforged.bus.api.IEventBus;

import org.solbenex.create_nuclearindustry.controlroom.desk.client.DeskPartials;
import org.solbenex.create_nuclearindustry.coolingtower.CoolingTowerClientHooks;
import org.solbenex.create_nuclearindustry.coolingtower.client.CoolingTowerClientEffects;
import org.solbenex.create_nuclearindustry.turbine.TurbineClientHooks;

/**
 * Client-only wiring: partial models, sprite shifts, model swaps and the client effect hooks.
 */
public final class NuclearClient {

    private NuclearClient() {}

    public static void init(IEventBus modEventBus) {
        // Touching these holders during init makes their static fields register before models are
        // baked.
        NuclearPartialModels.init();
        DeskPartials.init();
        NuclearSpriteShifts.init();
        // CTModel connected-texture swap for the turbine glass casing and the reactor viewport.
        modEventBus.addListener(NuclearModelSwaps::onModifyBakingResult);
        // Turbine hum + hiss, driven from the turbine client tick hook.
        TurbineClientHooks.install(TurbineClientEffects::tick);
        // ...and the cooling-tower client effect the same way.
        CoolingTowerClientHooks.install(CoolingTowerClientEffects::tick);
    }
}
