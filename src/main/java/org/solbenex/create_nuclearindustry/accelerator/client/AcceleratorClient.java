/*
 * Client-side setup for the accelerator feature, reached through the single INSTANCE.
 * Initialisation chains the per-controller effects tick onto the shared client tick hook. Renderer
 * registration binds the controller to the beam renderer, the target station to its own renderer
 * and four kinetic machine types to the shaft renderer, and screen registration maps the
 * accelerator menu to its screen.
 */
package org.solbenex.create_nuclearindustry.accelerator.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorHooks;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.gui.AcceleratorMenu;
import org.solbenex.create_nuclearindustry.accelerator.gui.AcceleratorScreen;
import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;

public final class AcceleratorClient implements NuclearFeatureClient {

    public static final AcceleratorClient INSTANCE = new AcceleratorClient();

    /**
     * Private so INSTANCE is the only instance.
     */
    private AcceleratorClient() {
    }

    @Override
    public void init(IEventBus modEventBus) {
        // andThen keeps whatever was already hooked and appends the effects tick, so calling init
        // again would run it twice per controller.
        AcceleratorHooks.clientTick = AcceleratorHooks.clientTick.andThen(AcceleratorClientEffects::tick);
    }

    @Override
    public void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(AcceleratorRegistry.CONTROLLER_ENTITY.get(), AcceleratorBeamRenderer::new);
        event.registerBlockEntityRenderer(AcceleratorRegistry.ION_SOURCE_ENTITY.get(), AcceleratorMachineRenderer::new);
        event.registerBlockEntityRenderer(AcceleratorRegistry.KLYSTRON_ENTITY.get(), AcceleratorMachineRenderer::new);
        event.registerBlockEntityRenderer(AcceleratorRegistry.MAGNET_POWER_SUPPLY_ENTITY.get(), AcceleratorMachineRenderer::new);
        event.registerBlockEntityRenderer(AcceleratorRegistry.VACUUM_PUMP_ENTITY.get(), AcceleratorMachineRenderer::new);
        event.registerBlockEntityRenderer(AcceleratorRegistry.TARGET_STATION_ENTITY.get(),
                TargetStationRenderer::new);
    }

    @Override
    public void registerScreens(RegisterMenuScreensEvent event) {
        // The menu is cast to AcceleratorMenu, the type the screen's constructor takes.
        event.register(AcceleratorRegistry.MENU.get(),
                (menu, inventory, title) -> new AcceleratorScreen((AcceleratorMenu) menu, inventory, title));
    }
}
