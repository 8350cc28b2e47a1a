/*
 * A kinetic block that is turned by a shaft from above and can sit waterlogged in a pool. Its
 * waterlogged flag is set from the fluid at the placement spot, is reported back as source water,
 * and keeps that water flowing when neighbours change. Its block entity type comes from the
 * spent-fuel registry and does the cooling work.
 */
package org.solbenex.create_nuclearindustry.spentfuel.block;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;

/**
 * A pool cooler: a kinetic heat exchanger for the water of a spent-fuel pool, driven by a shaft
 * from above. Submerged and turning, it takes heat out of the pool it sits in.
 */
public class PoolCoolerBlock extends KineticBlock implements IBE<PoolCoolerBlockEntity>, SimpleWaterloggedBlock {
    /**
     * The vanilla waterlogged property, so buckets and fluid logic treat the block like other
     * waterloggable blocks.
     */
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final MapCodec<PoolCoolerBlock> CODEC = simpleCodec(PoolCoolerBlock::new);

    public PoolCoolerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default is dry; placement decides whether it starts in water.
        registerDefaultState(stateDefinition.any().setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends PoolCoolerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WATERLOGGED);
        // The parent's properties are added as well, so the kinetic state stays intact.
        super.createBlockStateDefinition(builder);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only source water counts: placed into a pool source it is waterlogged, placed into
        // flowing water it is not.
        return defaultBlockState().setValue(WATERLOGGED,
            context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged cooler reports still source water, so the pool stays whole around it.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Its water flows on as the game's waterlogged blocks do when a block beside it changes.
        if (state.getValue(WATERLOGGED)) level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        // Shape handling is still left to the parent after the water tick is scheduled.
        return super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }


    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // The shaft connects only from above, matching the vertical axis.
        return face == Direction.UP;
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // Always turns about Y, whatever the state.
        return Direction.Axis.Y;
    }

    @Override
    public Class<PoolCoolerBlockEntity> getBlockEntityClass() {
        return PoolCoolerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends PoolCoolerBlockEntity> getBlockEntityType() {
        // The block entity type comes from the spent-fuel registry.
        return SpentFuelRegistry.POOL_COOLER_ENTITY.get();
    }
}
