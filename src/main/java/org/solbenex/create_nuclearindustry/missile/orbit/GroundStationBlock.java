/*
 * A kinetic block that turns about the vertical axis, takes its shaft only from below, creates a
 * GroundStationBlockEntity and ticks it on both sides. A bare-handed use on the server opens the
 * code-entry menu once the payload guard passes. It writes the position into the open packet so
 * the client menu can find its station. Using an item on the block is handed to the control-room
 * linker handling.
 */
package org.solbenex.create_nuclearindustry.missile.orbit;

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
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * Kinetic antenna dish: driven by a shaft from below.
 */
public class GroundStationBlock extends KineticBlock implements EntityBlock {

    /**
     * Codec that rebuilds the block from its properties alone, returned by codec().
     */
    public static final MapCodec<GroundStationBlock> CODEC = simpleCodec(GroundStationBlock::new);

    public GroundStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends GroundStationBlock> codec() {
        return CODEC;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // The result comes wholly from ControlRoomBlocks.tacticalLinkerFirst for the held stack.
        return ControlRoomBlocks.tacticalLinkerFirst(stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The menu opens on the server only, and only when a station block entity is at the
        // position and ServerPayloadGuard.check accepts the player.
        if (!level.isClientSide
                && level.getBlockEntity(pos) instanceof GroundStationBlockEntity station
                && ServerPayloadGuard.check(player, pos)) {
            // The extra-data writer sends the block position, which GroundStationMenu.fromNetwork
            // reads back on the client.
            player.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new GroundStationMenu(id, inv, station, pos),
                    Component.translatable("block.create_nuclearindustry.ground_station")), buf -> buf.writeBlockPos(pos));
        }
        // Returns success on the client and consume on the server, whether or not a menu opened.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Only the bottom face connects to a shaft, so rotation must come from directly below.
        return face == Direction.DOWN;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GroundStationBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The ticker is given on client and server alike; the block entity's own tick limits its
        // satellite work to the server.
        return type == OrbitRegistry.STATION_ENTITY.get()
                ? (l, p, s, be) -> ((GroundStationBlockEntity) be).tick() : null;
    }

}
