/*
 * Draws the injector's status lamps, nozzle flash, stored dose cloud and injection beam each frame
 * from the block entity's state. The lamps and flash are coloured partial models rotated by the
 * same facing angles that orient() applies to the pose stack, so all parts line up. When the
 * buffer source is a SuperRenderTypeBuffer, rendering stops after the lamps and flash. Otherwise
 * the pose stack is oriented once, then the backing plate, dose and beam are built in that frame
 * through CloudLayers, and the pose is popped at the end.
 */
package org.solbenex.create_nuclearindustry.antimatter.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.solbenex.create_nuclearindustry.accelerator.physics.InjectorModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.antimatter.injector.AntiprotonInjectorBlockEntity;

/**
 * Paints the injector face: the armed and ready lamps (both red while
 * quenching), the nozzle flash, the contained dose and the injection beam.
 */
public class AntiprotonInjectorRenderer extends SafeBlockEntityRenderer<AntiprotonInjectorBlockEntity> {

    /**
     * One model pixel in block units, so 4.5f * PX is 0.28125 of a block.
     */
    private static final float PX = 1 / 16f;

    /**
     * Colours are 0xRRGGBB with no alpha byte; lit() ORs in 0xff000000 to make them opaque.
     */
    private static final int ARMED_AMBER = 0xffb020;
    private static final int READY_GREEN = 0x58e070;
    private static final int ALARM_RED = 0xff3030;
    private static final int DOSE_CYAN = 0x3fd8e8;
    private static final int FLASH_HOT = 0xbff6ff;

    /**
     * Beam length in blocks; the render bounding box is inflated by the same value so the culling
     * box matches the beam's reach.
     */
    private static final float BEAM_LENGTH = 3f;
    private static final ResourceLocation CHAMBER = ResourceLocation.fromNamespaceAndPath(
            "create_nuclearindustry", "block/antiproton_injector_chamber");

    /**
     * The context is not used; the renderer keeps no per-instance state.
     */
    public AntiprotonInjectorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(AntiprotonInjectorBlockEntity injector, float partialTicks, PoseStack ms,
                              MultiBufferSource buffers, int light, int overlay) {
        Level level = injector.getLevel();
        // Without a level there is no render time to drive the blinking, so nothing is drawn.
        if (level == null)
            return;
        BlockState state = injector.getBlockState();
        Direction facing = injector.facing();
        float time = AnimationTickHolder.getRenderTime(level);
        float flash = InjectorClientEffects.flash(injector, partialTicks);
        boolean quenching = injector.state() == TrapState.QUENCHING;

        if (quenching) {
            // Both lamps blink red together.
            if ((int) (time / 2.5f) % 2 == 0) {
                // (int)(time / 2.5) is even for 2.5 ticks and odd for the next 2.5, so the red
                // pair flashes with a period of 5 ticks.
                lit(AntimatterPartials.INJECTOR_ARMED_LED, state, ms, buffers, facing, ALARM_RED);
                lit(AntimatterPartials.INJECTOR_READY_LED, state, ms, buffers, facing, ALARM_RED);
            }
        } else {
            if (injector.armed()) {
                // COOLDOWN: the armed lamp blinks.
                boolean cooling = injector.verdict() == InjectorModel.Verdict.COOLDOWN;
                // When not cooling the lamp stays lit; when cooling it is on for ticks 0 to 5, off
                // for 5 to 10, and so on.
                if (!cooling || (int) (time / 5f) % 2 == 0)
                    lit(AntimatterPartials.INJECTOR_ARMED_LED, state, ms, buffers, facing, ARMED_AMBER);
            }
            // The ready lamp needs the armed state too, so a ready but unarmed injector shows no
            // green.
            if (injector.armed() && injector.ready()) {
                lit(AntimatterPartials.INJECTOR_READY_LED, state, ms, buffers, facing, READY_GREEN);
            }
        }
        if (flash > 0.01f) {
            // Example: flash 0.5 mixes halfway from cyan to the hot colour, then scales it to 0.75
            // brightness; from flash 0.75 upward the brightness is full.
            int colour = CloudLayers.scale(CloudLayers.lerp(DOSE_CYAN, FLASH_HOT, flash),
                    Math.min(1f, 0.25f + flash));
            lit(AntimatterPartials.INJECTOR_NOZZLE_FLASH, state, ms, buffers, facing, colour);
        }

        // The translucent cloud layers are skipped on the SuperRenderTypeBuffer path.
        if (buffers instanceof SuperRenderTypeBuffer)
            return;

        // Every transform from here on is undone by the popPose at the end, so later renderers see
        // the stack unchanged.
        ms.pushPose();
        orient(ms, facing);

        double capacity = injector.capacity();
        // Fill is clamped to 0..1, and a capacity of zero or less gives 0 instead of dividing by
        // it; stored 30 of 120 gives 0.25.
        double fill = capacity > 0 ? Math.max(0, Math.min(1, injector.stored() / capacity)) : 0;
        // The backing plate is only drawn while there is a dose or a flash to show.
        if (fill > 1e-6 || flash > 0.01f) {
            // The plate is emitted before the dose so the dose layers are drawn over it.
            backing(ms, buffers, light);
            dose(ms, buffers, injector, fill, flash, time, quenching);
        }
        // The beam depends only on the flash, so it can show even with an empty chamber.
        if (flash > 0.01f)
            beam(ms, buffers, flash);
        ms.popPose();
    }

    /**
     * Rotates the stack so the model's face points along {@code facing}:
     * yaw for horizontal facings, then pitch for up and down.
     */
    private static void orient(PoseStack ms, Direction facing) {
        // Rotating about the block centre keeps the model inside its block space; without this
        // pair of translations it would swing about the corner.
        ms.translate(0.5, 0.5, 0.5);
        ms.mulPose(Axis.YP.rotationDegrees(-yRotation(facing)));
        ms.mulPose(Axis.XP.rotationDegrees(-xRotation(facing)));
        ms.translate(-0.5, -0.5, -0.5);
    }

    private static float yRotation(Direction facing) {
        // With Minecraft's yaw convention SOUTH gives 180 and NORTH gives 0, and vertical facings
        // add no yaw.
        return facing.getAxis().isHorizontal() ? (facing.toYRot() + 180) % 360 : 0;
    }

    private static float xRotation(Direction facing) {
        // Up and down get a quarter turn of pitch in opposite directions; horizontal facings get
        // none.
        return facing == Direction.UP ? 270 : facing == Direction.DOWN ? 90 : 0;
    }

    private static void lit(PartialModel partial, BlockState state, PoseStack ms,
                            MultiBufferSource buffers, Direction facing, int colour) {
        // The model is centred, rotated with the same angles as orient() and uncentred, then drawn
        // full-bright without diffuse shading so the lamp looks lit in any world light.
        CachedBuffers.partial(partial, state)
                .center()
                .rotateYDegrees(-yRotation(facing))
                .rotateXDegrees(-xRotation(facing))
                .uncenter()
                .color(0xff000000 | colour)
                .light(LightTexture.FULL_BRIGHT)
                .disableDiffuse()
                .renderInto(ms, buffers.getBuffer(RenderType.cutout()));
    }

    /**
     * The chamber plate behind the dose, a single quad just inside the face.
     */
    private static void backing(PoseStack ms, MultiBufferSource buffers, int light) {
        TextureAtlasSprite plate = CloudLayers.sprite(CHAMBER);
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS));
        PoseStack.Pose pose = ms.last();
        // The plate spans 7 px wide and 3.5 px tall, just under 2 px in from the z = 0 face.
        float x0 = 4.5f * PX, x1 = 11.5f * PX, y0 = 7.5f * PX, y1 = 11f * PX;
        float z = 1.88f * PX;
        // U runs from U0 at the right edge to U1 at the left, and V0 sits at the top edge.
        vertex(buffer, pose, x1, y0, z, plate.getU0(), plate.getV1(), light);
        vertex(buffer, pose, x0, y0, z, plate.getU1(), plate.getV1(), light);
        vertex(buffer, pose, x0, y1, z, plate.getU1(), plate.getV0(), light);
        vertex(buffer, pose, x1, y1, z, plate.getU0(), plate.getV0(), light);
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, float x, float y, float z,
                               float u, float v, int light) {
        // White vertex colour leaves the plate texture untinted; the normal points toward -Z.
        buffer.addVertex(pose, x, y, z).setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, 0f, 0f, -1f);
    }

    private static void dose(PoseStack ms, MultiBufferSource buffers, AntiprotonInjectorBlockEntity injector,
                             double fill, float flash, float time, boolean quenching) {
        ms.pushPose();
        // The dose centre sits 9.25 px up and 1.35 px deep, so it is nearer the z = 0 face than
        // the plate at 1.88 px.
        ms.translate(0.5f, 9.25f * PX, 1.35f * PX);

        CloudLayers.View view = CloudLayers.View.of(ms);
        TextureAtlasSprite cloud = CloudLayers.sprite(CloudLayers.CLOUD);
        TextureAtlasSprite wisp = CloudLayers.sprite(CloudLayers.WISP);

        // The cloud grows with the cube root of the fill, never below a quarter size.
        float size = fill > 1e-6 ? Math.max(0.25f, (float) Math.cbrt(fill)) : 0f;
        // Field strength is clamped to 0..1 before it scales the pulse rate and brightness.
        float field = Math.max(0f, Math.min(1f, injector.fieldStrength()));
        // Slow breathing pulse; a stronger field beats faster.
        float beat = 1f + 0.06f * (float) Math.sin(time * (0.15 + 0.25 * field));
        // Example: fill 0.125 has cube root 0.5, so with beat 1 and no flash the radius is 0.8 px;
        // fill 0.001 would give 0.1 and is raised to 0.25.
        float radius = (1.6f * size * beat + 1.4f * flash) * PX;       // flash blooms it out

        // Quenching tints every dose layer red.
        int colour = quenching ? 0xff3a2a : DOSE_CYAN;
        float r = CloudLayers.red(colour), g = CloudLayers.green(colour), b = CloudLayers.blue(colour);
        // With no dose the field term drops out and only the flash lights the haze; field 1 with
        // no flash gives glow 1, so the haze alpha is 0.7.
        float glow = (0.55f + 0.45f * field) * (size > 0 ? 1 : 0) + flash;

        // Solid core disc.
        CloudLayers.orb(buffers.getBuffer(RenderType.cutout()), ms.last(), view,
                CloudLayers.sprite(CloudLayers.LIT), radius * 0.75f, colour, flash, time);
        // Darker translucent body, only while there is a dose.
        if (size > 0) {
            VertexConsumer body = buffers.getBuffer(AntimatterRenderTypes.CLOUD_BODY);
            CloudLayers.layer(body, ms, view, cloud, radius * 1.30f, 0, r * 0.75f, g * 0.75f, b * 0.75f,
                    0.75f + 0.25f * field);
        }
        // The haze, wisp and hot-core layers share one glow buffer.
        VertexConsumer light = buffers.getBuffer(AntimatterRenderTypes.CLOUD_GLOW);
        // Outer glow haze.
        CloudLayers.layer(light, ms, view, cloud, radius * 1.60f, 0, r, g, b, Math.min(1f, 0.70f * glow));
        // Spinning wisp layer, slightly whitened.
        CloudLayers.layer(light, ms, view, wisp, radius, time * 0.08f,
                CloudLayers.mix(r, 0.2f), CloudLayers.mix(g, 0.2f), CloudLayers.mix(b, 0.2f),
                Math.min(1f, 0.70f * glow));
        // Hot inner core, whitening further with the flash.
        CloudLayers.layer(light, ms, view, cloud, radius * 0.45f, 0,
                CloudLayers.mix(r, 0.6f + 0.4f * flash), CloudLayers.mix(g, 0.6f + 0.4f * flash),
                CloudLayers.mix(b, 0.6f + 0.4f * flash), Math.min(1f, 0.80f * glow));
        ms.popPose();
    }

    /**
     * The injection beam: two streaks out of the nozzle along +Z plus a
     * screen-facing glow at the nozzle, all fading with the flash.
     */
    private static void beam(PoseStack ms, MultiBufferSource buffers, float flash) {
        ms.pushPose();
        // The origin moves to the centre of the z = 1 face, so the streaks run from there along +Z
        // out of the block.
        ms.translate(0.5f, 0.5f, 1.0f);
        TextureAtlasSprite cloud = CloudLayers.sprite(CloudLayers.CLOUD);
        VertexConsumer light = buffers.getBuffer(AntimatterRenderTypes.CLOUD_GLOW);

        // The beam lengthens as the flash fades.
        float length = BEAM_LENGTH * (0.4f + 0.6f * (float) Math.sqrt(1f - flash));

        // Wide cyan outer streak.
        CloudLayers.streak(light, ms, cloud, length, 0.22f, CloudLayers.red(DOSE_CYAN),
                CloudLayers.green(DOSE_CYAN), CloudLayers.blue(DOSE_CYAN), 0.8f * flash);
        // Narrow hot core streak.
        float r = CloudLayers.red(FLASH_HOT), g = CloudLayers.green(FLASH_HOT), b = CloudLayers.blue(FLASH_HOT);
        // The core streak is emitted after the wider outer streak, inside the same bounds.
        CloudLayers.streak(light, ms, cloud, length, 0.08f, r, g, b, flash);
        // Screen-facing glow at the nozzle.
        CloudLayers.View view = CloudLayers.View.of(ms);
        // The nozzle glow's half-size grows from 0.35 toward 0.55 blocks as the flash rises, while
        // its alpha fades to zero with it.
        CloudLayers.layer(light, ms, view, cloud, 0.35f + 0.20f * flash, 0, r, g, b, 0.9f * flash);
        ms.popPose();
    }

    /**
     * Widened so the beam, which reaches past the block, is not culled.
     */
    @Override
    public AABB getRenderBoundingBox(AntiprotonInjectorBlockEntity injector) {
        // The block's box grows by 3 blocks on every side, which covers the beam whatever way the
        // injector faces.
        return new AABB(injector.getBlockPos()).inflate(BEAM_LENGTH);
    }
}
