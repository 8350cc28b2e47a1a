/*
 * Defines a pipe block whose blockstate holds one boolean arm per direction, set when the
 * neighbouring cell is another conduit or an antimatter holder. Placement computes all six arms at
 * once. Later neighbour updates patch only the side that changed. On the server, a real placement
 * or removal invalidates the networks around the cell, and any neighbour change drops this cell's
 * own network so its block entity rebuilds it on the next tick. The outline is a central cube
 * joined with the connected arm boxes, built once per arm combination and then reused.
 */
package org.solbenex.create_nuclearindustry.antimatter.conduit;

import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.solbenex.create_nuclearindustry.antimatter.AntimatterHolders;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;

/**
 * The FE transport: a one-cell pipe that connects to other conduits and to
 * antimatter holders, tracks its arms in its blockstate, and invalidates its
 * {@link ConduitNetwork} when its surroundings change.
 */
public class AntimatterConduitBlock extends Block implements IBE<AntimatterConduitBlockEntity>, IWrenchable {

    /**
     * Reuses the vanilla pipe direction properties, so an arm is looked up by its Direction.
     */
    public static final Map<Direction, BooleanProperty> SIDES = PipeBlock.PROPERTY_BY_DIRECTION;

    /**
     * The core is a 5-pixel cube centred in the cell (5.5 to 10.5); each arm has the same
     * cross-section and runs from a core face out to the cell boundary.
     */
    private static final VoxelShape CORE = Block.box(5.5, 5.5, 5.5, 10.5, 10.5, 10.5);
    private static final Map<Direction, VoxelShape> ARMS = new EnumMap<>(Direction.class);
    /**
     * Keyed by the six-bit arm mask, so it never holds more than 64 shapes.
     */
    private static final Map<Integer, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    static {
        ARMS.put(Direction.NORTH, Block.box(5.5, 5.5, 0, 10.5, 10.5, 5.5));
        ARMS.put(Direction.SOUTH, Block.box(5.5, 5.5, 10.5, 10.5, 10.5, 16));
        ARMS.put(Direction.WEST, Block.box(0, 5.5, 5.5, 5.5, 10.5, 10.5));
        ARMS.put(Direction.EAST, Block.box(10.5, 5.5, 5.5, 16, 10.5, 10.5));
        ARMS.put(Direction.DOWN, Block.box(5.5, 0, 5.5, 10.5, 5.5, 10.5));
        ARMS.put(Direction.UP, Block.box(5.5, 10.5, 5.5, 10.5, 16, 10.5));
    }

    public AntimatterConduitBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = this.stateDefinition.any();
        // Every arm starts false, so the default state is a bare core until placement fills in
        // real connections.
        for (BooleanProperty side : SIDES.values()) state = state.setValue(side, false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        SIDES.values().forEach(builder::add);
    }

    /** Whether the cell at {@code pos} should visually extend arm {@code side}. */
    public static boolean connects(BlockGetter level, BlockPos pos, Direction side) {
        BlockPos next = pos.relative(side);
        // Only the neighbour's block type is checked, not whether that neighbour has an arm
        // pointing back.
        return level.getBlockState(next).getBlock() instanceof AntimatterConduitBlock
                || AntimatterHolders.isHolder(level, next);
    }

    /** Recompute all six arms for a state at a position. */
    public BlockState withConnections(BlockGetter level, BlockPos pos, BlockState state) {
        for (Direction side : Direction.values()) {
            state = state.setValue(SIDES.get(side), connects(level, pos, side));
        }
        return state;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return withConnections(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the side facing the changed neighbour is recomputed; the other five arms keep their
        // values.
        return state.setValue(SIDES.get(direction), connects(level, pos, direction));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
                                   BlockPos neighborPos, boolean moved) {
        super.neighborChanged(state, level, pos, neighbor, neighborPos, moved);
        // Server only: dropping the cached network makes the block entity rebuild it on its next
        // tick.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AntimatterConduitBlockEntity be) {
            be.invalidateNetwork();
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState,
                           boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Skips changes between two states of this same block, such as the setBlock below, so that
        // arm update does not re-run this placement logic.
        if (!level.isClientSide && !oldState.is(this)) {
            ConduitNetwork.invalidateAround(level, pos);
            // The new cell reads its already-placed neighbours here (updateShape only
            // fires for changed neighbours).
            BlockState connected = withConnections(level, pos, state);
            // Block states are shared instances, so the identity check detects a real change; the
            // state is written only when the arms differ, and the update is sent to clients.
            if (connected != state) level.setBlock(pos, connected, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        // State changes within this block, such as arm updates, leave the network alone; only real
        // removal or replacement invalidates it.
        if (!level.isClientSide && !state.is(newState.getBlock())) {
            ConduitNetwork.invalidateAround(level, pos);
        }
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int mask = 0;
        for (Direction side : Direction.values()) {
            // Bit positions follow Direction ordinals (DOWN 0 to EAST 5). For example, north and
            // east arms give 1<<2 | 1<<5 = 36.
            if (state.getValue(SIDES.get(side))) mask |= 1 << side.ordinal();
        }
        return SHAPES.computeIfAbsent(mask, AntimatterConduitBlock::shape);
    }

    private static VoxelShape shape(int mask) {
        VoxelShape shape = CORE;
        for (Direction side : Direction.values()) {
            if ((mask & (1 << side.ordinal())) != 0) shape = Shapes.or(shape, ARMS.get(side));
        }
        return shape;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Lets skylight pass straight through the thin pipe, so the cell does not darken the
        // blocks below it.
        return true;
    }

    @Override
    public Class<AntimatterConduitBlockEntity> getBlockEntityClass() {
        return AntimatterConduitBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends AntimatterConduitBlockEntity> getBlockEntityType() {
        return AntimatterRegistry.CONDUIT_ENTITY.get();
    }
}
