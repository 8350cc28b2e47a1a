package org.solbenex.create_nuclearindustry.accelerator.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorMachineBlockEntity;

/**
 * Spins the shaft on the accelerator's kinetic machines.
 *
 * <p>It draws only the rotating half shaft; the block model itself is not
 * drawn again here.
 */
public class AcceleratorMachineRenderer<T extends AcceleratorMachineBlockEntity>
        extends KineticBlockEntityRenderer<T> {

    public AcceleratorMachineRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(T machine, float partialTicks, PoseStack ms, MultiBufferSource buffers,
            int light, int overlay) {
        // Create's half shaft, facing along the machine's block state.
        SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, machine.getBlockState());
        // The half shaft is oriented from the block state and spun by the kinetic transform, in
        // the solid layer.
        standardKineticRotationTransform(shaft, machine, light).renderInto(ms, buffers.getBuffer(RenderType.solid()));
    }
}
