package org.solbenex.create_nuclearindustry.fusion.heating;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellBlock;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole;

/**
 * Shared block of the plasma heaters: a directional kinetic block that takes its shaft on the facing
 * side. On placement it faces a single adjacent shaft if there is one (unless the player sneaks),
 * and otherwise faces back toward the player's look direction.
 */
public abstract class PlasmaHeaterBlock<T extends PlasmaHeaterBlockEntity> extends DirectionalKineticBlock implements IBE<T>, TokamakShellBlock {

    protected PlasmaHeaterBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing follows a neighbouring block that has a shaft pointing at this position.
        Direction shaft = null;
        // Every side is scanned; a second matching shaft clears the choice, so only a single
        // unambiguous neighbour sets the facing.
        for (Direction side : Direction.values()) {
            BlockPos neighbourPos = context.getClickedPos().relative(side);
            BlockState neighbour = context.getLevel().getBlockState(neighbourPos);
            if (neighbour.getBlock() instanceof IRotate rotate
                    && rotate.hasShaftTowards(context.getLevel(), neighbourPos, neighbour, side.getOpposite())) {
                if (shaft != null) {
                    shaft = null;
                    break; // two shafts are ambiguous: fall back to the look direction
                }
                shaft = side;
            }
        }
        // Sneaking, or having no shaft, makes the heater face back toward the player's look
        // instead; with no player, the shaft is always used when present.
        Direction facing = shaft != null && (context.getPlayer() == null || !context.getPlayer().isShiftKeyDown())
                ? shaft
                : context.getNearestLookingDirection().getOpposite();
        return defaultBlockState().setValue(FACING, facing);
    }

    /** Only the facing side takes a shaft. */
    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // The shaft is taken on the facing side only, not along both ends of the axis.
        return face == state.getValue(FACING);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    @Override
    public abstract TokamakShellRole tokamakRole(BlockState state);

}
