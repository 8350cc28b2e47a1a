/*
 * Sets up the client side and is built only on a physical client because of dist = Dist.CLIENT, so
 * a dedicated server never loads these renderer and screen classes. The constructor hands the mod
 * bus to the feature and turbine client helpers. It then attaches this class's own listeners for
 * particles, menu screens, block entity renderers, fluid textures and setup. Three game-bus
 * listeners handle the creative tab banners, tooltip section lines and contamination dust. The
 * private methods read registered holders with get(), which works because the host posts these
 * events after registration has finished. Fluids are walked twice: once for texture and tint, and
 * once in setup for the translucent layer.
 */
package org.solbenex.create_nuclearindustry;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.solbenex.create_nuclearindustry.client.NuclearFeaturesClient;
import org.solbenex.create_nuclearindustry.client.NuclearItemColors;
import org.solbenex.create_nuclearindustry.client.panel.PanelHud;
import org.solbenex.create_nuclearindustry.controlroom.client.ControlMonitorRenderer;
import org.solbenex.create_nuclearindustry.controlroom.desk.client.ControlDeskRenderer;
import org.solbenex.create_nuclearindustry.controlroom.desk.client.ControlModuleScreen;
import org.solbenex.create_nuclearindustry.creativetab.client.NuclearTabBanners;
import org.solbenex.create_nuclearindustry.explosive.gui.NuclearBombScreen;
import org.solbenex.create_nuclearindustry.fusion.gui.TokamakScreen;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.NuclearPonderPlugin;
import org.solbenex.create_nuclearindustry.processing.ProcessingMachineRenderer;
import org.solbenex.create_nuclearindustry.radiation.contamination.client.ContaminationDust;
import org.solbenex.create_nuclearindustry.radiation.contamination.client.DoseHudLayer;
import org.solbenex.create_nuclearindustry.radiation.contamination.client.RadioactiveDustParticle;
import org.solbenex.create_nuclearindustry.reactor.gui.ReactorControlScreen;
import org.solbenex.create_nuclearindustry.rtg.client.RtgRenderer;
import org.solbenex.create_nuclearindustry.turbine.client.NuclearClient;
import org.solbenex.create_nuclearindustry.turbine.client.TurbineRenderer;

/**
 * The client entry point: renderers, screens, HUD layers, particles, fluid textures, the ponder
 * plugin and the creative tab's banners.
 */
@Mod(value = "create_nuclearindustry", dist = Dist.CLIENT)
public final class CreateNuclearIndustryClient {

    /**
     * withDefaultNamespace puts these paths in the minecraft namespace, giving
     * minecraft:block/water_still and minecraft:block/water_flow, the vanilla water sprites.
     */
    private static final ResourceLocation WATER_STILL = ResourceLocation.withDefaultNamespace("block/water_still");
    private static final ResourceLocation WATER_FLOW = ResourceLocation.withDefaultNamespace("block/water_flow");

    /**
     * Only the mod bus is passed in; game-bus listeners are attached to NeoForge.EVENT_BUS
     * directly.
     */
    public CreateNuclearIndustryClient(IEventBus modEventBus) {
        // NuclearFeaturesClient listens to the same renderer and screen events as this class's own
        // listeners below, so both sets run on each event.
        NuclearFeaturesClient.init(modEventBus);
        modEventBus.addListener(NuclearFeaturesClient::registerRenderers);
        modEventBus.addListener(NuclearFeaturesClient::registerScreens);
        modEventBus.addListener(NuclearFeaturesClient::registerGeometryLoaders);
        // Partials, sprite shifts, model swaps and the turbine and cooling tower client hooks.
        NuclearClient.init(modEventBus);

        modEventBus.addListener(DoseHudLayer::register);
        modEventBus.addListener(PanelHud::register);
        modEventBus.addListener(NuclearItemColors::register);
        // addListener picks the event type from each method's parameter, so these private static
        // methods need no annotation.
        modEventBus.addListener(CreateNuclearIndustryClient::registerParticles);
        modEventBus.addListener(CreateNuclearIndustryClient::registerScreens);
        modEventBus.addListener(CreateNuclearIndustryClient::registerRenderers);
        modEventBus.addListener(CreateNuclearIndustryClient::registerFluidTextures);
        modEventBus.addListener(CreateNuclearIndustryClient::clientSetup);

        // The creative tab's banners and the section line in item tooltips.
        NeoForge.EVENT_BUS.addListener(CreateNuclearIndustryClient::renderTabBanners);
        // Every tooltip event is handed to NuclearTabBanners, whatever the stack; the choice of
        // which stacks get a line is made there.
        NeoForge.EVENT_BUS.addListener(CreateNuclearIndustryClient::addSectionLine);
        // Dust over contaminated ground round the player.
        NeoForge.EVENT_BUS.addListener(ContaminationDust::tick);
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        // Client setup runs in parallel with other mods. enqueueWork runs each lambda later on the
        // main thread, where the ponder index and render layers are changed one after another.
        event.enqueueWork(() -> PonderIndex.addPlugin(new NuclearPonderPlugin()));
        // The game draws a fluid it has no layer for solid, which shows the water textures as an
        // opaque sheet; placed they show through as water does.
        event.enqueueWork(() -> AllNuclearFluids.all().forEach(fluid -> {
            // Source and flowing fluids are separate objects, and both need the layer; setting
            // only one would leave the other drawn solid.
            ItemBlockRenderTypes.setRenderLayer(fluid.source().get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(fluid.flowing().get(), RenderType.translucent());
        }));
    }

    /**
     * registerSpriteSet hands RadioactiveDustParticle.Provider the sprite set loaded for this
     * particle type.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void registerParticles(RegisterParticleProvidersEvent event) {
        // The raw cast passes the registered type to the generic registration method.
        event.registerSpriteSet((ParticleType) AllNuclearParticles.RADIOACTIVE_DUST.get(),
                RadioactiveDustParticle.Provider::new);
    }

    /**
     * Each menu type gets its client screen here; a menu with no screen registered opens nothing
     * on the client.
     */
    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(AllNuclearGUIs.CONTROL_MODULE_MENU.get(), ControlModuleScreen::new);
        event.register(AllNuclearGUIs.TOKAMAK_MENU.get(), TokamakScreen::new);
        event.register(AllNuclearGUIs.NUCLEAR_BOMB_MENU.get(), NuclearBombScreen::new);
        event.register(AllNuclearGUIs.REACTOR_CONTROL.get(), ReactorControlScreen::new);
    }

    /**
     * ProcessingMachineRenderer and TurbineRenderer are each shared by two block entity types; the
     * other renderers serve one type each.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(AllNuclearEntities.CONTROL_MONITOR.get(), ControlMonitorRenderer::new);
        event.registerBlockEntityRenderer(AllNuclearEntities.REACTOR_CONTROL_PANEL.get(), ControlDeskRenderer::new);
        // The raw casts pass the typed block entity types to the generic renderers.
        event.registerBlockEntityRenderer((BlockEntityType) AllNuclearEntities.CENTRIFUGE.get(), ProcessingMachineRenderer::new);
        event.registerBlockEntityRenderer((BlockEntityType) AllNuclearEntities.ELECTROLYZER.get(), ProcessingMachineRenderer::new);
        event.registerBlockEntityRenderer(AllNuclearEntities.RTG.get(), RtgRenderer::new);
        event.registerBlockEntityRenderer((BlockEntityType) AllNuclearEntities.TURBINE_OUTPUT.get(), TurbineRenderer::new);
        event.registerBlockEntityRenderer((BlockEntityType) AllNuclearEntities.FUSION_PLASMA_TURBINE.get(), TurbineRenderer::new);
    }

    /** Every fluid is drawn with the water textures in its own tint. */
    private static void registerFluidTextures(RegisterClientExtensionsEvent event) {
        for (AllNuclearFluids.NuclearFluid fluid : AllNuclearFluids.all()) {
            // The tint is read once per fluid and captured, so getTintColor returns a fixed value
            // without calling the fluid again.
            int tint = fluid.tint();
            event.registerFluidType(new IClientFluidTypeExtensions() {
                @Override
                public ResourceLocation getStillTexture() {
                    return WATER_STILL;
                }

                @Override
                public ResourceLocation getFlowingTexture() {
                    return WATER_FLOW;
                }

                @Override
                public int getTintColor() {
                    return tint;
                }
            }, fluid.type().get());
        }
    }

    /** Banners are drawn only while the nuclear tab is the one open. */
    private static void renderTabBanners(ScreenEvent.Render.Post event) {
        // The open tab is compared by identity with the registered tab object. Any other screen,
        // or the creative screen on another tab, draws nothing.
        if (event.getScreen() instanceof CreativeModeInventoryScreen screen
                && screen.getSelectedTab() == AllCreativeTabs.NUCLEAR_TAB.get()) {
            // Post fires after the screen has drawn, so the banners are painted on top. Mouse
            // coordinates are passed through unchanged.
            NuclearTabBanners.render(screen, event.getGuiGraphics(), event.getMouseX(), event.getMouseY());
        }
    }

    private static void addSectionLine(ItemTooltipEvent event) {
        // The tooltip list is handed over directly, so lines that NuclearTabBanners adds appear in
        // the tooltip shown.
        NuclearTabBanners.addSectionLine(event.getItemStack(), event.getToolTip());
    }
}
