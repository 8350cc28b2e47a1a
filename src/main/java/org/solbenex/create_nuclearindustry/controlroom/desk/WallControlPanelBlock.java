/*
 * A module plate that hangs on the sturdy face of the block behind it and points away from that
 * block. Placement tries the clicked wall first, then the walls the player looks toward, and
 * refuses when neither can hold the panel. Each later neighbour update first checks whether the
 * wall is still there and then reconnects the panel to its side neighbours. The outline for each
 * facing is worked out once, by rotating the north-facing plate.
 */
package org.solbenex.create_nuclearindustry.controlroom.desk;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The wall control panel — a module plate hung on the face of a sturdy block. Panels side by side
 * join into one run; panels stacked on the same wall belong to the same console
 * ({@link ModuleSurfaceBlock#sameConsole}). Losing the wall drops the panel with its modules.
 */
public class WallControlPanelBlock extends ModuleSurfaceBlock {
    /**
     * Built by simpleCodec from the properties constructor; codec() returns it.
     */
    public static final MapCodec<WallControlPanelBlock> CODEC = simpleCodec(WallControlPanelBlock::new);

    /* The plate in its native orientation (facing north): from the module face back to the wall. */
    private static final VoxelShape NATIVE = Block.box(0, 0, SurfaceGeometry.WALL_FACE, 16, 16, 16);
    /**
     * Filled once for the four horizontal facings. getShape looks shapes up by FACING, which only
     * ever holds a horizontal value here.
     */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // The same quarter turns as the model: north 0, east 1, south 2, west 3.
            int yaw = ((int) facing.toYRot() + 180) % 360;
            // toYRot gives south 0, west 90, north 180, east 270, so the yaw is north 0, east 90,
            // south 180, west 270. Dividing by 90 gives 0 to 3 clockwise turns of NATIVE.
            SHAPES.put(facing, rotateClockwise(NATIVE, yaw / 90));
        }
    }

    public WallControlPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public ModuleSurface surface() {
        return ModuleSurface.WALL;
    }

    /** Hangs on the block behind it, whose face toward the panel must be sturdy. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // The wall is the neighbour opposite FACING. A panel facing north hangs on the block to
        // its south, and that block's north face must be sturdy.
        BlockPos wall = pos.relative(facing.getOpposite());
        return level.getBlockState(wall).isFaceSturdy(level, wall, facing);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Facing away from the clicked wall first, then from whichever wall the player looks at.
        Direction clicked = ctx.getClickedFace();
        // A click on a floor or ceiling skips this step and goes straight to the look directions.
        if (clicked.getAxis().isHorizontal()) {
            BlockState state = defaultBlockState().setValue(FACING, clicked);
            // connect runs before the state is returned, so a new panel joins its neighbours at
            // once.
            if (state.canSurvive(ctx.getLevel(), ctx.getClickedPos())) return connect(state, ctx.getLevel(), ctx.getClickedPos());
        }
        // The look directions come nearest first. Each horizontal one is tried with the panel
        // facing back at the player; for example, looking north gives FACING south, with the wall
        // to the north.
        for (Direction looking : ctx.getNearestLookingDirections()) {
            // Up and down cannot be a panel's facing, so they are skipped.
            if (!looking.getAxis().isHorizontal()) continue;
            BlockState state = defaultBlockState().setValue(FACING, looking.getOpposite());
            if (state.canSurvive(ctx.getLevel(), ctx.getClickedPos())) return connect(state, ctx.getLevel(), ctx.getClickedPos());
        }
        // No wall to hang on: placement is refused.
        return null;
    }

    @Override
    protected BlockState updateShape(
            BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Losing the wall breaks the panel; its modules drop in onRemove.
        if (direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)) return Blocks.AIR.defaultBlockState();
        // Survival is checked first so a panel that has lost its wall becomes air and is not
        // reconnected. Changes on other sides, including the front, still redo the horizontal
        // join.
        return direction.getAxis().isHorizontal() ? connect(state, level, pos) : state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Always found, because the map holds every horizontal facing.
        return SHAPES.get(state.getValue(FACING));
    }
}
