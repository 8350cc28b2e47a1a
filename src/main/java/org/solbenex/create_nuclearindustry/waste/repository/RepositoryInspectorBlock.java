/*
 * A horizontally facing block whose comparator output is computed by its block entity. Placement
 * turns it toward the placer, getAnalogOutputSignal asks RepositoryInspectorBlockEntity.signal,
 * and IBE supplies the block entity through the class and the registered type given at the end.
 * Removal defers to IBE, so the block entity goes with the block.
 */
package org.solbenex.create_nuclearindustry.waste.repository;

import com.mojang.serialization.MapCodec;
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

import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

/**
 * The repository inspector: it faces whoever placed it, and its block entity surveys the packages
 * stored around it. Comparators read the share of them that counts as stored.
 */
public class RepositoryInspectorBlock extends HorizontalDirectionalBlock implements IBE<RepositoryInspectorBlockEntity> {
    /**
     * simpleCodec makes the block from its properties alone, matching the constructor.
     */
    public static final MapCodec<RepositoryInspectorBlock> CODEC = simpleCodec(RepositoryInspectorBlock::new);

    public RepositoryInspectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the default; placement always sets FACING from the player's view.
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
        // The player's horizontal direction, reversed: placed by a player looking north, the front
        // faces south, toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Always true, so comparators query getAnalogOutputSignal below.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        RepositoryInspectorBlockEntity inspector = getBlockEntity(level, pos);
        // No block entity (while placing or removing) reads as nothing stored.
        return inspector == null ? 0 : inspector.signal();
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // IBE.onRemove takes the block entity away once the block is replaced, not on a mere
        // change of state.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<RepositoryInspectorBlockEntity> getBlockEntityClass() {
        return RepositoryInspectorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RepositoryInspectorBlockEntity> getBlockEntityType() {
        // The registered type is read from WasteRegistry at call time, after the registry has
        // filled it.
        return WasteRegistry.REPOSITORY_INSPECTOR_ENTITY.get();
    }
}
