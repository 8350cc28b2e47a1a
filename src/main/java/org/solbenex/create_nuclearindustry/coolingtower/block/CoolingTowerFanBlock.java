/*
 * Defines a fan block that can face any of the four horizontal directions. The placing player and
 * world rotations set that facing. The facing decides both the rotation axis and the single face
 * that takes a shaft. The block is tied to the fan block entity type so the kinetic network can
 * drive it.
 */
package org.solbenex.create_nuclearindustry.coolingtower.block;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerFanBlockEntity;

/**
 * An axial induced-draught fan, a kinetic block driven by a shaft on its facing side.
 * Its block entity contributes a draught bonus to a formed cooling tower that scales with the speed it is spinning at.
 */
public class CoolingTowerFanBlock extends KineticBlock implements IBE<CoolingTowerFanBlockEntity> {
    /**
     * Only horizontal facings are allowed, so the fan never spins around the vertical axis.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final MapCodec<CoolingTowerFanBlock> CODEC = simpleCodec(CoolingTowerFanBlock::new);

    public CoolingTowerFanBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Registering this default is only valid because createBlockStateDefinition adds FACING to
        // the state definition.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends CoolingTowerFanBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
        // The super call keeps whatever properties the parent kinetic block adds alongside FACING.
        super.createBlockStateDefinition(builder);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotating a structure turns the facing with it, e.g. NORTH with CLOCKWISE_90 becomes
        // EAST, and the axis follows through getRotationAxis.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player looking north places a fan facing south, so its shaft side points back toward
        // the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the facing side connects; the opposite face on the same axis takes no shaft.
        return face == state.getValue(FACING);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // Both opposite facings share an axis, e.g. NORTH and SOUTH both give Z.
        return state.getValue(FACING).getAxis();
    }

    @Override
    public Class<CoolingTowerFanBlockEntity> getBlockEntityClass() {
        return CoolingTowerFanBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CoolingTowerFanBlockEntity> getBlockEntityType() {
        // The registered type is fetched at call time, after registration has run.
        return AllNuclearEntities.COOLING_TOWER_FAN.get();
    }
}
