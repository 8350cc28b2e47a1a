/*
 * Fans each client registration step out to a fixed list of feature hook objects. Each static
 * method takes one event, or the mod event bus, and calls the matching hook on every feature in
 * list order. Features that do not override a hook get its empty default. The methods share
 * nothing but the list and do not depend on one another.
 */
package org.solbenex.create_nuclearindustry.client;

import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.solbenex.create_nuclearindustry.accelerator.client.AcceleratorClient;
import org.solbenex.create_nuclearindustry.antimatter.client.AntimatterClient;
import org.solbenex.create_nuclearindustry.civildefense.client.CivilDefenseClient;
import org.solbenex.create_nuclearindustry.controlroom.client.ControlRoom2Client;
import org.solbenex.create_nuclearindustry.explosive.client.ExplosiveClient;
import org.solbenex.create_nuclearindustry.fuelcycle.client.FuelCycleClient;
import org.solbenex.create_nuclearindustry.fusion.client.FusionClient;
import org.solbenex.create_nuclearindustry.fusion.cryo.client.CryoClient;
import org.solbenex.create_nuclearindustry.fusion.heating.client.PlasmaHeatingClient;
import org.solbenex.create_nuclearindustry.isotope.client.IsotopeClient;
import org.solbenex.create_nuclearindustry.missile.client.MissileClient;
import org.solbenex.create_nuclearindustry.missile.fx.client.RocketFxClient;
import org.solbenex.create_nuclearindustry.reactor.pwr.client.PwrClient;
import org.solbenex.create_nuclearindustry.reactor.visual.client.ReactorVisualsClient;
import org.solbenex.create_nuclearindustry.spentfuel.client.SpentFuelClient;
import org.solbenex.create_nuclearindustry.waste.client.WasteClient;
import org.solbenex.create_nuclearindustry.wastetransport.client.WasteTransportClient;

/**
 * The list of all client feature hooks; each registration event is passed to every feature in order.
 */
public final class NuclearFeaturesClient {
    /**
     * List.of keeps this order fixed and unmodifiable, and throws at class load if any INSTANCE is
     * still null. Order here is the order every hook runs in.
     */
    public static final List<NuclearFeatureClient> ALL = List.of(
            PwrClient.INSTANCE,
            SpentFuelClient.INSTANCE,
            WasteClient.INSTANCE,
            WasteTransportClient.INSTANCE,
            ControlRoom2Client.INSTANCE,
            CivilDefenseClient.INSTANCE,
            FusionClient.INSTANCE,
            CryoClient.INSTANCE,
            PlasmaHeatingClient.INSTANCE,
            ReactorVisualsClient.INSTANCE,
            FuelCycleClient.INSTANCE,
            AcceleratorClient.INSTANCE,
            AntimatterClient.INSTANCE,
            IsotopeClient.INSTANCE,
            ExplosiveClient.INSTANCE,
            MissileClient.INSTANCE,
            RocketFxClient.INSTANCE
    );

    private NuclearFeaturesClient() {
    }

    /**
     * Hands the same mod event bus to each feature, so features add their own listeners on it in
     * list order.
     */
    public static void init(IEventBus modEventBus) {
        ALL.forEach(feature -> feature.init(modEventBus));
    }

    /**
     * Each registration method is a plain loop, so a feature's exception stops later features from
     * receiving the event.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        ALL.forEach(feature -> feature.registerRenderers(event));
    }

    public static void registerScreens(RegisterMenuScreensEvent event) {
        ALL.forEach(feature -> feature.registerScreens(event));
    }

    public static void registerGeometryLoaders(ModelEvent.RegisterGeometryLoaders event) {
        ALL.forEach(feature -> feature.registerGeometryLoaders(event));
    }
}
