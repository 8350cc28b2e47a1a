package org.solbenex.create_nuclearindustry.coolingtower.block;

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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerPortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * Fluid port of a cooling tower, in its floor or lower wall: INPUT takes exhaust steam or hot water
 * in, OUTPUT gives the cooled water back. Wrench to switch the mode, sneak-wrench to turn its face.
 */
public class CoolingTowerFluidPortBlock extends Block implements EntityBlock, IWrenchable {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final EnumProperty<ReactorFluidPortMode> MODE = EnumProperty.create("mode", ReactorFluidPortMode.class);
    public static final MapCodec<CoolingTowerFluidPortBlock> CODEC = simpleCodec(CoolingTowerFluidPortBlock::new);

    public CoolingTowerFluidPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(MODE, ReactorFluidPortMode.INPUT));
    }

    @Override
    protected MapCodec<? extends CoolingTowerFluidPortBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, MODE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, ReactorFluidPortBlock.placementFacing(context));
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        if (!level.isClientSide) {
            level.setBlock(context.getClickedPos(), state.setValue(MODE, state.getValue(MODE).toggle()), Block.UPDATE_ALL);
            // The structure counts its ports by mode, so it is checked again.
            if (level.getBlockEntity(context.getClickedPos()) instanceof CoolingTowerPortBlockEntity port) port.refreshLink();
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        return ReactorFluidPortBlock.turnFace(state, context);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CoolingTowerPortBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The port only relinks and moves fluid on the server.
        return !level.isClientSide && type == AllNuclearEntities.COOLING_TOWER_FLUID_PORT.get()
            ? (l, p, s, be) -> ((CoolingTowerPortBlockEntity) be).tick() : null;
    }
}
