/*
 * Gives each desk block a facing, a corner shape and left/right join flags, all derived from the
 * neighbouring desks. Placement turns the desk toward the player, and every horizontal neighbour
 * change recomputes the state through withConnections. withConnections first picks the shape with
 * shapeOf and then sets each join flag through joined. A flag is set when a side neighbour desk
 * has an end pointing back at this one with the same operator direction. Collision comes from
 * three fixed native shapes, rotated to the state's yaw and cached per state.
 */
package org.solbenex.create_nuclearindustry.controlroom.desk;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;

/** The reactor control desk — a module surface that joins neighbouring desks into straight runs and corners. */
public class ControlDeskBlock extends ModuleSurfaceBlock {
    public static final MapCodec<ControlDeskBlock> CODEC = simpleCodec(ControlDeskBlock::new);
    /**
     * Chosen by shapeOf; it decides both which ends the join checks look at and which collision
     * body is used.
     */
    public static final EnumProperty<DeskShape> SHAPE = EnumProperty.create("shape", DeskShape.class);

    /* Collision of the stepped desk body in its native orientation; shapeFor rotates it to the placed state. */
    private static final VoxelShape STRAIGHT_NATIVE = Shapes.or(Block.box(0, 0, 0, 16, 9.5, 16),
            Block.box(0, 9.5, 4, 16, 11, 16),
            Block.box(0, 11, 7.5, 16, 12.5, 16),
            Block.box(0, 12.5, 11, 16, 14, 16),
            Block.box(0, 9, 13.75, 16, 16, 16));
    // The inner corner adds its side steps to the straight body; the outer corner steps in on both axes.
    private static final VoxelShape INNER_NATIVE = Shapes.or(STRAIGHT_NATIVE,
            Block.box(4, 9.5, 0, 16, 11, 16),
            Block.box(7.5, 11, 0, 16, 12.5, 16),
            Block.box(11, 12.5, 0, 16, 14, 16),
            Block.box(13.75, 9, 0, 16, 16, 16));
    /**
     * Each step is inset on both X and Z, so only the far corner quarter reaches full height.
     */
    private static final VoxelShape OUTER_NATIVE = Shapes.or(Block.box(0, 0, 0, 16, 9.5, 16),
            Block.box(4, 9.5, 4, 16, 11, 16),
            Block.box(7.5, 11, 7.5, 16, 12.5, 16),
            Block.box(11, 12.5, 11, 16, 14, 16),
            Block.box(13.75, 9, 13.75, 16, 16, 16));
    /**
     * Lazily filled with one rotated shape per distinct state. The concurrent map lets
     * computeIfAbsent be called from several threads at once.
     */
    private static final Map<BlockState, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    public ControlDeskBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // These defaults are placeholders until getStateForPlacement or a neighbour update
        // computes the real shape and joins.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(SHAPE, DeskShape.STRAIGHT).setValue(LEFT, false).setValue(RIGHT, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All four properties must be registered here, or setValue in the constructor fails on an
        // unknown property.
        builder.add(new Property<?>[]{FACING, SHAPE, LEFT, RIGHT});
    }

    @Override
    public ModuleSurface surface() {
        return ModuleSurface.DESK;
    }

    @Override
    public BlockState connect(BlockState state, BlockGetter level, BlockPos pos) {
        return withConnections(state, level, pos);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The desk faces opposite the player's horizontal look, so a player looking north places a
        // desk facing south.
        BlockState state = defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
        return withConnections(state, ctx.getLevel(), ctx.getClickedPos());
    }

    @Override
    protected BlockState updateShape(
            BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Desks join only sideways, so vertical neighbour changes leave the state as it is.
        return direction.getAxis().isHorizontal() ? withConnections(state, level, pos) : state;
    }

    /**
     * Sets the desk's shape from the desks behind and in front of it, and its left/right joins from
     * the side neighbours whose ends meet this desk's ends.
     */
    public static BlockState withConnections(BlockState state, BlockGetter level, BlockPos pos) {
        // The shape is set first because the end and operator directions used for both joins
        // depend on it.
        DeskShape shape = shapeOf(state, level, pos);
        Direction facing = state.getValue(FACING);
        state = state.setValue(SHAPE, shape);
        state = state.setValue(LEFT, joined(level, pos, shape.leftEnd(facing), shape.leftOperator(facing)));
        return state.setValue(RIGHT, joined(level, pos, shape.rightEnd(facing), shape.rightOperator(facing)));
    }

    /**
     * The isDesk test must come first, since SHAPE and FACING exist only on desk states. The
     * neighbour joins when either of its ends points back at this desk with a matching operator
     * direction.
     */
    private static boolean joined(BlockGetter level, BlockPos pos, Direction side, Direction operator) {
        BlockState neighbor = level.getBlockState(pos.relative(side));
        if (!isDesk(neighbor)) return false;
        DeskShape shape = neighbor.getValue(SHAPE);
        Direction facing = neighbor.getValue(FACING);
        return (shape.leftEnd(facing) == side.getOpposite() && shape.leftOperator(facing) == operator)
                || (shape.rightEnd(facing) == side.getOpposite() && shape.rightOperator(facing) == operator);
    }

    /**
     * Outer corners win over inner ones. Example: the desk faces north, so back is south, and the
     * desk behind faces east, so behindBack is west. West lies on a different axis than south.
     * South's counter-clockwise neighbour is east, not west, so the result is OUTER_RIGHT,
     * provided the east side passes canTakeShape.
     */
    static DeskShape shapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        Direction back = state.getValue(FACING).getOpposite();
        BlockState behind = level.getBlockState(pos.relative(back));
        if (isDesk(behind)) {
            Direction behindBack = behind.getValue(FACING).getOpposite();
            if (behindBack.getAxis() != back.getAxis() && canTakeShape(state, level, pos, behindBack.getOpposite())) {
                return behindBack == back.getCounterClockWise() ? DeskShape.OUTER_LEFT : DeskShape.OUTER_RIGHT;
            }
        }
        BlockState front = level.getBlockState(pos.relative(back.getOpposite()));
        if (isDesk(front)) {
            Direction frontBack = front.getValue(FACING).getOpposite();
            if (frontBack.getAxis() != back.getAxis() && canTakeShape(state, level, pos, frontBack)) {
                return frontBack == back.getCounterClockWise() ? DeskShape.INNER_LEFT : DeskShape.INNER_RIGHT;
            }
        }
        return DeskShape.STRAIGHT;
    }

    /**
     * Refuses a corner when the side neighbour is a desk with the same facing, which leaves the
     * desk in a straight run.
     */
    private static boolean canTakeShape(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        BlockState neighbor = level.getBlockState(pos.relative(side));
        return !isDesk(neighbor) || neighbor.getValue(FACING) != state.getValue(FACING);
    }

    static boolean isDesk(BlockState state) {
        return state.getBlock() instanceof ControlDeskBlock;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.computeIfAbsent(state, ControlDeskBlock::shapeFor);
    }

    private static VoxelShape shapeFor(BlockState state) {
        DeskShape shape = state.getValue(SHAPE);
        VoxelShape base = shape == DeskShape.STRAIGHT ? STRAIGHT_NATIVE : shape.isInner() ? INNER_NATIVE : OUTER_NATIVE;
        // The yaw is reduced to whole quarter turns. For example, 270 plus an extra 180 gives 450
        // % 360 = 90, which is one clockwise quarter turn.
        int yaw = (DeskGeometry.modelYaw(state) + shape.bodyExtraRotation()) % 360;
        return rotateClockwise(base, yaw / 90);
    }

    @Override
    public BlockEntityType<? extends ControlDeskBlockEntity> getBlockEntityType() {
        return AllNuclearEntities.REACTOR_CONTROL_PANEL.get();
    }
}
