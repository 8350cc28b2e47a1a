/*
 * Temperature sensor block in a reactor shell. It gives out a strong redstone signal only on the
 * side it faces. Unlike the redstone port, the level is not kept in block state: getSignal asks
 * the ReactorTemperatureSensorBlockEntity for it on every query. That entity ticks only on the
 * server. Placement and face turning reuse ReactorFluidPortBlock's helpers, and with no mode to
 * cycle, a plain wrench turns the face.
 */
package org.solbenex.create_nuclearindustry.reactor.block;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorTemperatureSensorBlockEntity;

/**
 * Temperature sensor in a reactor's shell: a strong redstone signal out of the face it points at,
 * rising with the core temperature, and a Display Link source.
 */
public class ReactorTemperatureSensorBlock extends Block implements EntityBlock, IWrenchable {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final MapCodec<ReactorTemperatureSensorBlock> CODEC = simpleCodec(ReactorTemperatureSensorBlock::new);

    public ReactorTemperatureSensorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Facing is the only property. The north default is replaced when the block is placed.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends ReactorTemperatureSensorBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotating a structure turns the face with it, so the output keeps its side relative to
        // the build.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, ReactorFluidPortBlock.placementFacing(context));
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Always a source, so neighbours always query getSignal, and the side check there filters
        // them.
        return true;
    }

    /**
     * Example: with FACING up, the block above asks with DOWN, the opposite of UP, and gets the
     * entity's current level. Every other side, or a missing block entity, gets 0.
     */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (direction != state.getValue(FACING).getOpposite()) return 0;
        return level.getBlockEntity(pos) instanceof ReactorTemperatureSensorBlockEntity sensor ? sensor.getSignal() : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Strong equals weak, so the block in front is strongly powered and carries the signal to
        // its own neighbours.
        return getSignal(state, level, pos, direction);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // super runs first. The guard below limits the extra update to the block really going
        // away, not to a state change of the same block.
        super.onRemove(state, level, pos, newState, movedByPiston);
        // The block the face strongly powered tells its own neighbours that the power is gone.
        if (!state.is(newState.getBlock())) level.updateNeighborsAt(pos.relative(state.getValue(FACING)), this);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // With no mode to switch, a plain wrench turns the face.
        return ReactorFluidPortBlock.turnFace(state, context);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReactorTemperatureSensorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The sensor's entity ticks only on the server.
        return !level.isClientSide && type == AllNuclearEntities.REACTOR_TEMPERATURE_SENSOR.get()
            ? (l, p, s, be) -> ((ReactorTemperatureSensorBlockEntity) be).tick() : null;
    }
}
