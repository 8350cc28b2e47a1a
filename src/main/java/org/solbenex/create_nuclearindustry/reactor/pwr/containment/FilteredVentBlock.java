/*
 * Keeps a single OPEN state in step with redstone, with no block entity involved. Placement reads
 * the signal at the clicked position. After that, onPlace and every neighbour change re-check it
 * through update(). update() runs only on the server and writes the state only when it differs, so
 * OPEN in the block state is the vent's whole record of whether it is open.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.containment;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A filtered vent in a containment wall. It opens while powered by redstone and lets the room's
 * overpressure out through its filters; shut, it is wall.
 */
public class FilteredVentBlock extends Block {
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    public static final MapCodec<FilteredVentBlock> CODEC = simpleCodec(FilteredVentBlock::new);

    public FilteredVentBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Shut by default; getStateForPlacement replaces this when a player places the block.
        registerDefaultState(stateDefinition.any().setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends FilteredVentBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Reads the signal already present at placement, so a vent set beside a powered block
        // starts open without waiting for a neighbour to change.
        return defaultBlockState().setValue(OPEN, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Re-checks the signal once the block is in the world, which also covers blocks set
        // without getStateForPlacement being consulted.
        update(state, level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos,
                                   boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighbor, neighborPos, movedByPiston);
        update(state, level, pos);
    }

    private static void update(BlockState state, Level level, BlockPos pos) {
        // Clients never decide the state; they receive the server's change through the block
        // update.
        if (level.isClientSide) return;
        boolean powered = level.hasNeighborSignal(pos);
        // Writing only on a real change avoids needless packets. UPDATE_CLIENTS sends the new
        // state to clients without notifying neighbours, so the write does not re-enter
        // neighborChanged on nearby blocks.
        if (state.getValue(OPEN) != powered) {
            level.setBlock(pos, state.setValue(OPEN, powered), Block.UPDATE_CLIENTS);
        }
    }
}
