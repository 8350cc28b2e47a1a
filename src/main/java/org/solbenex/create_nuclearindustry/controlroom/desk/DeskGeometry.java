package org.solbenex.create_nuclearindustry.controlroom.desk;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Where a board's module slots sit on the block.
 *
 * <p>{@link #bodyYaw} is {@code modelYaw} plus the shape's extra turn, so every
 * caller undoes the same rotation the body got.
 *
 * <p>A desk slot's plane tips down toward the operator by
 * {@link #SLOPE_DEGREES} about X.
 */
public final class DeskGeometry {

    /** Every desk slot inclines this much, front down. */
    public static final float SLOPE_DEGREES = 22.5f;

    private DeskGeometry() {}

    /** The model's yaw: the facing's rotation turned half a circle. */
    public static int modelYaw(BlockState state) {
        // A facing of north (yaw 180) gives a model yaw of 0; south (yaw 0) gives 180.
        return ((int) state.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot() + 180) % 360;
    }

    /** {@link #modelYaw} plus the shape's extra turn: how every part of the body sits in the level. */
    public static int bodyYaw(BlockState state) {
        int extra = state.hasProperty(ControlDeskBlock.SHAPE)
                ? state.getValue(ControlDeskBlock.SHAPE).bodyExtraRotation() : 0;
        // For example, an east-facing inner right corner: model yaw 90 plus 90 gives 180.
        return (modelYaw(state) + extra) % 360;
    }

    /** Carries a pose drawn in the board's own frame out into the level: the body's orientation, then the slot, then the incline. */
    public static void toSurfaceSlot(PoseStack ms, BlockState state, int slot) {
        ModuleSurface surface = ModuleSurface.of(state);
        // A state with no surface is treated as a desk and needs the SHAPE property to be present.
        if (surface == null || surface == ModuleSurface.DESK) {
            turn(ms, bodyYaw(state));
            toSlot(ms, state.getValue(ControlDeskBlock.SHAPE), slot);
        } else {
            // Tables and walls turn with the model only, without the shape's extra turn.
            turn(ms, modelYaw(state));
            float[][] slots = surface == ModuleSurface.TABLE
                    ? SurfaceGeometry.TABLE_SLOTS : SurfaceGeometry.WALL_SLOTS;
            // The slot must be within the table or wall slot table; there is no range check here.
            float[] pos = slots[slot];
            ms.translate(pos[0] / 16f, pos[1] / 16f, pos[2] / 16f);
            // A wall slot stands upright, turned a quarter about X from the flat table plane.
            if (surface == ModuleSurface.WALL) ms.mulPose(Axis.XP.rotationDegrees(-90));
        }
    }

    private static void toSlot(PoseStack ms, DeskShape shape, int slot) {
        turn(ms, shape.slotYaw(slot));
        // The slot positions are in sixteenths of a block, so they are divided by 16 to get block
        // units.
        float[] pos = SurfaceGeometry.DESK_SLOTS[slot];
        ms.translate(pos[0] / 16f, pos[1] / 16f, pos[2] / 16f);
        ms.mulPose(Axis.XP.rotationDegrees(-SLOPE_DEGREES));
    }

    /** A turn about the middle of the block. */
    private static void turn(PoseStack ms, int degrees) {
        // Skipping a zero turn leaves the pose unchanged without the two translations.
        if (degrees == 0) return;
        // Moving to the block's centre first makes the turn pivot there rather than about the
        // corner.
        ms.translate(0.5, 0, 0.5);
        // The yaw is applied with the opposite sign about +Y.
        ms.mulPose(Axis.YP.rotationDegrees(-degrees));
        ms.translate(-0.5, 0, -0.5);
    }
}
