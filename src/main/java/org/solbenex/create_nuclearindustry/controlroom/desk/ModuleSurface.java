package org.solbenex.create_nuclearindustry.controlroom.desk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** The three supports a board can occupy, with what differs between them kept in one place:
 *  which cells it offers, and the decode from a hit point to a cell. */
public enum ModuleSurface {
    DESK, TABLE, WALL;

    /** Lowest local height of a click on a desk that can hit a cell. */
    private static final double SLOPE_MIN_Y = 0.55;

    /** {@code null} when the block is not a board. */
    @Nullable
    public static ModuleSurface of(BlockState state) {
        // The surface is read from the block, so any ModuleSurfaceBlock counts as a board.
        return state.getBlock() instanceof ModuleSurfaceBlock block ? block.surface() : null;
    }

    /** Coordinates of a cell on the 2×2 grid of a board. */
    public static int row(int slot) { return slot / 2; }
    public static int column(int slot) { return slot % 2; }
    public static int slot(int row, int column) { return row * 2 + column; }

    public boolean hasSlot(BlockState state, int slot) {
        // A desk offers only the slots its shape allows; without a SHAPE property all four are
        // offered.
        if (this == DESK && state.hasProperty(ControlDeskBlock.SHAPE)) {
            return state.getValue(ControlDeskBlock.SHAPE).hasSlot(slot);
        }
        // Out-of-range slots, including negative ones, are rejected.
        return slot >= 0 && slot < 4;
    }

    /** Whether the support stands vertically (walls only). */
    public boolean vertical() { return this == WALL; }

    /** Whether the board's rows line up across adjacent blocks: always, except on a desk whose
     *  shape is not straight. */
    public boolean straightRows(BlockState state) {
        return this != DESK || !state.hasProperty(ControlDeskBlock.SHAPE)
                || state.getValue(ControlDeskBlock.SHAPE) == DeskShape.STRAIGHT;
    }

    /** The direction toward the left neighbour of a board standing as {@code state}, taken as a
     *  straight desk with the same facing. */
    public static Direction leftOf(BlockState state) {
        // Every support uses the straight-desk ends for its facing, so neighbour direction is the
        // same on all of them.
        return DeskShape.STRAIGHT.leftEnd(state.getValue(BlockStateProperties.HORIZONTAL_FACING));
    }

    public static Direction rightOf(BlockState state) {
        return DeskShape.STRAIGHT.rightEnd(state.getValue(BlockStateProperties.HORIZONTAL_FACING));
    }

    /** The cell under {@code hit}, or -1 when the hit is on no cell. */
    public int slotAt(BlockState state, BlockPos pos, Vec3 hit) {
        Vec3 local = hit.subtract(pos.getX(), pos.getY(), pos.getZ());
        // Tables and walls turn the hit into native coordinates with the model yaw; desks use the
        // body yaw.
        return switch (this) {
            case DESK -> deskSlot(state, local);
            case TABLE -> {
                double[] n = SurfaceGeometry.toNative(local.x, local.z, DeskGeometry.modelYaw(state));
                yield SurfaceGeometry.tableSlot(n[0], local.y, n[1]);
            }
            case WALL -> {
                double[] n = SurfaceGeometry.toNative(local.x, local.z, DeskGeometry.modelYaw(state));
                yield SurfaceGeometry.wallSlot(n[0], local.y, n[1]);
            }
        };
    }

    private static int deskSlot(BlockState state, Vec3 local) {
        // Clicks below the sloped top cannot hit a cell on a desk.
        if (local.y < SLOPE_MIN_Y) return -1;
        double[] n = SurfaceGeometry.toNative(local.x, local.z, DeskGeometry.bodyYaw(state));
        // Only desks reach here, and they are assumed to carry SHAPE, since getValue fails on a
        // state without it.
        DeskShape shape = state.getValue(ControlDeskBlock.SHAPE);
        if (shape == DeskShape.STRAIGHT) return SurfaceGeometry.topSlot(n[0], n[1]);
        // Corners: split along the diagonal; outer corners use slots 0 and 1, inner corners 2 and 3.
        boolean northEast = n[1] <= n[0];
        // Points exactly on the diagonal count as the north-east side.
        return shape.isInner() ? (northEast ? 2 : 3) : (northEast ? 0 : 1);
    }
}
