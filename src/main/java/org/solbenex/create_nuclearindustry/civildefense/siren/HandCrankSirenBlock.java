/*
 * A Create kinetic block that takes rotation only through a shaft on its bottom face, about the
 * vertical axis. It uses the air raid siren's SOUNDING property and its outline for the housing,
 * cap and knob. The block entity drives SOUNDING from the shaft. The block reports that state to
 * comparators as 15 or 0.
 */
package org.solbenex.create_nuclearindustry.civildefense.siren;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;

/**
 * The hand-crank siren: a kinetic siren turned by a shaft from below. It sounds while the shaft
 * turns fast enough; the state it sounds in is the air raid siren's own {@link AirRaidSirenBlock#SOUNDING}.
 */
public class HandCrankSirenBlock extends KineticBlock implements IBE<HandCrankSirenBlockEntity> {
    /**
     * simpleCodec rebuilds the block from its properties alone, so the single-argument constructor
     * has to remain.
     */
    public static final MapCodec<HandCrankSirenBlock> CODEC = simpleCodec(HandCrankSirenBlock::new);

    /** Same outline as the air raid siren, on the wider 10-wide base. */
    private static final VoxelShape SHAPE = AirRaidSirenBlock.sirenShape(Block.box(3, 0, 3, 13, 4, 13));

    public HandCrankSirenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Uses the same SOUNDING object as the air raid siren, so code can set the state on either
        // siren through AirRaidSirenBlock.SOUNDING.
        registerDefaultState(defaultBlockState().setValue(AirRaidSirenBlock.SOUNDING, false));
    }

    @Override
    protected MapCodec<? extends HandCrankSirenBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AirRaidSirenBlock.SOUNDING);
        // The super call keeps any properties the kinetic base declares alongside SOUNDING.
        super.createBlockStateDefinition(builder);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the bottom face connects to shafts, so a shaft above or beside the siren does not
        // drive it.
        return face == Direction.DOWN;
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // The axis is vertical for every state, matching the single downward shaft.
        return Direction.Axis.Y;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Same mapping as the air raid siren: 15 while sounding, 0 while silent.
        return state.getValue(AirRaidSirenBlock.SOUNDING) ? 15 : 0;
    }

    @Override
    public Class<HandCrankSirenBlockEntity> getBlockEntityClass() {
        return HandCrankSirenBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends HandCrankSirenBlockEntity> getBlockEntityType() {
        return CivilDefenseRegistry.HAND_CRANK_SIREN_BE.get();
    }
}
