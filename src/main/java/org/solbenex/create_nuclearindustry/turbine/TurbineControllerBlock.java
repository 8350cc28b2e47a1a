/*
 * Block side of a turbine controller: a directional kinetic block whose single shaft points along
 * FACING, so rotation leaves only through that face and the rotation axis follows the facing.
 * Placement borrows the reactor fluid port's facing rule. An empty-hand click on the server asks
 * the block entity to try to form the turbine. Removing the controller notifies its block entity
 * before IBE clears it away.
 */
package org.solbenex.create_nuclearindustry.turbine;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortBlock;

/**
 * A turbine's controller, at one end of the turbine: it faces out of the casing and gives the
 * rotor's rotation out through that face. Clicking it checks the turbine.
 */
public abstract class TurbineControllerBlock<T extends AbstractTurbineControllerBlockEntity> extends DirectionalKineticBlock implements IBE<T> {

    protected TurbineControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Uses the same placement facing as the reactor's fluid ports, so both kinds of block
        // point the same way when placed alike.
        return defaultBlockState().setValue(FACING, ReactorFluidPortBlock.placementFacing(context));
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the facing side has a shaft; a shaft against any other face of the controller does
        // not connect.
        return face == state.getValue(FACING);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // A wrench turns the controller, as the turbine's message for a reversed one asks.
        if (stack.getItem() instanceof WrenchItem) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        // Other items go through ControlRoomBlocks.machineToolsFirst, which picks the result for
        // the held stack.
        return ControlRoomBlocks.machineToolsFirst(stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client answers SUCCESS without touching the block entity; formation is tried only on
        // the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        T turbine = getBlockEntity(level, pos);
        if (turbine == null) return InteractionResult.PASS;
        turbine.attemptFormation(player);
        // CONSUME once formation was attempted, whatever its outcome, so the click goes no
        // further.
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The rotors go bare at once rather than on their next random tick.
        if (!state.is(newState.getBlock())) withBlockEntityDo(level, pos, AbstractTurbineControllerBlockEntity::onControllerRemoved);
        // The order matters: the block entity must still be in place for onControllerRemoved, and
        // IBE.onRemove takes it away afterwards.
        IBE.onRemove(state, level, pos, newState);
    }
}
