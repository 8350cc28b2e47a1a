/*
 * Axis-oriented turbine rotor block with an extra FORMED flag. Only formed rotors tick randomly.
 * On such a tick the block asks every turbine controller the multiblock registry lists for its
 * position whether that controller's structure owns it. If none does, the block clears FORMED
 * itself, so a rotor left formed with no owner returns to its plain look.
 */
package org.solbenex.create_nuclearindustry.reactor.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;

/**
 * A rotor cell of a turbine, of either tier. {@link #FORMED} is set by the controller while the
 * turbine is built (the renderer then draws the spinning rotor instead). A formed rotor that no
 * formed turbine owns any more unforms itself on a random tick.
 */
public class TurbineRotorBlock extends RotatedPillarBlock {
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    public static final MapCodec<TurbineRotorBlock> CODEC = simpleCodec(TurbineRotorBlock::new);

    public TurbineRotorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // defaultBlockState already holds the pillar's axis default; only FORMED is added on top
        // of it.
        registerDefaultState(defaultBlockState().setValue(FORMED, false));
    }

    @Override
    public MapCodec<? extends TurbineRotorBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // super adds the pillar's AXIS property. Without this call the rotor would lose its
        // orientation.
        super.createBlockStateDefinition(builder);
        builder.add(FORMED);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Random ticks are asked for only while FORMED is true, so plain rotors never run the
        // ownership scan.
        return state.getValue(FORMED);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // These are the controllers the registry lists as affecting this position. A controller
        // with no structure counts as not owning the rotor.
        for (AbstractTurbineControllerBlockEntity controller
                : MultiblockRegistry.affecting(level, pos, AbstractTurbineControllerBlockEntity.class)) {
            if (controller.getStructure().map(structure -> structure.ownsRotor(pos)).orElse(false)) {
                // One owner is enough, and the flag stays set.
                return;
            }
        }
        // Flag 2, as TurbineRotorFormed does: clients see it, neighbours are not updated.
        level.setBlock(pos, state.setValue(FORMED, false), 2);
    }
}
