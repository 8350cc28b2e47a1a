/*
 * Defines the target station block: a horizontally facing block with a TargetStationBlockEntity
 * and the TARGET beam role. Placement makes it face the player, and a wrench turns it clockwise
 * one quarter turn at a time. Removal is handed to IBE.onRemove along with the old and new states.
 */
package org.solbenex.create_nuclearindustry.accelerator.block;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.TargetStationBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementBlock;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementRole;

/**
 * Target station element of the beamline, placed facing the player.
 */
public class TargetStationBlock extends HorizontalDirectionalBlock
        implements IBE<TargetStationBlockEntity>, BeamElementBlock, IWrenchable {

    /**
     * A single static codec is enough here because the constructor takes only properties.
     */
    public static final MapCodec<TargetStationBlock> CODEC = simpleCodec(TargetStationBlock::new);

    public TargetStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts facing north; getStateForPlacement replaces this when the block is placed.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Uses the opposite of the player's horizontal direction, so a player looking north places
        // it facing south, toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState getRotatedBlockState(BlockState state, Direction targetedFace) {
        // Turns a quarter turn clockwise on each wrench use, ignoring the face targeted; for
        // example, SOUTH becomes WEST.
        return state.setValue(FACING, state.getValue(FACING).getClockWise());
    }

    @Override
    public BeamElementRole beamRole(BlockState state) {
        // Reports the same role whatever the facing.
        return BeamElementRole.TARGET;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Passes both states to the helper; the movedByPiston flag is not forwarded.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<TargetStationBlockEntity> getBlockEntityClass() {
        return TargetStationBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends TargetStationBlockEntity> getBlockEntityType() {
        // Looks up the entity type from the registry holder each time it is requested.
        return AcceleratorRegistry.TARGET_STATION_ENTITY.get();
    }
}
