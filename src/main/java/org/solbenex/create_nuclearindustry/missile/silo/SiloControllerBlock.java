/*
 * Defines the silo controller, a kinetic block that turns only about the Y axis and is driven by a
 * shaft from below. Its block entity is a SiloControllerEntity taken from SiloRegistry. On the
 * server, an empty-hand use that passes ServerPayloadGuard syncs the entity and then opens
 * SiloMenu for the controller's position. Using a TargetDesignatorItem on it configures the target
 * directly, through the same configure call the CONFIGURE action of SiloControlPayload makes. Any
 * other held item is passed to ControlRoomBlocks.tacticalLinkerFirst.
 */
package org.solbenex.create_nuclearindustry.missile.silo;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.missile.item.TargetDesignatorItem;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * The silo's control post: a kinetic block that opens {@link SiloMenu} and takes targets
 * from the {@link TargetDesignatorItem}.
 */
public class SiloControllerBlock extends KineticBlock implements IBE<SiloControllerEntity> {

    /**
     * Only horizontal directions are allowed, so the controller can never face up or down.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public SiloControllerBlock(Properties properties) {
        super(properties);
        // NORTH is just the registered default; getStateForPlacement replaces it when a player
        // places the block.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends SiloControllerBlock> codec() { return simpleCodec(SiloControllerBlock::new); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // The facing is turned with the structure, so NORTH under CLOCKWISE_90 becomes EAST.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    /**
     * The placing player's horizontal direction is reversed, so a player looking north gets FACING
     * SOUTH and sees the front.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Face the placing player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /**
     * A Y rotation axis matches the one shaft face allowed by hasShaftTowards, the bottom face.
     */
    @Override public Direction.Axis getRotationAxis(BlockState state) { return Direction.Axis.Y; }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Driven by a shaft from below only.
        return face == Direction.DOWN;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The block entity is destroyed here, so a broken controller clears its base.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override public Class<SiloControllerEntity> getBlockEntityClass() { return SiloControllerEntity.class; }
    /**
     * The registry entry is resolved each time this is called, not when the block is built.
     */
    @Override public BlockEntityType<? extends SiloControllerEntity> getBlockEntityType() { return SiloRegistry.CONTROLLER_ENTITY.get(); }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client, and when the guard rejects the player, nothing happens here, but SUCCESS
        // is still returned below.
        if (!level.isClientSide && ServerPayloadGuard.check(player, pos)
                && level.getBlockEntity(pos) instanceof SiloControllerEntity c) {
            // Sync the controller to the client before the menu showing it opens.
            c.sendData();
            // The position written to the buffer lets the client build its menu for this same
            // controller.
            player.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new SiloMenu(id, inv, pos), Component.translatable(getDescriptionId())),
                    buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // A designator is always handled here and returns SUCCESS, so it never reaches
        // useWithoutItem and never opens the menu.
        if (stack.getItem() instanceof TargetDesignatorItem) {
            if (!level.isClientSide && ServerPayloadGuard.check(player, pos)
                    && level.getBlockEntity(pos) instanceof SiloControllerEntity c) {
                // The target position and the airburst flag are both read from the held stack at
                // the moment of use.
                c.configure(player, TargetDesignatorItem.getTarget(stack), TargetDesignatorItem.isAirburst(stack));
            }
            return ItemInteractionResult.SUCCESS;
        }
        // The tactical linker is used on the controller; other items fall through to useWithoutItem, which opens the menu.
        return ControlRoomBlocks.tacticalLinkerFirst(stack);
    }
}
