/*
 * Block side of the irradiation channel. The block state holds only a facing and a status, and all
 * work on contents goes to its IrradiationChannelBlockEntity. A click with a target item goes to
 * the entity's load on the server, an empty-handed click goes to unload on both sides, and any
 * other item goes first to the reactor-tool check. Removal drops the entity's contents unless the
 * block is only changing state or ship assembly is moving it. Comparators read the entity's own
 * signal.
 */
package org.solbenex.create_nuclearindustry.isotope.channel;

import com.mojang.serialization.MapCodec;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;

/**
 * An irradiation channel set into a fission reactor's wall: cobalt ingots loaded into it turn into
 * cobalt-60 while the core gives neutrons. {@link #STATUS} shows what the channel holds. Click with
 * cobalt to load it, empty-handed to take the finished sources (sneak to take the batch back).
 */
public class IrradiationChannelBlock extends Block implements IBE<IrradiationChannelBlockEntity> {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * The status is part of the block state, so changing it swaps the state but keeps the block.
     * onRemove relies on this to leave the contents in place.
     */
    public static final EnumProperty<ChannelStatus> STATUS = EnumProperty.create("status", ChannelStatus.class);
    public static final MapCodec<IrradiationChannelBlock> CODEC = simpleCodec(IrradiationChannelBlock::new);

    public IrradiationChannelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A fresh channel faces north and starts empty; placement then sets the real facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(STATUS, ChannelStatus.EMPTY));
    }

    @Override
    protected MapCodec<? extends IrradiationChannelBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, STATUS);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only the facing turns with a rotated structure; the status is kept as it was.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The open end faces the player who set it into the wall.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!IrradiationChannelBlockEntity.isTarget(stack)) {
            // The channel is a block of the reactor's wall: the reactor's tools act on the reactor.
            return ControlRoomBlocks.machineToolsFirst(stack);
        }
        // The client reports success so the hand swings, while only the server moves items.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        // load runs on the server only, and the click counts as consumed whatever load did.
        withBlockEntityDo(level, pos, channel -> channel.load(player, hand));
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        IrradiationChannelBlockEntity channel = getBlockEntity(level, pos);
        // The client only simulates the take, so with nothing to take the click passes to the off hand there too.
        if (channel == null || !channel.unload(player)) return InteractionResult.PASS;
        // A take that unload reported gives success on the client and consume on the server.
        return level.isClientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A status change keeps the block; only a real removal spills the capsule.
        if (!state.is(newState.getBlock()) && !ShipAssembly.isMoving()) withBlockEntityDo(level, pos, IrradiationChannelBlockEntity::dropContents);
        // The drop above comes first, while the block entity can still be read.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        IrradiationChannelBlockEntity channel = getBlockEntity(level, pos);
        // With no block entity, comparators read 0.
        return channel == null ? 0 : channel.comparatorSignal();
    }

    @Override
    public Class<IrradiationChannelBlockEntity> getBlockEntityClass() {
        return IrradiationChannelBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends IrradiationChannelBlockEntity> getBlockEntityType() {
        // The registered type that this block's entity must match.
        return IsotopeRegistry.IRRADIATION_CHANNEL_ENTITY.get();
    }
}
