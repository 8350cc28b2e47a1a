/*
 * The single-block trap size: it adds only a horizontal FACING set toward the placer and reports
 * the SMALL tier, keeping the base defaults where every state is master, masterPos is the block
 * itself and parts holds just that position.
 */
package org.solbenex.create_nuclearindustry.antimatter.trap;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.solbenex.create_nuclearindustry.accelerator.physics.TrapTier;

/** The one-block trap: always its own master. */
public class SmallPenningTrapBlock extends PenningTrapBlock {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public SmallPenningTrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default; getStateForPlacement always replaces it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The base class declares no properties, so FACING is the only one; without this line,
        // setValue on FACING would throw.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The port looks back at the player who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public TrapTier tier() {
        return TrapTier.SMALL;
    }
}
