package org.solbenex.create_nuclearindustry.isotope.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;
import com.simibubi.create.foundation.render.RenderTypes;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity;

/**
 * Two shutter leaves sliding sideways, an additive glow and beam while the shutter is open and a source is
 * loaded, and a small status lamp: <b>green</b> while closed, <b>amber</b> while open, blinking <b>red</b>
 * when the loaded sources are weak. Glow and beam brightness scale with the synced source strength.
 */
public class GammaIrradiatorRenderer extends SafeBlockEntityRenderer<GammaIrradiatorBlockEntity> {

    private static final float PX = 1 / 16f;
    private static final int CHERENKOV = 0x4F9BFF;
    private static final int AMBER = 0xFFB23F;
    private static final int GREEN = 0x6BFF8A;
    private static final int RED = 0xFF4A3A;
    /** Vertical stretch of the beam part. */
    private static final float BEAM_STRETCH = 1.1875f;
    /** Blocks the leaves travel from closed to fully open. */
    private static final float LEAF_TRAVEL = 3 * PX;

    public GammaIrradiatorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(GammaIrradiatorBlockEntity irradiator, float partialTicks, PoseStack ms,
                              MultiBufferSource buffers, int light, int overlay) {
        Level world = irradiator.getLevel();
        // Block entities can render before a level is attached, and the render clock below needs
        // one, so nothing is drawn until then.
        if (world == null) return;
        BlockState state = irradiator.getBlockState();
        // The lerped value can briefly leave [0,1] while chasing, so it is clamped before it moves
        // leaves or scales the glow.
        float open = Mth.clamp(irradiator.shutter.getValue(partialTicks), 0f, 1f);
        float time = AnimationTickHolder.getRenderTime(world);

        SuperByteBuffer westShutter = CachedBuffers.partial(IsotopePartials.SHUTTER_WEST, state);
        // The west leaf slides toward −X and the east leaf toward +X, so at open = 1 they sit
        // LEAF_TRAVEL (3/16 block) either side of closed.
        westShutter.translate(-open * LEAF_TRAVEL, 0, 0).light(light)
                .renderInto(ms, buffers.getBuffer(RenderType.solid()));
        SuperByteBuffer eastShutter = CachedBuffers.partial(IsotopePartials.SHUTTER_EAST, state);
        eastShutter.translate(open * LEAF_TRAVEL, 0, 0).light(light)
                .renderInto(ms, buffers.getBuffer(RenderType.solid()));

        boolean hasSource = irradiator.sourceCount() > 0;
        // Strength is the mean activity per source capped at 1, so the glow never brightens past
        // full colour however many sources are loaded.
        double strength = irradiator.sourceStrength(); // remaining activity per source — drives the glow/beam

        /* Cherenkov beam + glow only make sense while the leaves are open AND a source is present. */
        if (open > 0.02f && hasSource) {
            // The 0.25 floor keeps a nearly spent source visibly glowing; for example, open 0.5
            // with strength 0.1 gives emission 0.125, not 0.05.
            float emission = open * (float) Math.max(0.25, strength);
            /* A slow two-frequency shimmer so the beam doesn't look static. */
            float shimmer = 0.90f + 0.10f * Mth.sin(time * 0.9f) * Mth.sin(time * 0.37f + 1.3f);

            /* Additive, so it reads as emission rather than a painted patch. */
            SuperByteBuffer glow = CachedBuffers.partial(IsotopePartials.GLOW, state);
            // Alpha is forced opaque because scale returns RGB only; the additive type gets its
            // fade from the darker colour.
            glow.color(0xFF000000 | scale(CHERENKOV, emission)).light(LightTexture.FULL_BRIGHT).disableDiffuse()
                    .renderInto(ms, buffers.getBuffer(RenderTypes.additive()));

            /* Beam stretches along Y and fades with the remaining charge, with the shimmer on top. */
            SuperByteBuffer beam = CachedBuffers.partial(IsotopePartials.BEAM, state);
            // Shimmer ranges over 0.80 to 1.00, and the extra 0.80 keeps the beam dimmer than the
            // glow, so the beam peaks at 0.8 of the glow's colour.
            beam.scale(1, BEAM_STRETCH, 1).color(0xFF000000 | scale(CHERENKOV, emission * shimmer * 0.80f))
                    .light(LightTexture.FULL_BRIGHT).disableDiffuse()
                    .renderInto(ms, buffers.getBuffer(RenderTypes.additive()));
        }

        /* Status lamp: green/amber when a source is loaded, red when loaded-but-weak. Left unlit only
           when there is no source at all. */
        if (!hasSource) return;
        // Below 0.1 the lamp shows weakness whatever the shutter does, which overrides the amber
        // and green states.
        if (strength < 0.1) {
            /* Blinks red: on for six ticks, off for six. */
            if ((int) (time / 6f) % 2 == 0) lit(IsotopePartials.LAMP, state, ms, buffers, RED);
        } else {
            // Past half open the lamp turns amber, so it changes colour midway through the slide
            // and not at the endpoints.
            lit(IsotopePartials.LAMP, state, ms, buffers, open > 0.5f ? AMBER : GREEN);
        }
    }

    /** Paints a self-lit (full-bright) colour over a cutout part. */
    private static void lit(PartialModel part, BlockState state, PoseStack ms, MultiBufferSource buffers, int rgb) {
        CachedBuffers.partial(part, state).color(0xFF000000 | rgb).light(LightTexture.FULL_BRIGHT)
                .disableDiffuse().renderInto(ms, buffers.getBuffer(RenderType.cutout()));
    }

    /** Scales an RGB colour toward black by {@code factor} ∈ [0,1] (alpha handled by the caller). */
    private static int scale(int rgb, float factor) {
        // The factor is clamped so an emission above 1 cannot push a channel past 0xFF into the
        // neighbouring channel's bits.
        float f = Mth.clamp(factor, 0f, 1f);
        int r = (int) (((rgb >> 16) & 0xFF) * f);
        int g = (int) (((rgb >> 8) & 0xFF) * f);
        int b = (int) ((rgb & 0xFF) * f);
        // Channels are truncated, not rounded; for example, 0xFF at 0.5 becomes 127.
        return (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean shouldRenderOffScreen(GammaIrradiatorBlockEntity irradiator) {
        // The render box extends outside the block, so the beam must still draw when the block
        // itself is culled off-screen.
        return true;
    }

    /** The beam column reaches below the block. */
    @Override
    public AABB getRenderBoundingBox(GammaIrradiatorBlockEntity irradiator) {
        // The box grows two blocks down from the block's own cell, covering the beam column below.
        return new AABB(irradiator.getBlockPos()).expandTowards(0, -2, 0);
    }
}
