/*
 * Client registration hooks with four empty defaults, so a feature overrides only the events it
 * needs; NuclearFeaturesClient calls each hook on every listed feature.
 */
package org.solbenex.create_nuclearindustry.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * The client-only registration hooks of a feature.
 */
public interface NuclearFeatureClient {
    default void init(IEventBus modEventBus) {}

    default void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {}

    default void registerScreens(RegisterMenuScreensEvent event) {}

    default void registerGeometryLoaders(ModelEvent.RegisterGeometryLoaders event) {}
}
