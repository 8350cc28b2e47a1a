/*
 * Defines the helium well as a Create kinetic block driven through a single shaft. FACING is set
 * when the block is placed and turned by rotate, and it fixes the front. shaftSide derives the
 * back from FACING, and hasShaftTowards and getRotationAxis both follow from it, so the shaft
 * joins only on the back face and along the facing axis. When FACING changes on a placed well, the
 * capabilities cached at its position are cleared. The pumping itself lives in
 * HeliumWellBlockEntity, which is supplied through IBE.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.well;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;

/**
 * A helium well: a shaft-driven pump that draws helium out of the ground. Its front faces
 * {@link #FACING}; the drive shaft enters at the back ({@link #shaftSide}).
 */
public class HeliumWellBlock extends KineticBlock implements IBE<HeliumWellBlockEntity> {
    /**
     * The vanilla horizontal-facing property, so up and down are never values.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final MapCodec<HeliumWellBlock> CODEC = simpleCodec(HeliumWellBlock::new);

    public HeliumWellBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the registered default; getStateForPlacement always sets FACING from the
        // placer.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HeliumWellBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // super is still called after FACING is added, so any properties the kinetic parent
        // declares stay part of the state.
        builder.add(FACING);
        super.createBlockStateDefinition(builder);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // A world rotation turns FACING, e.g. CLOCKWISE_90 takes NORTH to EAST; the shaft side and
        // axis follow, since both are derived from FACING.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the placer, so the shaft goes in on the far side.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** The side the drive shaft enters: the back of the well. */
    public static Direction shaftSide(BlockState state) {
        // Example: a well facing NORTH takes its shaft on the SOUTH face.
        return state.getValue(FACING).getOpposite();
    }

    /** Which face gives no helium follows FACING, so a wrench turn tells the neighbours' cached handlers. */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // oldState.is(this) limits this to a well changing in place, such as after a rotation; a
        // fresh placement, a different block being replaced, or a change that keeps FACING all
        // skip it.
        if (oldState.is(this) && oldState.getValue(FACING) != state.getValue(FACING)) level.invalidateCapabilities(pos);
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the back face connects, so a shaft on the front or the sides is not joined.
        return face == shaftSide(state);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // Front and back lie on one axis, so FACING's axis is the shaft's: EAST or WEST gives X,
        // NORTH or SOUTH gives Z.
        return state.getValue(FACING).getAxis();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // MODEL makes the block's ordinary baked model draw.
        return RenderShape.MODEL;
    }

    @Override
    public Class<HeliumWellBlockEntity> getBlockEntityClass() {
        return HeliumWellBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends HeliumWellBlockEntity> getBlockEntityType() {
        // Looked up from the registry at call time, so the type must be registered before any well
        // block entity is made.
        return CryoRegistry.HELIUM_WELL_ENTITY.get();
    }
}
