/*
 * Defines the accelerator controller block, which owns the machine's block entity and passes world
 * events on to it. Placement sets the facing, and a ticker is given only for the controller's own
 * block entity type. On the server, neighbour updates pass the current redstone level to the block
 * entity. A click runs its steps in a fixed order: check the player, name them operator, retry
 * formation, then open the control menu. ON is part of the state, but this class only ever gives
 * it the default value.
 */
package org.solbenex.create_nuclearindustry.accelerator.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.gui.AcceleratorMenu;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * The particle accelerator's controller. Its horizontal facing points the beam into the linac;
 * {@link #ON} is lit while the formed machine is running. Clicking it checks the structure
 * and opens the control screen; a redstone edge starts or stops the beam.
 */
public class AcceleratorControllerBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * Public so other code can read or set it; this class only starts it at false.
     */
    public static final BooleanProperty ON = BooleanProperty.create("on");
    /**
     * Rebuilds the block from its properties alone, which is all this block carries.
     */
    public static final MapCodec<AcceleratorControllerBlock> CODEC = simpleCodec(AcceleratorControllerBlock::new);

    public AcceleratorControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks start facing north and off, until placement picks the real facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ON, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ON);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the way the player looks, so the line is built away from the placer.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Uses the registered controller type, which is the same type the ticker below compares
        // against.
        return new AcceleratorControllerBlockEntity(AcceleratorRegistry.CONTROLLER_ENTITY.get(), pos, state);
    }

    /**
     * Returns null for any other block entity type, so the cast in the lambda only ever runs on a
     * controller; the same ticker is given on client and server.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                           BlockEntityType<T> type) {
        // Both sides tick: the server runs the machine, the client only its visuals.
        return type == AcceleratorRegistry.CONTROLLER_ENTITY.get()
                ? (l, p, s, be) -> AcceleratorControllerBlockEntity.tick(l, p, s, (AcceleratorControllerBlockEntity) be)
                : null;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos,
                                   boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighbor, neighborPos, movedByPiston);
        // The block entity acts only on edges, so every neighbour update may pass the level on.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AcceleratorControllerBlockEntity controller) {
            // The block entity receives the level, not the change, so a burst of updates at the
            // same level sends the same value again and again.
            controller.onRedstoneSignal(level.hasNeighborSignal(pos));
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client only reports success so the hand swings; all the work happens on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // A missing or foreign block entity, or a player the guard rejects for this position,
        // makes the click pass with no state change.
        if (!(level.getBlockEntity(pos) instanceof AcceleratorControllerBlockEntity controller)
                || !ServerPayloadGuard.check(player, pos)) {
            return InteractionResult.PASS;
        }
        // The clicking player receives the machine's status messages from now on.
        controller.setOperator(player);
        // The structure is checked on every click, so parts put beside a formed line join it; a
        // running beam keeps running while the line still forms.
        controller.attemptFormation(player);
        // The block position goes into the opening packet as extra data, so the client side can
        // read it back and build its menu for the same controller.
        player.openMenu(new SimpleMenuProvider(
                        (id, inventory, p) -> new AcceleratorMenu(id, inventory, pos),
                        getName()),
                buf -> buf.writeBlockPos(pos));
        return InteractionResult.CONSUME;
    }
}
