/*
 * Redstone output panel in a reactor shell. Block state holds its facing, the mode it reports and
 * a 0–15 power level, and that level is given out strongly on the facing side only. A plain wrench
 * cycles the mode on the server and asks the block entity to recompute the signal at once. A
 * sneak-wrench turns the face through ReactorFluidPortBlock's helper, which also picks the facing
 * at placement. A ticker runs only on the server.
 */
package org.solbenex.create_nuclearindustry.reactor.block;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorRedstonePortBlockEntity;

/**
 * Redstone panel in a reactor's shell. Its block entity writes the signal of the current mode into
 * {@link #POWER}; the block gives it out, strong, on its facing side only.
 */
public class ReactorRedstonePortBlock extends Block implements EntityBlock, IWrenchable {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * Stored in block state, so the mode survives saving and clients can see it; it is serialized
     * by RedstonePortMode's lowercase names.
     */
    public static final EnumProperty<RedstonePortMode> MODE = EnumProperty.create("mode", RedstonePortMode.class);
    /**
     * The vanilla 0–15 power property. getSignal reads it straight from the state, so the emitted
     * level changes only when the block entity rewrites the state.
     */
    public static final IntegerProperty POWER = BlockStateProperties.POWER;
    public static final MapCodec<ReactorRedstonePortBlock> CODEC = simpleCodec(ReactorRedstonePortBlock::new);

    public ReactorRedstonePortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new panel starts facing north, reporting temperature and giving no signal; placement
        // replaces only the facing.
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH)
            .setValue(MODE, RedstonePortMode.TEMPERATURE)
            .setValue(POWER, 0));
    }

    /** Translation key of a mode's name. */
    public static String modeKey(RedstonePortMode mode) {
        // The key ends in the mode's serialized name, so ROD_WITHDRAW gives
        // "...redstone_port.mode.rod_withdraw". Renaming a constant changes its key.
        return "create_nuclearindustry.redstone_port.mode." + mode.getSerializedName();
    }

    @Override
    protected MapCodec<? extends ReactorRedstonePortBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, MODE, POWER);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotating a structure turns the face with it, so the signal still leaves the same side
        // relative to the rest of the build.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, ReactorFluidPortBlock.placementFacing(context));
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Always a source, so neighbours always ask getSignal; the side check there keeps every
        // other face at 0.
        return true;
    }

    /**
     * Example: with FACING east, the block to the east asks with direction WEST, which equals
     * EAST's opposite, and gets POWER. The other five neighbours get 0.
     */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // direction points from the neighbour back at this block, so the facing side is its
        // opposite.
        return direction == state.getValue(FACING).getOpposite() ? state.getValue(POWER) : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Strong power equals weak power, so the block in front of the face is itself strongly
        // powered and passes the level on to its own neighbours.
        return getSignal(state, level, pos, direction);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // super runs first. The guard below skips a change that keeps the same block, such as a
        // MODE or POWER rewrite, because the face is still powered then.
        super.onRemove(state, level, pos, newState, movedByPiston);
        // The block the face strongly powered tells its own neighbours that the power is gone.
        if (!state.is(newState.getBlock())) level.updateNeighborsAt(pos.relative(state.getValue(FACING)), this);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        // The mode changes only on the server. UPDATE_ALL both notifies neighbours and sends the
        // new state to clients.
        if (!level.isClientSide) {
            // next() wraps, so ROD_WITHDRAW goes back to TEMPERATURE.
            level.setBlock(context.getClickedPos(), state.setValue(MODE, state.getValue(MODE).next()), Block.UPDATE_ALL);
            // The signal is recomputed right away, so POWER matches the new mode instead of
            // keeping the old mode's level until the entity next updates.
            if (level.getBlockEntity(context.getClickedPos()) instanceof ReactorRedstonePortBlockEntity port) {
                port.refreshSignal();
            }
        }
        // SUCCESS on both sides, so the client swings the wrench and stops further use handling.
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        // A sneak-wrench turns the face with the same helper the fluid ports use, so all shell
        // ports turn alike.
        return ReactorFluidPortBlock.turnFace(state, context);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReactorRedstonePortBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks the panel; that is where its signal is worked out and written into
        // the state.
        return !level.isClientSide && type == AllNuclearEntities.REACTOR_REDSTONE_PORT.get()
            ? (l, p, s, be) -> ((ReactorRedstonePortBlockEntity) be).tick() : null;
    }
}
