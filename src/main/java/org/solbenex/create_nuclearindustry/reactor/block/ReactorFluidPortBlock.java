/*
 * A shell port of a fission reactor with a six-way FACING and an INPUT or OUTPUT MODE. Wrenching
 * toggles the mode and then asks the linked reactor to recheck its structure. Sneak-wrenching
 * rotates the face through all six directions and updates neighbours on both the old and the new
 * side. placementFacing and turnFace are public statics that read the shared FACING property, so
 * other shell blocks can share them. The block entity ticks only on the server.
 */
package org.solbenex.create_nuclearindustry.reactor.block;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorFluidPortBlockEntity;

/**
 * Coolant port in a fission reactor's shell. On INPUT it takes water or primary coolant into the
 * core, on OUTPUT it gives the steam or hot coolant out. Wrench to switch the mode, sneak-wrench to
 * turn its face.
 */
public class ReactorFluidPortBlock extends Block implements EntityBlock, IWrenchable {
    /**
     * All six directions are allowed, so a port can face up or down in the lid or floor.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final EnumProperty<ReactorFluidPortMode> MODE = EnumProperty.create("mode", ReactorFluidPortMode.class);
    public static final MapCodec<ReactorFluidPortBlock> CODEC = simpleCodec(ReactorFluidPortBlock::new);

    public ReactorFluidPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New ports start as INPUT and facing NORTH, though placement replaces the facing straight
        // away.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(MODE, ReactorFluidPortMode.INPUT));
    }

    @Override
    protected MapCodec<? extends ReactorFluidPortBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, MODE);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only the facing changes, while MODE stays as it was.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, placementFacing(context));
    }

    /**
     * The facing every shell part takes when placed: toward the player, or away from them while
     * sneaking. The clicked face does not matter.
     */
    public static Direction placementFacing(BlockPlaceContext context) {
        // A player looking down has a nearest looking direction of DOWN, so the part faces UP,
        // toward them.
        Direction facing = context.getNearestLookingDirection().getOpposite();
        // With no player, as with some automated placement, the toward-the-player facing is kept.
        return context.getPlayer() != null && context.getPlayer().isShiftKeyDown() ? facing.getOpposite() : facing;
    }

    /** A sneak-wrench turns the part's face one step round all six directions. */
    public static InteractionResult turnFace(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        Direction facing = state.getValue(BlockStateProperties.FACING);
        // The step follows Direction's ordinal order: DOWN, UP, NORTH, SOUTH, WEST, EAST. EAST
        // wraps round to DOWN.
        Direction next = Direction.values()[(facing.ordinal() + 1) % Direction.values().length];
        // Only the server changes the block, while the client still returns SUCCESS so the wrench
        // use is shown.
        if (!level.isClientSide) {
            // This is read through BlockStateProperties.FACING, so it works on any block whose
            // state has that property.
            level.setBlock(context.getClickedPos(), state.setValue(BlockStateProperties.FACING, next), Block.UPDATE_ALL);
            // A redstone port or sensor strongly powers the block its face points at, so the block it left and
            // the one it now faces tell their own neighbours.
            level.updateNeighborsAt(context.getClickedPos().relative(facing), state.getBlock());
            level.updateNeighborsAt(context.getClickedPos().relative(next), state.getBlock());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        if (!level.isClientSide) {
            // The mode flips between INPUT and OUTPUT each time the block is wrenched.
            level.setBlock(context.getClickedPos(), state.setValue(MODE, state.getValue(MODE).toggle()), Block.UPDATE_ALL);
            // The state is set before the callback, so the reactor's recheck sees the new mode.
            modeChanged(context);
        }
        return InteractionResult.SUCCESS;
    }

    /** Called on the server once a wrench has switched the mode, for a port whose structure counts its ports by mode. */
    protected void modeChanged(UseOnContext context) {
        // The reactor counts its coolant ports by mode, so it is checked again.
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof ReactorFluidPortBlockEntity port) {
            // A port with no linked reactor does nothing. The player, who may be null, is passed
            // on so the recheck can report back to them.
            port.reactor().ifPresent(reactor -> reactor.requestStructureRevalidation(context.getPlayer()));
        }
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        // Sneak-wrenching always turns the face and never changes the mode.
        return turnFace(state, context);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReactorFluidPortBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The port only relinks and pushes fluid on the server.
        return !level.isClientSide && type == AllNuclearEntities.REACTOR_FLUID_PORT.get()
            ? (l, p, s, be) -> ((ReactorFluidPortBlockEntity) be).tick() : null;
    }
}
