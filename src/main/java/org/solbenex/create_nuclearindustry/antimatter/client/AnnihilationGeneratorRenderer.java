package org.solbenex.create_nuclearindustry.antimatter.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity;

/** The generator's spinning shaft, mode LEDs, glowing core and additive glow
 *  cloud. The core brightens and whitens with output; the active mode LED
 *  lights in its mode colour; during a field failure every mode LED strobes
 *  red. */
public class AnnihilationGeneratorRenderer extends KineticBlockEntityRenderer<AnnihilationGeneratorBlockEntity> {

    private static final float PX = 1f / 16f;
    // Mode LED colours, indexed by mode ordinal: light blue, amber, green.
    private static final int[] MODE_COLOURS = { 0x7ec8ff, 0xffd84a, 0x6bff8a };
    /**
     * Used for every mode LED while the field is failing, strobing with a period of 5 ticks.
     */
    private static final int ALARM_RED = 0xff3030;
    private static final int CORE_DIM = 0x2e7a44;
    private static final int CORE_HOT = 0xd8ffe0;
    private static final int GLOW = 0x6bff8a;

    public AnnihilationGeneratorRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(AnnihilationGeneratorBlockEntity be, float partialTicks, PoseStack ms,
        MultiBufferSource buffer, int light, int overlay) {
        Level level = be.getLevel();
        BlockState state = be.getBlockState();
        if (level == null || !state.hasProperty(HorizontalKineticBlock.HORIZONTAL_FACING))
            return;
        Direction front = state.getValue(HorizontalKineticBlock.HORIZONTAL_FACING);

        // The shaft half spins with the kinetic network.
        SuperByteBuffer shaft =
            CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state, front);
        standardKineticRotationTransform(shaft, be, light)
            .renderInto(ms, buffer.getBuffer(RenderType.solid()));

        float time = AnimationTickHolder.getRenderTime(level);
        // Turns the model to the block's facing; e.g. facing south (yaw 0) gives -180 degrees,
        // facing north (yaw 180) gives 0.
        float facingAngle = -((front.toYRot() + 180) % 360);
        boolean blinkOn = ((int) (time / 4f)) % 2 == 0; // toggles every 4 ticks

        GeneratorClientEffects.Look look =
            GeneratorClientEffects.look(be, partialTicks, time);

        // Panel LEDs — one per mode segment, in the mode palette.
        if (be.fieldFailing()) {
            // Field failure: strobe every mode LED red.
            if (((int) (time / 2.5f)) % 2 == 0)
                for (PartialModel led : AntimatterPartials.GENERATOR_MODE_LED)
                    lit(led, state, ms, buffer, facingAngle, ALARM_RED);
        } else if (be.burning() || look.heat() > 0.02f) {
            // The ordinal indexes both GENERATOR_MODE_LED and MODE_COLOURS, so each array needs
            // one entry per mode.
            int active = be.effectiveMode().ordinal();
            if (!be.standby() || blinkOn) // in standby the LED blinks
                lit(AntimatterPartials.GENERATOR_MODE_LED[active], state, ms, buffer,
                    facingAngle, MODE_COLOURS[active]);
        }

        // Below this heat the core and the glow are skipped entirely; the LEDs above may still
        // show.
        if (look.heat() <= 0.01f)
            return;

        // The core: dim green at low output, near-white at full output;
        // brightness follows heat and flicker.
        int orbColour =
            CloudLayers.lerp(CORE_DIM, CORE_HOT, look.output());
        // Capped at 1 so a flicker above 1 cannot push the colour scale past full brightness.
        float orbLight = Math.min(1f, look.heat() * look.flicker());
        lit(AntimatterPartials.GENERATOR_CORE, state, ms, buffer, facingAngle,
            CloudLayers.scale(orbColour, orbLight));

        // The glow cloud is not drawn when the buffer is a SuperRenderTypeBuffer; the shaft, LEDs
        // and core above still render into it.
        if (buffer instanceof SuperRenderTypeBuffer) // no glow cloud into this buffer
            return;
        glow(ms, buffer, facingAngle, look, time);
    }

    /** Renders a partial full-bright and unshaded in the given colour,
     *  turned to the block's facing. */
    private static void lit(PartialModel partial, BlockState state, PoseStack ms,
        MultiBufferSource buffer, float facingAngle, int colour) {
        SuperByteBuffer part = CachedBuffers.partial(partial, state);
        part.center()
            .rotateYDegrees(facingAngle)
            .uncenter()
            .color(0xff000000 | colour)
            .light(LightTexture.FULL_BRIGHT)
            .disableDiffuse()
            .renderInto(ms, buffer.getBuffer(RenderType.cutout()));
    }

    /** Additive green cloud layers around the core. */
    private static void glow(PoseStack ms, MultiBufferSource buffer, float facingAngle,
        GeneratorClientEffects.Look look, float time) {
        // Push and pop keep the facing rotation and the core offset from leaking into later
        // renders that share this pose stack.
        ms.pushPose();
        ms.translate(0.5, 0.5, 0.5);
        ms.mulPose(Axis.YP.rotationDegrees(facingAngle));
        ms.translate(-0.5, -0.5, -0.5);
        // Offsets are in block units, so 7/8 places the core 14 pixels deep along the rotated z
        // axis.
        ms.translate(0.5f, 0.53125f, 7f / 8f); // core centre

        CloudLayers.View view = CloudLayers.View.of(ms);
        TextureAtlasSprite cloud = CloudLayers.sprite(CloudLayers.CLOUD);
        TextureAtlasSprite wisp = CloudLayers.sprite(CloudLayers.WISP);
        float brightness = Math.min(1f, look.heat() * look.flicker());
        float output = look.output();
        // At zero output the reach is 1.6 pixels, and at full output it is 3 pixels.
        float reach = PX * (1.6f + 1.4f * output); // grows with output
        // Swell stays within 0.94 to 1.06 of the base size.
        float swell = 1f + 0.06f * (float) Math
            .sin(time * (0.2 + 0.4 * output)); // breathing, faster with output

        float baseR = CloudLayers.red(GLOW);
        float baseG = CloudLayers.green(GLOW);
        float baseB = CloudLayers.blue(GLOW);

        // The glow render type uses lightning (additive) blending, so overlapping layers add up
        // toward white.
        VertexConsumer light = buffer.getBuffer(AntimatterRenderTypes.CLOUD_GLOW);
        // Wide halo.
        float r = baseR, g = baseG, b = baseB;
        CloudLayers.layer(light, ms, view, cloud, reach * 1.5f * swell, 0f,
            r, g, b, (0.20f + 0.25f * output) * brightness);
        // Drifting wisps, faster with output.
        r = baseR; g = baseG; b = baseB;
        CloudLayers.layer(light, ms, view, wisp, reach * swell, time * (0.03f + 0.10f * output),
            r, g, b, (0.15f + 0.25f * output) * brightness);
        // Hot inner lobe.
        r = CloudLayers.mix(baseR, 0.6f);
        g = CloudLayers.mix(baseG, 0.6f);
        b = CloudLayers.mix(baseB, 0.6f);
        CloudLayers.layer(light, ms, view, cloud, reach * 0.35f, 0f,
            r, g, b, (0.25f + 0.35f * output) * brightness);
        ms.popPose();
    }
}
