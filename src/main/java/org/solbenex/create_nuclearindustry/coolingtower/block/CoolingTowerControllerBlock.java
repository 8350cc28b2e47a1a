/*
 * A horizontally facing controller block whose block entity, reached through Create's IBE helper,
 * owns the tower logic. It is placed facing its placer. Clicks with an item go to
 * ControlRoomBlocks.machineToolsFirst. An empty-hand click on the server asks the block entity to
 * try forming the tower for that player, while the client only confirms the click. Removal is
 * handed to IBE so the block entity is cleaned up with the block.
 */
package org.solbenex.create_nuclearindustry.coolingtower.block;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;

/**
 * The cooling tower's controller, set in the base of its wall facing out. Clicking it checks the
 * tower.
 */
public class CoolingTowerControllerBlock extends HorizontalDirectionalBlock implements IBE<CoolingTowerControllerBlockEntity> {
    /**
     * Built by simpleCodec from the properties constructor; codec() returns it.
     */
    public static final MapCodec<CoolingTowerControllerBlock> CODEC = simpleCodec(CoolingTowerControllerBlock::new);

    public CoolingTowerControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends CoolingTowerControllerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only FACING is registered. Setting any other property on this block's states would
        // throw.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The controller faces back toward the placing player, the opposite of the way they look.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // The result of machineToolsFirst decides whether the click goes on to useWithoutItem.
        return ControlRoomBlocks.machineToolsFirst(stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client answers SUCCESS at once, so the hand swings without touching the block
        // entity; formation runs only on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        CoolingTowerControllerBlockEntity tower = getBlockEntity(level, pos);
        // IBE's getBlockEntity gives null when no controller block entity is at the position, and
        // the click is then passed on.
        if (tower == null) return InteractionResult.PASS;
        // The player is handed over so the formation attempt knows who clicked.
        tower.attemptFormation(player);
        // CONSUME ends the click on the server side.
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The piston flag is not passed on. Create's helper clears the block entity when the block
        // is replaced.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<CoolingTowerControllerBlockEntity> getBlockEntityClass() {
        return CoolingTowerControllerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CoolingTowerControllerBlockEntity> getBlockEntityType() {
        // The registry supplier is resolved when this is called, after registration.
        return AllNuclearEntities.COOLING_TOWER_CONTROLLER.get();
    }
}
