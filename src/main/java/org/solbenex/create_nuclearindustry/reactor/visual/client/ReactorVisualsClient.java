/*
 * Hooks the reactor and machine sound loops into the client by chaining their tick methods onto
 * the client-tick hooks that reactors and machines call.
 */
package org.solbenex.create_nuclearindustry.reactor.visual.client;

import net.neoforged.bus.api.IEventBus;

import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualHooks;

/**
 * Hooks the reactor and machine sound loops into the client-tick
 * hooks of {@link ReactorVisualHooks}.
 */
public final class ReactorVisualsClient implements NuclearFeatureClient {
    public static final ReactorVisualsClient INSTANCE = new ReactorVisualsClient();

    private ReactorVisualsClient() {
    }

    @Override
    public void init(IEventBus modEventBus) {
        // andThen keeps any handler already on the hook and runs it first, then this one;
        // assigning the method reference alone would drop earlier handlers.
        ReactorVisualHooks.reactorClientTick =
                ReactorVisualHooks.reactorClientTick.andThen(ReactorClientEffects::tick);
        ReactorVisualHooks.machineClientTick =
                ReactorVisualHooks.machineClientTick.andThen(MachineSounds::tick);
    }
}
