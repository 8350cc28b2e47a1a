/*
 * Draws the turning shaft of a kinetic processing machine. The block's facing is flipped to find
 * the shaft side, and a cached half-shaft model is turned toward that side. The base renderer then
 * spins the model with the machine's rotation.
 */
package org.solbenex.create_nuclearindustry.processing;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws the rotating half shaft of a processing machine on the side opposite its facing.
 */
public class ProcessingMachineRenderer<T extends KineticProcessingBlockEntity> extends KineticBlockEntityRenderer<T> {

    public ProcessingMachineRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(T machine, float partialTicks, PoseStack poseStack,
                              MultiBufferSource bufferSource, int light, int overlay) {
        BlockState state = machine.getBlockState();
        // The shaft sits on the back face, so a machine facing north gets a half shaft pointing
        // south. The state must carry KineticProcessingBlock.FACING, or getValue throws.
        Direction shaft = state.getValue(KineticProcessingBlock.FACING).getOpposite();
        SuperByteBuffer source = CachedBuffers.partialFacingVertical(AllPartialModels.SHAFT_HALF, state, shaft);
        // The base class turns the buffer about the shaft axis by the machine's speed and draws it
        // into the opaque solid layer at the given light.
        renderRotatingBuffer(machine, source, poseStack, bufferSource.getBuffer(RenderType.solid()), light);
    }
}
