/*
 * Hooks the control-room blocks into the client through three NuclearFeatureClient callbacks, each
 * given its NeoForge registration event. One callback registers the block entity renderers, one
 * the desk corner geometry loader and one the menu screens. Every registry entry is resolved with
 * get() only when its event fires, and the shared instance keeps no state between the calls.
 */
package org.solbenex.create_nuclearindustry.controlroom.client;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.DeviceMenu;
import org.solbenex.create_nuclearindustry.controlroom.desk.client.ControlDeskRenderer;
import org.solbenex.create_nuclearindustry.controlroom.desk.client.DeskCornerModel;
import org.solbenex.create_nuclearindustry.controlroom.link.client.AdvancedLinkRenderer;
import org.solbenex.create_nuclearindustry.controlroom.servo.client.ServoGearboxRenderer;

/**
 * Client registrations for the control-room blocks: their block entity
 * renderers, menu screens and the desk corner geometry loader.
 */
public final class ControlRoom2Client implements NuclearFeatureClient {

    /**
     * The only instance; the private constructor below stops others being made.
     */
    public static final ControlRoom2Client INSTANCE = new ControlRoom2Client();

    private ControlRoom2Client() {}

    @Override
    public void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer is given as a constructor reference, which the event calls with a renderer
        // context.
        event.registerBlockEntityRenderer(ControlRoom2Registry.CHART_RECORDER_ENTITY.get(),
                ChartRecorderRenderer::new);
        event.registerBlockEntityRenderer(ControlRoom2Registry.ANNUNCIATOR_ENTITY.get(),
                AnnunciatorPanelRenderer::new);
        event.registerBlockEntityRenderer(ControlRoom2Registry.MODULE_SURFACE_ENTITY.get(),
                ControlDeskRenderer::new);
        event.registerBlockEntityRenderer(ControlRoom2Registry.ADVANCED_LINK_ENTITY.get(),
                AdvancedLinkRenderer::new);
        event.registerBlockEntityRenderer(ControlRoom2Registry.SERVO_GEARBOX_ENTITY.get(),
                ServoGearboxRenderer::new);
    }

    @Override
    public void registerGeometryLoaders(ModelEvent.RegisterGeometryLoaders event) {
        // The control desk's corner blocks bake their sloped tops through this loader.
        event.register(DeskCornerModel.LOADER_ID, DeskCornerModel.Loader.INSTANCE);
    }

    @Override
    public void registerScreens(RegisterMenuScreensEvent event) {
        // All three menus open on a DeviceMenu. The cast assumes each menu type produces one; any
        // other menu class fails with a ClassCastException when its screen opens.
        event.register(ControlRoom2Registry.CHART_RECORDER_MENU.get(),
                (menu, inventory, title) -> new ChartRecorderScreen(
                        (DeviceMenu) menu, inventory, title));
        event.register(ControlRoom2Registry.ANNUNCIATOR_MENU.get(),
                (menu, inventory, title) -> new AnnunciatorScreen(
                        (DeviceMenu) menu, inventory, title));
        event.register(ControlRoom2Registry.MONITOR_MENU.get(),
                (menu, inventory, title) -> new MonitorConfigScreen(
                        (DeviceMenu) menu, inventory, title));
    }
}
