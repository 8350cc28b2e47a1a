/*
 * Wires up the explosive feature on the client through one shared instance. `init` puts five
 * `NuclearExplosionEffects` handlers on the NeoForge game bus. It passes the mod bus to the
 * Distant Horizons client setup and adds the flash overlay as a GUI layer on the mod bus.
 * `registerScreens` links the thermonuclear bomb's menu type to its screen.
 */
package org.solbenex.create_nuclearindustry.explosive.client;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.explosive.gui.ThermonuclearBombScreen;
import org.solbenex.create_nuclearindustry.integration.dh.DistantHorizonsCompat;

/**
 * The explosive feature's client-side wiring: the explosion effect listeners, the
 * Distant Horizons hook, the flash overlay layer, and the bomb's menu screen.
 */
public final class ExplosiveClient implements NuclearFeatureClient {
    public static final ExplosiveClient INSTANCE = new ExplosiveClient();

    private ExplosiveClient() {
    }

    @Override
    public void init(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.addListener(NuclearExplosionEffects::onRenderLevel);
        NeoForge.EVENT_BUS.addListener(NuclearExplosionEffects::onFogColor);
        NeoForge.EVENT_BUS.addListener(NuclearExplosionEffects::onCameraAngles);
        NeoForge.EVENT_BUS.addListener(NuclearExplosionEffects::onLoggingOut);
        NeoForge.EVENT_BUS.addListener(NuclearExplosionEffects::onRenderFrame);

        DistantHorizonsCompat.initClient(modEventBus);

        // Registering the layer above all others draws the flash over the whole HUD, under the id
        // create_nuclearindustry:nuclear_flash.
        modEventBus.addListener(RegisterGuiLayersEvent.class, event -> event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "nuclear_flash"),
                NuclearExplosionEffects::renderOverlay));
    }

    @Override
    public void registerScreens(RegisterMenuScreensEvent event) {
        // Without this binding, the menu opened by the bomb block would have no screen to show on
        // the client.
        event.register(ExplosiveRegistry.THERMONUCLEAR_BOMB_MENU.get(), ThermonuclearBombScreen::new);
    }
}
