/*
 * Draws only the helium well's rotation input, Create's half-shaft, on the side given by
 * HeliumWellBlock.shaftSide, turning at the block entity's kinetic speed.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.fusion.cryo.well.HeliumWellBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.well.HeliumWellBlockEntity;

/**
 * Renderer for the helium well's rotation input: a half-shaft on the
 * well's shaft side, turning with the block's kinetic speed.
 */
public class HeliumWellRenderer extends KineticBlockEntityRenderer<HeliumWellBlockEntity> {

    /**
     * Adds no state; everything comes from the kinetic base renderer.
     */
    public HeliumWellRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Renders nothing unless the state carries the well's FACING property.
     */
    @Override
    protected void renderSafe(HeliumWellBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffers, int light, int overlay) {
        BlockState state = be.getBlockState();
        // Checks for FACING, which shaftSide presumably reads, so states without it are skipped
        // instead of reaching that lookup.
        if (!state.hasProperty(HeliumWellBlock.FACING)) {
            return;
        }

        // Uses shaftSide(state) rather than FACING directly, so the shaft follows the well's input
        // side, which may differ from its facing.
        standardKineticRotationTransform(CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state,
                HeliumWellBlock.shaftSide(state)), be, light)
                .renderInto(ms, buffers.getBuffer(RenderType.solid()));
    }
}
