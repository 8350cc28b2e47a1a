/*
 * Defines the cryoplant controller block, whose state carries a horizontal facing and a running
 * flag, and which hands its real work to a paired block entity fetched through Create's IBE
 * interface. Placement and rotation only ever change the facing. Clicks holding an item go through
 * a shared control-room rule first, while an empty-hand click on the server asks the block entity
 * to try forming the structure.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.plant;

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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;

/**
 * The cryogenic plant's controller, in one wall of the box. {@link #RUNNING} is lit while the plant
 * liquefies; clicking it checks the structure.
 */
public class CryoplantControllerBlock extends Block implements IBE<CryoplantControllerBlockEntity> {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty RUNNING = BooleanProperty.create("running");
    /**
     * Built with simpleCodec, so the block is rebuilt from its Properties alone and keeps no other
     * construction arguments.
     */
    public static final MapCodec<CryoplantControllerBlock> CODEC = simpleCodec(CryoplantControllerBlock::new);

    public CryoplantControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks start facing north and not running until placement or the block entity
        // changes the state.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(RUNNING, false));
    }

    @Override
    protected MapCodec<? extends CryoplantControllerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, RUNNING);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only the facing turns, so a clockwise quarter turn moves NORTH to EAST while RUNNING
        // keeps its value.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the player who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // The whole item path is decided by the control-room helper, and useWithoutItem runs only
        // if that result lets the click fall through to the default block interaction.
        return ControlRoomBlocks.machineToolsFirst(stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports success without touching the block entity, leaving formation to the
        // server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        CryoplantControllerBlockEntity controller = getBlockEntity(level, pos);
        // With no block entity at this position, the click is passed on instead of consumed.
        if (controller == null) return InteractionResult.PASS;
        controller.attemptFormation(player);
        // The click is consumed whatever the formation attempt reports.
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Cleanup of the block entity is left to Create's IBE helper, and the piston flag is not
        // passed on.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<CryoplantControllerBlockEntity> getBlockEntityClass() {
        return CryoplantControllerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CryoplantControllerBlockEntity> getBlockEntityType() {
        return CryoRegistry.CRYOPLANT_CONTROLLER_ENTITY.get();
    }
}
