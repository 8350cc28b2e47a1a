/*
 * Draws the RTG's only moving part on the client: renderSafe takes the cached half-shaft model,
 * turns it to the block's facing, and spins it with the kinetic speed before drawing it into the
 * solid layer.
 */
package org.solbenex.create_nuclearindustry.rtg.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.solbenex.create_nuclearindustry.rtg.RtgBlockEntity;

/**
 * Renders the RTG's half shaft on its facing, rotating with the kinetic speed
 * of the block.
 */
public class RtgRenderer extends KineticBlockEntityRenderer<RtgBlockEntity> {
    public RtgRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(RtgBlockEntity rtg, float partialTicks, PoseStack ms, MultiBufferSource buffers, int light, int overlay) {
        // The half shaft is turned by the block state's FACING, the same property RtgBlockEntity
        // reads to sign its RPM, so the drawn shaft sits on the side that drives.
        SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, rtg.getBlockState());
        // The spin angle comes from the block entity's kinetic speed, and the shaft is lit with
        // the light value passed in.
        standardKineticRotationTransform(shaft, rtg, light)
            .renderInto(ms, buffers.getBuffer(RenderType.solid()));
    }
}
