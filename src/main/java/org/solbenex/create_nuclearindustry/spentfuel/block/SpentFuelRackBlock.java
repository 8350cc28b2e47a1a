/*
 * A waterloggable spent-fuel rack whose block state holds a load level set by its block entity; a
 * glowing load gives it light. Waterlogging works as for the pool cooler: set from source water at
 * placement, reported back as source water, and kept flowing on neighbour changes. The storage
 * behaviour itself comes from SpentFuelStorageBlock with the rack's block entity.
 */
package org.solbenex.create_nuclearindustry.spentfuel.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;

/**
 * A spent-fuel rack for the bottom of a pool. Under water it shields and cools what it holds, and
 * hot fuel makes it glow; its block entity sets {@link #LOAD}.
 */
public class SpentFuelRackBlock extends SpentFuelStorageBlock<SpentFuelRackBlockEntity> implements SimpleWaterloggedBlock {
    /**
     * The vanilla waterlogged property, shared with other waterloggable blocks.
     */
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * Kept in the block state so the light level and look can follow it without reading the block
     * entity.
     */
    public static final EnumProperty<RackLoad> LOAD = EnumProperty.create("load", RackLoad.class);
    public static final MapCodec<SpentFuelRackBlock> CODEC = simpleCodec(SpentFuelRackBlock::new);

    public SpentFuelRackBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new rack starts dry and EMPTY until its block entity reports a load.
        registerDefaultState(stateDefinition.any().setValue(WATERLOGGED, false).setValue(LOAD, RackLoad.EMPTY));
    }

    /** Light for the block properties: hot fuel under water glows with Cherenkov light. */
    public static int lightLevel(BlockState state) {
        // Only a GLOWING load gives light, at level 10; every other load gives 0.
        return state.getValue(LOAD) == RackLoad.GLOWING ? 10 : 0;
    }

    @Override
    protected MapCodec<? extends SpentFuelRackBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be declared here, or the default state set in the constructor could
        // not hold them.
        builder.add(WATERLOGGED, LOAD);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only source water counts, so placing into flowing water leaves the rack dry.
        return defaultBlockState().setValue(WATERLOGGED,
            context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged rack reports still source water, so the pool stays intact around it.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Its water flows on as the game's waterlogged blocks do when a block beside it changes.
        if (state.getValue(WATERLOGGED)) level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        // The parent's shape handling still runs after the water tick is scheduled.
        return super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }


    @Override
    public Class<SpentFuelRackBlockEntity> getBlockEntityClass() {
        return SpentFuelRackBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends SpentFuelRackBlockEntity> getBlockEntityType() {
        // The block entity type comes from the spent-fuel registry; it is that entity that sets
        // LOAD.
        return SpentFuelRegistry.SPENT_FUEL_RACK_ENTITY.get();
    }
}
