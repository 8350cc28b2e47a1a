package org.solbenex.create_nuclearindustry.fusion;

import net.neoforged.bus.api.IEventBus;

import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.fusion.gui.TokamakControlPayload;

/** Wires the fusion branch into the mod. */
public final class FusionRegistry implements NuclearFeature {
    /**
     * This single shared instance is how the mod reaches the fusion feature.
     */
    public static final FusionRegistry INSTANCE = new FusionRegistry();

    private FusionRegistry() {}

    @Override
    public void register(IEventBus modEventBus) {
        // The tokamak control GUI payload is registered on the mod event bus.
        TokamakControlPayload.register(modEventBus);
    }
}
