/*
 * Draws the servo gearbox's moving parts as two half shafts, one on each face along the block's
 * axis. Each shaft's angle comes from the render time and the block entity's kinetic speed. That
 * angle is scaled by a per-face modifier from the block entity and shifted by the position-based
 * offset. The result is then applied through the parent renderer's kinetic rotation transform.
 */
package org.solbenex.create_nuclearindustry.controlroom.servo.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.controlroom.servo.ServoGearboxBlock;
import org.solbenex.create_nuclearindustry.controlroom.servo.ServoGearboxBlockEntity;

public class ServoGearboxRenderer extends KineticBlockEntityRenderer<ServoGearboxBlockEntity> {

    public ServoGearboxRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(ServoGearboxBlockEntity servo, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        BlockState blockState = servo.getBlockState();
        Direction.Axis axis = blockState.getValue(ServoGearboxBlock.AXIS);
        BlockPos pos = servo.getBlockPos();
        float time = AnimationTickHolder.getRenderTime(servo.getLevel());

        for (Direction direction : Direction.values()) {
            // Only the two directions on the block's axis pass this check, so exactly two half
            // shafts are drawn.
            if (direction.getAxis() != axis) {
                continue;
            }

            float offset = getRotationOffsetForPosition(servo, pos, axis);
            // Speed is in RPM and time in ticks, so 0.3 degrees per tick per RPM; for example,
            // speed 16 at time 100 gives 480 degrees, reduced to 120 below.
            float shaftAngle = time * servo.getSpeed() * 3f / 10f;
            shaftAngle %= 360;
            // The modifier is applied per face, so the two halves can turn differently, for
            // example a modifier of -1 reverses one half.
            shaftAngle *= servo.getRotationSpeedModifier(direction);
            shaftAngle += offset;

            // Converts the degree angle to radians for the rotation transform.
            float angle = shaftAngle / 180f * (float) Math.PI;

            // The half-shaft model is oriented to face the current direction before it is rotated.
            SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, blockState, direction);
            kineticRotationTransform(shaft, servo, axis, angle, light);
            shaft.renderInto(ms, buffer.getBuffer(RenderType.solid()));
        }
    }
}
