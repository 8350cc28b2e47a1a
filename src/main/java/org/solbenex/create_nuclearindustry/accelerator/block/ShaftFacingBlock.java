package org.solbenex.create_nuclearindustry.accelerator.block;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.base.IRotate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A kinetic accelerator block whose facing is its shaft side: a single
 * neighbouring shaft decides it unless the player sneaks, otherwise the
 * default facing is used.
 */
public abstract class ShaftFacingBlock extends DirectionalKineticBlock {

    protected ShaftFacingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction shaft = null;
        // Looks for neighbours whose shaft points back at the clicked position.
        for (Direction side : Direction.values()) {
            BlockPos neighbourPos = context.getClickedPos().relative(side);
            BlockState neighbour = context.getLevel().getBlockState(neighbourPos);
            if (!(neighbour.getBlock() instanceof IRotate rotate)
                    || !rotate.hasShaftTowards(context.getLevel(), neighbourPos, neighbour, side.getOpposite())) continue;
            // Two or more shafts make the choice ambiguous, so the default facing is used instead
            // of the first one found.
            if (shaft != null) { shaft = null; break; } // more than one shaft: fall back to the default facing
            shaft = side;
        }
        // Sneaking ignores a found shaft; with no player, such as automated placement, the shaft
        // still wins.
        Direction facing = shaft != null && (context.getPlayer() == null || !context.getPlayer().isShiftKeyDown())
                ? shaft
                : defaultFacing(context);
        return defaultBlockState().setValue(FACING, facing);
    }

    /** The facing used when no shaft dictates the axis — machines face the player. */
    protected Direction defaultFacing(BlockPlaceContext context) {
        // Opposite of the look direction, so the front points at the player; this can be vertical.
        return context.getNearestLookingDirection().getOpposite();
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the facing side carries a shaft, so kinetic networks connect on that one face.
        return face == state.getValue(FACING);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // Rotation axis follows the facing, so a shaft on either end of that axis lines up.
        return state.getValue(FACING).getAxis();
    }
}
