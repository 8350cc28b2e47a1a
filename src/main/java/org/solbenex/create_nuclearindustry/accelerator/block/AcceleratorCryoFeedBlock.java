/*
 * Defines the cryo feed as a six-way facing block that reports the CRYO attachment role to the
 * multiblock check. It ties itself to its registered block entity through Create's IBE helpers.
 * The block entity does the fluid work; this class only sets orientation, rotation and cleanup.
 */
package org.solbenex.create_nuclearindustry.accelerator.block;

import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorCryoFeedBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AttachmentRole;

/**
 * The cryo feed: a machine beside the ring that pipes liquid helium into the controller's tank and
 * hands the warm helium back out.
 */
public class AcceleratorCryoFeedBlock extends Block
        implements IBE<AcceleratorCryoFeedBlockEntity>, AttachmentRole.Block, IWrenchable {

    /**
     * Uses the full six-direction property, so unlike the horizontal blocks the feed may also face
     * up or down.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public AcceleratorCryoFeedBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the starting value; placement replaces it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation turns only horizontal facings; an up or down facing stays as it is.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front points back at the player, vertical included.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
    }

    @Override
    public AttachmentRole attachmentRole(BlockState state) {
        // Every state of this block gives the same role, whatever its facing.
        return AttachmentRole.CRYO;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Removes the block entity when the block is replaced by a different block; the piston
        // flag is not passed on.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<AcceleratorCryoFeedBlockEntity> getBlockEntityClass() {
        return AcceleratorCryoFeedBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends AcceleratorCryoFeedBlockEntity> getBlockEntityType() {
        // Resolved from the registry on each call, so it must run after registration has finished.
        return AcceleratorRegistry.CRYO_FEED_ENTITY.get();
    }
}
