/*
 * The block side of the containment monitor, with its state and work held in a
 * ContainmentMonitorBlockEntity. Placement faces it toward the player. A click with an item is
 * passed to ControlRoomBlocks.linkerFirst. A click with an empty hand runs the entity's inspect on
 * the server. The comparator output comes from the entity's signal. Removing the block goes
 * through Create's IBE helper so the block entity is handled with it.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.containment;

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

import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

/**
 * The containment monitor: placed inside a containment, it surveys the room around it and keeps its
 * atmosphere.
 */
public class ContainmentMonitorBlock extends HorizontalDirectionalBlock implements IBE<ContainmentMonitorBlockEntity> {
    /**
     * Built from block properties alone, as the constructor needs nothing else.
     */
    public static final MapCodec<ContainmentMonitorBlock> CODEC = simpleCodec(ContainmentMonitorBlock::new);

    public ContainmentMonitorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ContainmentMonitorBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is the only property the block adds.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the opposite of the placing player's horizontal direction, so the front looks back
        // at the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // Every item click goes to ControlRoomBlocks.linkerFirst, and its result decides whether
        // the click ends here or falls through to useWithoutItem.
        return ControlRoomBlocks.linkerFirst(stack);
    }

    /** A click measures the room again and clears a repaired burst. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success for the hand animation. The work runs once, on the
        // server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        ContainmentMonitorBlockEntity monitor = getBlockEntity(level, pos);
        // With no block entity at the position, the click is passed on rather than used.
        if (monitor == null) return InteractionResult.PASS;
        monitor.inspect(player);
        // Returned after inspect has run.
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Uses Create's IBE helper in place of the default removal, so the block entity is dealt
        // with when the block is replaced.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        ContainmentMonitorBlockEntity monitor = getBlockEntity(level, pos);
        // Reads 0 when the block entity is missing, so a comparator never fails on an empty
        // position.
        return monitor == null ? 0 : monitor.comparatorSignal();
    }

    @Override
    public Class<ContainmentMonitorBlockEntity> getBlockEntityClass() {
        return ContainmentMonitorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ContainmentMonitorBlockEntity> getBlockEntityType() {
        // The type comes from PwrRegistry's entry, so the registry must be loaded before the block
        // entity is made.
        return PwrRegistry.CONTAINMENT_MONITOR_ENTITY.get();
    }
}
