package org.solbenex.create_nuclearindustry.missile.radar;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.Map;
import java.util.WeakHashMap;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.client.sound.MachineLoopSound;
import org.solbenex.create_nuclearindustry.missile.fx.RocketFxRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.client.RadarScopeRenderer;

/** Client-only radar presentation: screen, dish animation and alarm klaxon. */
public final class RadarClient {

    /** The rotating dish partial model. */
    public static final PartialModel DISH =
            PartialModel.of(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry",
                    "block/missile_radar_dish"));

    /**
     * One klaxon per radar. A klaxon holds its radar, so the weak keys alone never let go: radars
     * removed or in a level the client has left are dropped on each radar's tick.
     */
    private static final Map<RadarBlockEntity, MachineLoopSound<RadarBlockEntity>> KLAXONS =
            new WeakHashMap<>();

    private RadarClient() {}

    public static void init() {
        // Hooks the client tick into the block entity without the common class referencing
        // client-only code.
        RadarBlockEntity.clientTick = RadarClient::tick;
    }

    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(RadarRegistry.MENU.get(), (menu, inv, title) -> new RadarScreen(menu, inv, title));
    }

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(RadarRegistry.ENTITY.get(), Dish::new);
        event.registerBlockEntityRenderer(RadarRegistry.SCOPE_ENTITY.get(), RadarScopeRenderer::new);
    }

    /** Continuous bearing driven by the shaft rotation speed. */
    public static float bearing(RadarBlockEntity radar, float partialTick) {
        if (radar.getLevel() == null) return 0f;
        // Game time plus partial tick gives a smooth angle between ticks. Example: speed 32 at
        // time 100 gives 960 degrees, wrapped to 240.
        double time = radar.getLevel().getGameTime() + (double) partialTick;
        // Zero speed freezes the dish; negative speed turns it the other way, and positiveModulo
        // keeps the result in 0 to 360.
        return (float) Mth.positiveModulo(time * radar.getSpeed() * 0.3d, 360d);
    }

    /** Starts the klaxon loop while the radar has an unacknowledged alarm. */
    private static void tick(RadarBlockEntity radar) {
        KLAXONS.keySet().removeIf(held -> held.isRemoved() || held.getLevel() != radar.getLevel());
        if (!radar.alarmUnacked()) return;
        MachineLoopSound<RadarBlockEntity> klaxon = KLAXONS.get(radar);
        // A still-playing klaxon is reused, so each alarm starts at most one loop per radar; one the
        // sound manager no longer plays (a resource reload or a new sound device) is started again.
        if (klaxon != null && !klaxon.isStopped() && Minecraft.getInstance().getSoundManager().isActive(klaxon)) return;
        // Checked after the reuse test, so turning sounds off lets a running loop stop on its own
        // without starting new ones.
        if (!ClientConfig.radarSounds) return;
        klaxon = new MachineLoopSound<>(RocketFxRegistry.RADAR_KLAXON.get(), radar) {
            // The loop stops itself as soon as the alarm is acknowledged or radar sounds are turned off.
            @Override protected boolean wanted() { return ClientConfig.radarSounds && machine.alarmUnacked(); }
            @Override protected float targetVolume() { return 0.9f; }
            @Override protected float targetPitch() { return 1f; }
        };
        KLAXONS.put(radar, klaxon);
        Minecraft.getInstance().getSoundManager().play(klaxon);
    }

    /** Renders the rotating dish. */
    private static class Dish implements BlockEntityRenderer<RadarBlockEntity> {

        Dish(BlockEntityRendererProvider.Context context) {}

        @Override
        public void render(RadarBlockEntity radar, float partialTicks, PoseStack poseStack,
                           MultiBufferSource buffer, int light, int overlay) {
            // Rotation happens about the block centre: translate in, rotate, translate back.
            CachedBuffers.partial(DISH, radar.getBlockState())
                    .translate(0.5f, 0f, 0.5f)
                    .rotateYDegrees(-bearing(radar, partialTicks))
                    .translate(-0.5f, 0f, -0.5f)
                    .light(light)
                    .renderInto(poseStack, buffer.getBuffer(RenderType.cutoutMipped()));
        }

        @Override
        public AABB getRenderBoundingBox(RadarBlockEntity radar) {
            // The dish sweeps a block beyond the footprint and reaches two blocks up.
            return new AABB(radar.getBlockPos()).inflate(1d, 0d, 1d).expandTowards(0d, 2d, 0d);
        }
    }
}
