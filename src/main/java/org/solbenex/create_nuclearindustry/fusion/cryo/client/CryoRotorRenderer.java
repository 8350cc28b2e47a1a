/*
 * Draws a kinetic part as two models posed on the block's FACING side, Create's half-shaft and a
 * rotor partial chosen by the caller. Both go through the same kinetic rotation transform, so they
 * turn together at the block entity's speed.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Renderer for the cryoplant compressor and the vacuum pump: a half-shaft
 * and a rotor partial on the block's facing side, both turning with the
 * block's kinetic speed.
 */
public class CryoRotorRenderer<T extends KineticBlockEntity> extends KineticBlockEntityRenderer<T> {

    /**
     * Partial drawn as the turning part, set once per renderer instance.
     */
    private final PartialModel rotor;

    public CryoRotorRenderer(BlockEntityRendererProvider.Context context, PartialModel rotor) {
        super(context);
        this.rotor = rotor;
    }

    /**
     * Returns early, drawing nothing, for states without FACING; otherwise it draws the shaft,
     * then the rotor, into the solid buffer.
     */
    @Override
    protected void renderSafe(T be, float partialTicks, PoseStack ms, MultiBufferSource buffers, int light, int overlay) {
        BlockState state = be.getBlockState();
        // Guard so the getValue call below cannot throw on a block state lacking FACING.
        if (!state.hasProperty(BlockStateProperties.FACING)) {
            return;
        }
        Direction facing = state.getValue(BlockStateProperties.FACING);

        standardKineticRotationTransform(CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state, facing), be, light)
                .renderInto(ms, buffers.getBuffer(RenderType.solid()));

        // Same transform as the shaft, so the rotor stays in step with it.
        standardKineticRotationTransform(CachedBuffers.partialFacing(rotor, state, facing), be, light)
                .renderInto(ms, buffers.getBuffer(RenderType.solid()));
    }
}
