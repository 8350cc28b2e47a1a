/*
 * Wires the client side of the battery: init loads the partial models, registerRenderers attaches
 * BatteryRenderer to the battery block entity type, and registerScreens opens BatteryScreen for
 * the battery menu type.
 */
package org.solbenex.create_nuclearindustry.missile.defense.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;

/** Client-side registration for the interceptor battery. */
public final class DefenseClient {
    private DefenseClient() {}

    public static void init(IEventBus modBus) {
        // Calling a static method initializes DefensePartials, so its PartialModel.of field
        // initializers run here.
        DefensePartials.init();
    }

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(DefenseRegistry.BATTERY_ENTITY.get(), BatteryRenderer::new);
    }

    public static void registerScreens(RegisterMenuScreensEvent event) {
        // The lambda passes the menu, player inventory and title straight through to the screen
        // constructor.
        event.register(DefenseRegistry.BATTERY_MENU.get(),
                (menu, inventory, title) -> new BatteryScreen(menu, inventory, title));
    }
}
