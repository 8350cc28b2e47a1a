/*
 * A pressurizer relief valve whose open or shut state is a single block property. Comparators read
 * it as fully on or fully off.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The relief valve on top of a pressurizer. The reactor shows it {@link #OPEN} while the valve
 * lifts; a redstone signal beside it isolates it, so it stays shut. A comparator reads 15 from it while
 * it is open.
 */
public class ReliefValveBlock extends Block {
    /**
     * Set from outside the block; nothing in this class changes it.
     */
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    public static final MapCodec<ReliefValveBlock> CODEC = simpleCodec(ReliefValveBlock::new);

    public ReliefValveBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New valves start shut.
        registerDefaultState(stateDefinition.any().setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends ReliefValveBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Lets comparators read the valve.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // The signal is only ever 15 or 0, with no level in between.
        return state.getValue(OPEN) ? 15 : 0;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN);
    }
}
