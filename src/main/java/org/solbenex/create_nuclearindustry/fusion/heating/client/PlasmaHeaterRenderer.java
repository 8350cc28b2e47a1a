package org.solbenex.create_nuclearindustry.fusion.heating.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.solbenex.create_nuclearindustry.fusion.heating.PlasmaHeaterBlockEntity;

/**
 * Renders a fusion heater (Neutral-Beam Injector or RF Heating Antenna) with a spinning Create
 * half shaft. {@link KineticBlockEntityRenderer} draws the shaft at the block's facing and spins it
 * at the shaft speed.
 */
public class PlasmaHeaterRenderer extends KineticBlockEntityRenderer<PlasmaHeaterBlockEntity> {

    public PlasmaHeaterRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(PlasmaHeaterBlockEntity heater, float partialTicks, PoseStack ms,
            MultiBufferSource buffers, int light, int overlay) {
        // Half shaft oriented by the heater's block state, so it points out of the block's facing.
        SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, heater.getBlockState());
        // Rotation comes from the block entity's shaft speed; drawn on the solid layer since the
        // shaft is opaque.
        standardKineticRotationTransform(shaft, heater, light).renderInto(ms, buffers.getBuffer(RenderType.solid()));
    }
}
