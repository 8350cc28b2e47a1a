/*
 * A plain facing block with a block entity that ticks on the server. FACING is its only state: it
 * is set at placement by the reactor fluid port's rule, turned by a wrench through that port's
 * turnFace, and rotated with the structure. The block itself does no work each tick. getTicker
 * hands every server tick to TurbineExhaustPortBlockEntity.tick, and clients get no ticker at all.
 */
package org.solbenex.create_nuclearindustry.turbine;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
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
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortBlock;

/**
 * Exhaust port in a turbine's casing. It only pushes exhaust steam out, toward a cooling tower, and
 * counts as an extra output side of the turbine.
 */
public class TurbineExhaustPortBlock extends Block implements EntityBlock, IWrenchable {
    /**
     * All six directions, so the port can face up or down as well as sideways.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * simpleCodec builds the block from its properties alone, matching the one-argument
     * constructor.
     */
    public static final MapCodec<TurbineExhaustPortBlock> CODEC = simpleCodec(TurbineExhaustPortBlock::new);

    public TurbineExhaustPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the default; getStateForPlacement replaces it whenever the port is placed
        // by a player.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends TurbineExhaustPortBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation turns only horizontal facings; UP and DOWN stay as they are.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, ReactorFluidPortBlock.placementFacing(context));
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // Wrenching reuses the reactor fluid port's turning, so both kinds of port turn alike.
        return ReactorFluidPortBlock.turnFace(state, context);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each port gets its own block entity, built from this position and state.
        return new TurbineExhaustPortBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is returned only on the server and only for the exhaust port's type, so the
        // cast in the lambda holds for every block entity it is given.
        return !level.isClientSide && type == AllNuclearEntities.TURBINE_EXHAUST_PORT.get()
            ? (l, p, s, be) -> ((TurbineExhaustPortBlockEntity) be).tick() : null;
    }
}
