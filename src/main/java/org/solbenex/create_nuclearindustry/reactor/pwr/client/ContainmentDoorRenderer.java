/*
 * Draws a containment door in motion, but only while the block entity reports that it should be
 * animated. It reads the door's facing and hinge from the block state. It asks
 * ContainmentDoorBlock for the sideways direction and ContainmentDoorMotion for the pull and slide
 * distances at the current progress, then sums both moves into one offset. Both halves are drawn
 * from the cached closed, visible block model, shifted by that offset and shrunk very slightly.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.reactor.pwr.containment.door.ContainmentDoorBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.door.ContainmentDoorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.door.ContainmentDoorMotion;

public class ContainmentDoorRenderer extends SafeBlockEntityRenderer<ContainmentDoorBlockEntity> {

    public ContainmentDoorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(ContainmentDoorBlockEntity door, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        BlockState state = door.getBlockState();
        // The DoorBlock property reads below need this block's properties, so any other block
        // draws nothing, as does a door that is not animating.
        if (!(state.getBlock() instanceof ContainmentDoorBlock) || !door.shouldRenderAnimated()) {
            return;
        }

        Direction facing = state.getValue(DoorBlock.FACING);
        Direction slide = ContainmentDoorBlock.slideDirection(
                facing, state.getValue(DoorBlock.HINGE));
        // Progress is read with the partial tick so the offset moves smoothly between game ticks.
        float progress = door.progress(partialTicks);
        // Pull back out of the frame, then slide sideways.
        Vec3 offset = Vec3.atLowerCornerOf(facing.getOpposite().getNormal())
                .scale(ContainmentDoorMotion.pull(progress))
                .add(Vec3.atLowerCornerOf(slide.getNormal())
                        .scale(ContainmentDoorMotion.slide(progress)));
        // Small inset so the moving door is drawn slightly smaller than a full block.
        float thickness = 1 / 256f;

        // Render the closed, visible model; the offset supplies the motion.
        BlockState movingState = state
                .setValue(DoorBlock.OPEN, false)
                .setValue(ContainmentDoorBlock.VISIBLE, true);
        for (DoubleBlockHalf half : DoubleBlockHalf.values()) {
            BlockState halfState = movingState.setValue(DoorBlock.HALF, half);
            // The scale pivot is the seam between the halves. With thickness 1/256, the lower half
            // spans y 1/256 to 1 and the upper half spans 1 to 2 - 1/256. Each half sits 1/256 in
            // from both horizontal faces.
            CachedBuffers.block(halfState)
                    .translate(offset)
                    .translate(0.5, 1, 0.5)
                    // Shrink about the bottom centre of the lower half.
                    .scale(1 - 2 * thickness, 1 - thickness, 1 - 2 * thickness)
                    .translate(-0.5, -1, -0.5)
                    .translate(0, half == DoubleBlockHalf.UPPER ? 1 : 0, 0)
                    .light(light)
                    .renderInto(ms, buffer.getBuffer(RenderType.cutoutMipped()));
        }
    }

    /** Both halves, pulled out of the frame and slid up to a block aside, whichever way the door faces. */
    @Override
    public AABB getRenderBoundingBox(ContainmentDoorBlockEntity door) {
        // Facing and slide are horizontal, so only the block above is added vertically; the
        // one-block widening covers the pull and slide offsets.
        return new AABB(door.getBlockPos()).expandTowards(0, 1, 0).inflate(1, 0, 1);
    }
}
