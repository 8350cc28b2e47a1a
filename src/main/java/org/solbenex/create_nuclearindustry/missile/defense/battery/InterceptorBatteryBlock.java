/*
 * Master block of the battery. It takes rotation from a shaft below and gives a comparator signal
 * from its ready rounds. Shift-clicking with an empty main hand takes out one ready round, a plain
 * click opens the control menu, and using an interceptor item loads it. Breaking the block tears
 * down the whole structure through BatteryBlocks, and every tick is forwarded to the block
 * entity's tick.
 */
package org.solbenex.create_nuclearindustry.missile.defense.battery;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/** The battery master block: shaft input from below, the control GUI, and loading and
 * unloading of rounds. */
public class InterceptorBatteryBlock extends KineticBlock implements EntityBlock {

    public static final MapCodec<InterceptorBatteryBlock> CODEC = simpleCodec(InterceptorBatteryBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public InterceptorBatteryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every new state starts facing north; the FACING value is set elsewhere if at all.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends InterceptorBatteryBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is added to the builder before it passes to the kinetic block's own registration.
        super.createBlockStateDefinition(builder.add(FACING));
    }

    /** Shaft input from below. */
    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Together with the Y axis, only the down face offers a shaft, so rotation can enter only
        // from a vertical shaft below.
        return face == Direction.DOWN;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new InterceptorBatteryEntity(pos, state);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Ready rounds scaled to redstone with integer division: 0→0, 1→3, 2→7, 3→11, 4→15. A
        // missing entity gives 0.
        return level.getBlockEntity(pos) instanceof InterceptorBatteryEntity be ? be.readyRounds() * 15 / 4 : 0;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (player.isShiftKeyDown() && !player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
            return InteractionResult.PASS;    // shift + held item = load, not unload
        }
        // This path means shift with an empty main hand. The server takes one ready round and
        // gives it to the player, dropping it at their feet if the inventory is full. The client
        // only reports success.
        if (player.isShiftKeyDown() && level.getBlockEntity(pos) instanceof InterceptorBatteryEntity be) {
            if (!level.isClientSide) {
                var round = be.takeReady();
                if (!round.isEmpty() && !player.getInventory().add(round)) {
                    player.drop(round, false);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // a plain click opens the battery's control menu
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof InterceptorBatteryEntity be
                && ServerPayloadGuard.check(player, pos)) {
            // Opens only on the server, and only if the guard accepts this player at this
            // position. The position is written into the open-menu buffer so the client menu can
            // find the same block. BatteryConfigurePayload later checks against the position the
            // menu holds.
            player.openMenu(new SimpleMenuProvider(
                    (id, inv, who) -> new InterceptorBatteryMenu(id, inv, be, pos),
                    Component.translatable(getDescriptionId())), b -> b.writeBlockPos(pos));
        }
        // Success on both sides even when the guard refused, so the click is consumed either way.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // In creative (instabuild), a copy of the stack is loaded instead of the held one. The
        // client claims success for any interceptor item without asking the entity. When the
        // server load fails, the call falls through.
        if (level.getBlockEntity(pos) instanceof InterceptorBatteryEntity be
                && stack.is(DefenseRegistry.INTERCEPTOR.get())
                && (level.isClientSide || be.loadOne(player.getAbilities().instabuild ? stack.copy() : stack))) {
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Anything not loaded here is handed to ControlRoomBlocks.tacticalLinkerFirst, whose
        // result decides the interaction.
        return ControlRoomBlocks.tacticalLinkerFirst(stack);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // Teardown is skipped during block moves, during ship assembly, and for a state change
        // that keeps the same block, such as a new FACING. Otherwise the master drops its rounds
        // and item.
        if (!moving && !ShipAssembly.isMoving()
                && state.getBlock() != next.getBlock()) {
            BatteryBlocks.remove(level, pos, true);
        }
        // super removes the block entity, so it must run last for BatteryBlocks to read the loaded
        // rounds.
        super.onRemove(state, level, pos, next, moving);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // The ticker is given on both client and server, and only for the battery's own entity
        // type.
        return type == DefenseRegistry.BATTERY_ENTITY.get()
                ? (l, p, s, be) -> ((InterceptorBatteryEntity) be).tick()
                : null;
    }
}
