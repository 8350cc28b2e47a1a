/*
 * Defines the interlock panel as a horizontal block whose SECURED state drives a redstone output
 * from its back. On the server, clicks go to the block entity, which decides whether to secure or
 * open the panel; this class makes no choice of its own there. It reports the INTERLOCK attachment
 * role and removes its block entity through Create's IBE helpers.
 */
package org.solbenex.create_nuclearindustry.accelerator.interlock;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AttachmentRole;

/**
 * The beam interlock panel, mounted beside the accelerator. {@link #SECURED} is its secure switch:
 * a click secures the searched area, a sneak-click opens it again. A secured panel gives a
 * redstone signal out of its back, for a warning light.
 */
public class BeamInterlockBlock extends HorizontalDirectionalBlock
        implements IBE<BeamInterlockBlockEntity>, AttachmentRole.Block {

    /**
     * Read by getSignal below; this class never changes it itself.
     */
    public static final BooleanProperty SECURED = BooleanProperty.create("secured");
    public static final MapCodec<BeamInterlockBlock> CODEC = simpleCodec(BeamInterlockBlock::new);

    public BeamInterlockBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new panel is open: the area has not been searched yet.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(SECURED, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SECURED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The panel's face looks back at the player who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public AttachmentRole attachmentRole(BlockState state) {
        // The same role for every state, secured or not.
        return AttachmentRole.INTERLOCK;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Returned for every state, so redstone dust connects to the panel even while it is open
        // and giving 0.
        return true;
    }

    /**
     * Example: a panel facing NORTH has its back to the south, so the block to its south asks with
     * NORTH and gets 15 while the panel is secured. A block to its north asks with SOUTH and gets
     * 0. An open panel gives 0 on every side.
     */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The direction runs from the asking block to the panel, so the block behind the panel
        // asks along the panel's own facing.
        return state.getValue(SECURED) && direction == state.getValue(FACING) ? 15 : 0;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // getBlockEntity gives null when no block entity of this type is at pos, and the click
        // then passes.
        BeamInterlockBlockEntity be = getBlockEntity(level, pos);
        if (be == null) return InteractionResult.PASS;
        // The block entity checks the doors and tells the player why a switch is refused.
        if (player.isShiftKeyDown()) be.open(player);
        else be.secure(player);
        // Consumed whether or not the block entity allowed the switch, so the click goes to no
        // other handler.
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Removes the block entity when the block becomes a different block.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<BeamInterlockBlockEntity> getBlockEntityClass() {
        return BeamInterlockBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends BeamInterlockBlockEntity> getBlockEntityType() {
        return AcceleratorRegistry.BEAM_INTERLOCK_ENTITY.get();
    }
}
