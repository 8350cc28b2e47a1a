/*
 * Shared block behind the kinetic processing machines, with a horizontal FACING that drives
 * placement, rotation and shaft contact. Its rotation axis follows that facing, so the Create
 * kinetic network sees one shaft on the back face. Item clicks go to the block entity's use
 * method, and a wrench turn invalidates capabilities so neighbours pick up the moved face
 * handlers. On a real removal the block entity's stored items are dropped before the superclass
 * tears the block down. Subclasses supply only the block entity type, through blockEntityType.
 */
package org.solbenex.create_nuclearindustry.processing;

import java.util.function.Supplier;

import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;

/**
 * Shared block of the kinetic processing machines (centrifuge, electrolyzer). It faces the player
 * who placed it and takes its shaft through its back; a click with fluid, input items or an empty
 * hand goes to {@link KineticProcessingBlockEntity#use}.
 */
public abstract class KineticProcessingBlock extends KineticBlock implements IBE<KineticProcessingBlockEntity> {
    /**
     * Only the four horizontal directions, so the shaft axis is always X or Z.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    protected KineticProcessingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the registry default. Placement always sets the facing from the player.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is added alongside whatever properties the kinetic superclass defines, so both
        // sets exist on every state.
        builder.add(FACING);
        super.createBlockStateDefinition(builder);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // For example, NORTH turned by CLOCKWISE_90 becomes EAST, and the shaft moves round with
        // it.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    /** The block entity type of this machine. */
    protected abstract Supplier<? extends BlockEntityType<? extends KineticProcessingBlockEntity>> blockEntityType();

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the player. Someone looking north places a block facing SOUTH, with its
        // shaft on the north side.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the back face connects. With FACING EAST, the shaft is on the WEST face and no
        // other face reports one.
        return face == state.getValue(FACING).getOpposite();
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // The axis of the facing is the axis of the back shaft. EAST and WEST both give X.
        return state.getValue(FACING).getAxis();
    }

    /** Each face's handler follows FACING, so a wrench turn tells the neighbours' cached handlers. */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // This runs only when the same block is placed again with a new facing, as after a wrench
        // rotation. Placing a fresh block needs no capability invalidation.
        if (oldState.is(this) && oldState.getValue(FACING) != state.getValue(FACING)) level.invalidateCapabilities(pos);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // A missing block entity passes the click on to the default interaction instead of
        // failing.
        KineticProcessingBlockEntity machine = getBlockEntity(level, pos);
        if (machine == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        return machine.use(player, hand, stack, hit.getDirection());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a real removal spills the slots; a ship assembly carries them along.
        if (!state.is(newState.getBlock()) && !ShipAssembly.isMoving()) {
            // Each stored stack is spilled at the centre of the block while the block entity still
            // exists.
            withBlockEntityDo(level, pos, machine -> machine.storedItems().forEach(stack ->
                    Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack)));
        }
        // The superclass runs last, because it can remove the block entity that the drop above
        // reads.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public Class<KineticProcessingBlockEntity> getBlockEntityClass() {
        return KineticProcessingBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends KineticProcessingBlockEntity> getBlockEntityType() {
        // This is resolved on each call, so blockEntityType must already be registered when it is
        // first called.
        return blockEntityType().get();
    }
}
