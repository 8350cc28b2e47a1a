/*
 * The block at the centre of a fission reactor's lid, which owns the ReactorBlockEntity. An
 * empty-hand click on the server first checks the player through ServerPayloadGuard. It then asks
 * the block entity to try forming the structure and opens the control menu, sending the position
 * so the client menu can find the same reactor. Clicks with an item defer to the shared
 * control-room tool rule. On a real removal the reactor is told it has lost its controller, and
 * unless a ship assembly is moving the block, the fuel and pending spent assemblies are dropped.
 * Both sides tick the block entity.
 */
package org.solbenex.create_nuclearindustry.reactor.block;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.item.ItemHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.gui.ReactorControlMenu;

/**
 * The fission reactor's controller, centred in the lid. {@link #ON} is lit while the formed core
 * holds a chain reaction. Clicking it checks the structure and opens the control panel.
 */
public class NuclearReactorControllerBlock extends Block implements EntityBlock {
    /**
     * ON is a plain state property, so whatever drives the reactor sets it. This block only gives
     * it a default of false.
     */
    public static final BooleanProperty ON = BooleanProperty.create("on");
    /**
     * The codec rebuilds the block from its properties alone.
     */
    public static final MapCodec<NuclearReactorControllerBlock> CODEC = simpleCodec(NuclearReactorControllerBlock::new);

    public NuclearReactorControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(ON, false));
    }

    @Override
    protected MapCodec<? extends NuclearReactorControllerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ON);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // Every held-item click goes through ControlRoomBlocks.machineToolsFirst. The vanilla flow
        // reaches useWithoutItem below only when that result is PASS_TO_DEFAULT_BLOCK_INTERACTION.
        return ControlRoomBlocks.machineToolsFirst(stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports success straight away so the hand swings, and all the work happens on
        // the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // This passes when the block entity is not a reactor or when the guard rejects the player
        // for this position. In either case formation is not attempted and no menu opens.
        if (!(level.getBlockEntity(pos) instanceof ReactorBlockEntity reactor) || !ServerPayloadGuard.check(player, pos)) return InteractionResult.PASS;
        // Formation is tried before the menu opens, so the panel shows the result of the latest
        // check.
        reactor.attemptFormation(player);
        if (player instanceof ServerPlayer serverPlayer) {
            // The extra data written into the buffer is the controller position, which the client
            // side of the menu needs to locate the reactor.
            serverPlayer.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> new ReactorControlMenu(id, inventory, reactor),
                ReactorControlMenu.title()), buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A change between states of the same block is not a removal, so ON toggling never reaches
        // this branch.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ReactorBlockEntity reactor) {
            // The reactor is notified on every real removal, including during a ship move, while
            // its item drops depend on the check below.
            reactor.onControllerRemoved();
            // Only a real removal spills the fuel slots and the spent assemblies waiting for room; a ship assembly
            // carries them along.
            if (!ShipAssembly.isMoving()) {
                // The fuel inventory spills its contents at pos, and the spent assemblies still
                // waiting for room are spilled after it.
                ItemHelper.dropContents(level, pos, reactor.getFuelInventory());
                reactor.dropPendingSpent();
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReactorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Both sides tick: the server runs the core, the client only its visuals.
        return type == AllNuclearEntities.REACTOR.get()
            ? (l, p, s, be) -> ReactorBlockEntity.tick(l, p, s, (ReactorBlockEntity) be) : null;
    }
}
